package com.valtarix.meuhedet.listeners;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.fenrotra.views.TextFieldElement;

/**
 * Keeps a placeholder (the empty header text) inside the EditText itself, in the default colour,
 * and swaps to the real text colour once the user types. Its own setText calls trigger this
 * watcher again, which secondCall tells apart from user edits.
 */
public abstract class FullTextChangedListener extends PartialTextChangedListener implements TextWatcher
{
  private static final String TAG                                            = "TextChangedListener";

  private String              newValue                                       = ""           ;

  /**
   * Set true just before this class rewrites the text, so the callbacks that follow are treated as
   * internal. afterTextChanged sets it back to false.
   */
  private boolean             secondCall                                     = false        ;

  private boolean             _backspacePressedOrNewCharacterInserted        = false        ;

  private boolean             _attemptToDeleteEmptyHeaderText                = false        ;

  private boolean             _startingFromMiddleOfWord                      = false        ;

  private final boolean       _isPassword; 

  private final String        _emptyHeaderText                                              ;
  private final int           _defaultColor                                                 ;

  private int                 _currentCursorPosition                                        ;
  public boolean              _isInitialTextDisplayed                                       ;

  /**
   * When the user starts to type and a partially OR totally default string is shown, we need to 
   * set the _isInitialTextDisplayed to False even in the after text changed                 .
   */
  private boolean             _userStartsToType                                             ;

  /**
   * A constructor which gives all options to the developer. Not Mandatory for the regular use.
   * @param editText
   * @param emptyHeaderText
   * @param textColour
   * @param showClearButton
   */
  public FullTextChangedListener(final EditText editText, final String emptyHeaderText, final int textColour, final boolean showClearButton, final boolean isPassword)
  {
    super(editText, textColour, showClearButton);

    _isPassword = isPassword;
    _emptyHeaderText = emptyHeaderText;

    // An empty header text means there is no placeholder, so the default colour is the real text
    // colour.
    if (emptyHeaderText.equals(""))
    {
      _defaultColor = textColour;
    }
    else
    {
      _defaultColor = Color.GRAY;
    }

    _textColor = textColour;
    _isInitialTextDisplayed = getIsInitialTextDisplayed();

    _editText.setTextColor(_defaultColor);
  }

  /**
   * Regular Constructor
   * @param editText
   */
  public FullTextChangedListener(TextFieldElement tfe,
                                 final EditText editText,
                                 final String emptyHeaderText,
                                 final int textColour,
                                 final boolean showClearButton,
                                 final boolean isPassword)
  {
    this(editText, emptyHeaderText, textColour, showClearButton, isPassword);

    _tfe = tfe;
  }

  /**
   * This is called before the text change.
   * We are using it to detect if the user starts deleting the 
   * EmptyHeaderText, so that we won't erase the headerText  
   */
  @Override
  public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
  {
    if (_isInitialTextDisplayed && after == 0 && !_attemptToDeleteEmptyHeaderText)
    {
      _attemptToDeleteEmptyHeaderText = true;
    }
    else if (!secondCall)
    {
      // Recorded only for user edits, never during the internal rewrite.
      _userStartsToType = _isInitialTextDisplayed && after > 0;
    }

    // Edits not at position 0 keep the caret where it is in afterTextChanged instead of moving it
    // to the end.
    _startingFromMiddleOfWord = start > 0;
  }

  /**
   * We need to detect if the user started to type the header or deleted the header
   */
  @Override
  public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
  {
    if (!_attemptToDeleteEmptyHeaderText)
    {
      // By definition if count is zero and before is 1 then the
      // user preesed Backspace.
      // And by definition if count is 1 and before is zero then the 
      // user typed a new character.
      final boolean backspacePressed = (count==0 && before==1);
      final boolean newCharacterInserted = (count==1 && before==0);
      _backspacePressedOrNewCharacterInserted = (backspacePressed || newCharacterInserted);
      // By definition in all other cases we will NOT do our manipulation because its not what we expect.

      if (_isInitialTextDisplayed)
      {
        // If we have for sure the default text without modifications then set the new _currentCursorPosition
        // to be the beginning.
        _currentCursorPosition = 1; // Because 0 is the RLM
      }

      // IF and only if this is a backspace or new character insert then remember the caret position now.

      else if (_backspacePressedOrNewCharacterInserted)
      {
        _currentCursorPosition = _editText.getSelectionStart();
      }
      // In any other case we will not do our ad-hocnous algorithm.
      // In order to avoid any side effect later on when _backspacePressedOrNewCharacterInserted and _isInitialTextDisplayed are used we will set _backspacePressedOrNewCharacterInserted to false if any case 
      // we know our algorithm is not relevant, to avoid false calculations.
      else if (before != count)
      {
        _backspacePressedOrNewCharacterInserted = false;
      }

      String asString = s.toString();
      /**
       * After the first call which sets the new value of the text, do the second internal call for real
       */
      if (secondCall)
      {
        if (asString.length() == 0 || asString.charAt(0) != '\n') //dismiss new line introduced
        {
          this.dealWithTextChange(asString);
        }
      }
      else
      {
        Log.d(TAG, "onTextChanged - _isInitialTextDisplayed = " + _isInitialTextDisplayed);
        /**
         * if s is the same than the default text, mark _isInitialTextDisplayed as true
         */
        if (this.isTextDefault(asString))
        {
          _isInitialTextDisplayed = true;
          this.setIsInitialTextDisplayed(true);
        }

        // While the placeholder is shown, only the inserted characters are kept. For example,
        // typing "a" at start 1 gives newValue "a", and afterTextChanged drops the placeholder
        // around it.
        if (_isInitialTextDisplayed)
        {
          /**
           * if the current text is the initial text to be displayed, keep only the
           * newly inserted characters
           */
          this.newValue = asString.substring(start, start + count);
          this.dealWithTextChange(asString);
        }
        else if (asString.length() == 0)
        {
          // A null newValue means afterTextChanged will not rewrite the text.
          this.newValue = null;
        }
        else
        {
          //this value will be used later to print it in the text field
          this.newValue = asString;
          this.dealWithTextChange(asString);
        }
        Log.d(TAG, "onTextChanged - newValue = " + newValue);
      }

      // The clear icon shows only for real text. _clearIcon is null when no clear button was requested.
      _editText.setCompoundDrawables(_isInitialTextDisplayed ? null : _clearIcon, null, null, null);
    }
  }

