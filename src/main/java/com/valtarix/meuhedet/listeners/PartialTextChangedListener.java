/*
 * Base TextWatcher that can show a clear icon in the left compound-drawable slot of an EditText
 * while it holds text. A touch on that icon empties the field. Text changes are passed to the
 * subclass through dealWithTextChange and the initial-text flag, and touches are reported to the
 * TextFieldElement when one is given.
 */
package com.valtarix.meuhedet.listeners;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.valtarix.fenrotra.views.TextFieldElement;

public abstract class PartialTextChangedListener implements TextWatcher
{
  protected int            _textColor     ;
  protected final EditText _editText      ;
  /**
   * Stays null when no clear button was requested. Callers that set it as a drawable then simply
   * clear the slot.
   */
  protected final Drawable _clearIcon     ;

  protected TextFieldElement _tfe;

  public PartialTextChangedListener(final EditText editText,
                                    final int textColour,
                                    final boolean showClearButton)
  {
    // With no TextFieldElement, signalTouch does nothing and the touch listener goes straight on
    // the EditText.
    this(editText, null, textColour, showClearButton);
  }

  /**
   * Regular Constructor
   * @param editText
   */
  public PartialTextChangedListener(final EditText editText,
                                    TextFieldElement tfe,
                                    final int textColour, 
                                    final boolean showClearButton)
  {
    _tfe = tfe;

    _editText = editText;
    _textColor = textColour;

    _editText.setTextColor(_textColor);

    if (showClearButton)
    {
      _clearIcon = ContextCompat.getDrawable(_editText.getContext(), android.R.drawable.presence_offline);
      // setCompoundDrawables uses the drawable's own bounds, so they are set here to the icon's
      // intrinsic size.
      _clearIcon.setBounds(0, 0, _clearIcon.getIntrinsicWidth(), _clearIcon.getIntrinsicHeight());

      if (_tfe != null)
      {
        // With a TextFieldElement, the listener is handed to it rather than set on the EditText
        // directly.
        _tfe.setEditTextOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event)
          {
            return causeOnTouchEvent(event);
          }
        });
      } 
      else
      {
        _editText.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event)
          {
            return causeOnTouchEvent(event);
          }
        });
      }  
    }
    else
    {
      _clearIcon = null;
      // Without a clear button, touches are still reported, and false lets the EditText handle
      // them normally.
      _editText.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
          signalTouch();
          return false;
        }
      });
    }
  }

  private void signalTouch()
  {
    if(_tfe != null)
    {
      _tfe.setTextFieldTouched(true);
    }  
  }

  @Override
  public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
  {

  }

  @Override
  public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
  {
    // Empty text counts as the initial state, and any text clears it, before the subclass sees the
    // new value.
    if(s.length() > 0)
    {
      setIsInitialTextDisplayed(false);
    }
    else
    {
      setIsInitialTextDisplayed(true);
    }

    dealWithTextChange(s.toString());
  }

  @Override
  public void afterTextChanged(final Editable text)
  {
    if (text == null || text.length() <= 0)
    {
      _editText.setCompoundDrawables(null, null, null, null);
    }
    else 
    {
      // Shows the icon whenever there is text. When _clearIcon is null, the slot is simply
      // emptied.
      _editText.setCompoundDrawables(_clearIcon, null, null, null);
    }    
  }

  public boolean causeOnTouchEvent(MotionEvent event)
  {
    signalTouch();

    // A tap is checked against the icon only while an icon is actually shown in the left slot.
    if (_editText.getCompoundDrawables()[0] != null)
    {
      if (event.getAction() == MotionEvent.ACTION_UP)
      {
        // A release whose x is at most the right padding plus the icon width counts as a tap on
        // the icon. For example, padding 10 and an icon 40 wide clear the field for any x up to
        // 50.
        if (event.getX() <= (_editText.getPaddingRight() + _clearIcon.getIntrinsicWidth()))
        {
          _editText.setText("");
          setIsInitialTextDisplayed(true);
          _editText.setCompoundDrawables(null, null, null, null);
        }
      }
    }

    return false;
  }

  protected abstract void dealWithTextChange(String asString);

  protected abstract boolean getIsInitialTextDisplayed();

  protected abstract void setIsInitialTextDisplayed(boolean b);

}