  /**
   * call the rest of the stuff (on the second internal call to it)
   */
  @Override
  public void afterTextChanged(final Editable s)
  {
    Log.d(TAG, "afterTextChanged - ************** " + (!secondCall ? "First Call" : "Second Call"));
    Log.d(TAG, "afterTextChanged - s = " + s + "   length = " + s.length() + "   second call = " + secondCall + "    _isInitialTextDisplayed = " + _isInitialTextDisplayed + "    _currentCursorPosition = " + _currentCursorPosition);

    // For a password field that still shows its placeholder, the restore is skipped and the else
    // branch handles the change.
    if (!secondCall && _attemptToDeleteEmptyHeaderText && !(_isPassword && _isInitialTextDisplayed))
    {
      /**
       * The user attempted to delete the default text, so
       * here we just reset the default text
       */
      secondCall = true;
      // secondCall must be set before setText so the callbacks it fires are not taken as user
      // input.
      setText(_emptyHeaderText);
      _editText.setSelection(0);
      _attemptToDeleteEmptyHeaderText = false;
    }
    else
    {
      String asString = s.toString();
      _attemptToDeleteEmptyHeaderText = false;
      // An emptied field gets the placeholder back, with the caret at 0.
      if (asString.length() == 0)
      {
        _isInitialTextDisplayed = true;
        this.setIsInitialTextDisplayed(true);

        //Set the cursor at the beginning of the text
        if (!secondCall)
        {
          secondCall = true;
          setText(_emptyHeaderText);
          _editText.setSelection(0);
        }
      }
      else if (newValue != null)
      {
        /**
         * have the user typed the full default text or a part of it?
         */
        String currentValue = newValue;
        // newValue is used once per user edit.
        newValue = null;
        _isInitialTextDisplayed = this.isTextDefault(currentValue);
        this.setIsInitialTextDisplayed(_isInitialTextDisplayed);
        //set the value and start over
        if (_userStartsToType && !this.isTextDefault(""))
        {
          _editText.removeTextChangedListener(this);
          _editText.setText("");
          _editText.addTextChangedListener(this);
          secondCall = true;
          setText(currentValue);
        }
      }
      if (!secondCall)
      {
        if (_isInitialTextDisplayed)
        {
          // The default text is shown, so use the default colour.
          _editText.setTextColor(_defaultColor);
          Log.d(TAG, "Set color to Gray");
        }
        else
        {
          // Else we test to see if the caret now is still in the middle somewhere or not.
          _editText.setTextColor(_textColor);
          // The caret jumps to the end only for edits that start at 0 and are not a single
          // character typed or deleted, such as a paste.
          if ((!_backspacePressedOrNewCharacterInserted) && (!_startingFromMiddleOfWord))
          {
            // place the cursor and the end
            _editText.setSelection(_editText.getText().length());
          }
          _editText.setCursorVisible(true);
        }
      }
      else
      {
        secondCall = false;
      }
    }
  }

  /**
   * Set text in edit text according to RTL/LTR language
   * @param text
   */
  private void setText(final String text)
  {
    // First of all remove all of the RLM control characters.
    final String textWithoutEscapeChar = text.replace(String.valueOf(Utilities.ESCAPE_CHAR), "");
    String textToSet = textWithoutEscapeChar;

    if (!_isPassword)
    {
      // Now add the Hebrew order characters.
      textToSet = Utilities.concatHebrewOrderChar(textWithoutEscapeChar);
    }

    _editText.setText(textToSet);    
  }

  /**
   * Check if the text typed is the default text
   * @param asString
   * @return
   */
  private boolean isTextDefault(final String asString)
  {
    final String s = cleanFromEscapeChar(asString);
    final String emptyHeaderText = cleanFromEscapeChar(_emptyHeaderText);

    return emptyHeaderText.equals(s);
  }

  private String cleanFromEscapeChar(final String asString)
  {
    // the escape char (u200F) may be the first or the last char, cut them off
    String s = asString;
    if(s != null)
    {
      int size = s.length();
      while(size > 1)
      {
        if(s.charAt(0) == Utilities.ESCAPE_CHAR)
        {
          s = s.substring(1);
        }
        else if( s.charAt(s.length() - 1) == Utilities.ESCAPE_CHAR)
        {
          s = s.substring(0, s.length() - 1);
        }
        else
        {
          break;
        }
        size--;
      }
      if(size == 1 && s.charAt(0) == Utilities.ESCAPE_CHAR)
      {
        s = "";
      }
    }
    return s;
  }

}
