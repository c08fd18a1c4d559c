/*
 * Shows a pick-list dialog tied to a TextFieldElement: a header, a ListView of strings, and an
 * EditText whose edits filter the list by prefix or by substring. Tapping a row writes its text
 * into the element and dismisses. Dismissing without a pick writes the empty header back into the
 * element unless refilterOnShow is set. The flag _isInitialTextDisplayed is copied from the
 * element and updated by the text watcher, and it decides whether the full or the filtered list is
 * shown. Each constructor stores itself in the static _currentDialog, which the dismiss handler
 * clears.
 */
package com.valtarix.fenrotra.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.StaticDataManager;
import com.valtarix.fenrotra.interfaces.OnConfigurationChangedListener;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;
import com.valtarix.meuhedet.listeners.FullTextChangedListener;
import com.valtarix.meuhedet.listeners.PartialTextChangedListener;

import java.util.ArrayList;
import java.util.List;

public class ComboBoxDialog extends Dialog implements OnConfigurationChangedListener
{
	/**
	 * Set by every constructor and nulled on dismiss; closeCurrentDialog catches the exception
	 * thrown when it is null.
	 */
	private static ComboBoxDialog _currentDialog;

	private       InputMethodManager           _imm;
	/**
	 * Index in the full _contents of the first match of the latest filter, or 0 while the full
	 * list is shown; a filter that matches nothing leaves it unchanged.
	 */
	private       int                          _selectedViewPosition = 0;
	private       View                         _selectedView;
	/**
	 * True once the field holds a real value rather than the header; if it is still false at
	 * dismiss, the header is restored into the element.
	 */
	private       boolean                      _viewSelected         = false;
	/**
	 * At most one of this and _comboBoxOnDismissListener is set, since each setter clears the
	 * other.
	 */
	private       DialogInterface.OnDismissListener _onDismissListener;
	private       ComboBoxOnDismissListener    _comboBoxOnDismissListener;
	/**
	 * Reset by every show() and set only by a row tap; passed to ComboBoxOnDismissListener to
	 * report whether this showing ended in a pick.
	 */
	private       boolean                      _isSelected           = false;
	private final int                          textColour;
	private boolean _isInitialTextDisplayed;
	private final LayoutInflater _li;

	private EditText _textField;
	private ListView _contentsList;
	private final TextFieldElement _tfe;
	private final List<String>   _contents;
	private final String         _emptyHeaderText;
	/**
	 * SEARCH_TYPE_PREFIX matches with startsWith; any other value matches with contains.
	 */
	private final int            _searchType;
	private final boolean        _refilterOnShow;
	public static final int      SEARCH_TYPE_PREFIX = 0;
	public static final int      SEARCH_TYPE_FULL   = 1;

	public ComboBoxDialog(Context ctx, List<String> contents, String headerText, TextFieldElement tfe, int searchType, String emptyHeaderText)
	{
		this(ctx, contents, headerText, tfe, searchType, emptyHeaderText, false);
	}

	public ComboBoxDialog(Context ctx, List<String> contents, String headerText, TextFieldElement tfe, int searchType, String emptyHeaderText, boolean refilterOnShow)
	{
		super(ctx);
		_currentDialog = this;
		_contents = contents;
		_tfe = tfe;
		// The header goes through concatHebrewOrderChar unless it is empty or already starts or
		// ends with the RTL mark, so the mark is not added twice; a null header throws here.
		_emptyHeaderText = (emptyHeaderText.length() > 0 && emptyHeaderText.charAt(0) != '\u200F' && emptyHeaderText.charAt(emptyHeaderText.length() - 1) != '\u200F') ? Utilities
				.concatHebrewOrderChar(emptyHeaderText) : emptyHeaderText;
		_isInitialTextDisplayed = _tfe._isInitialTextDisplayed;
		_li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_searchType = searchType;
		_refilterOnShow = refilterOnShow;

		textColour = ContextCompat.getColor(getContext(), R.color.text_field_color);

		// Runs last because it reads _contents, _tfe, _emptyHeaderText, textColour and _li, all
		// set above.
		initComboBoxDialog(headerText);

		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public static void closeCurrentDialog()
	{
		try
		{
			_currentDialog.dismiss();
		}
		catch(Exception e)
		{
		}
	}

	private void initComboBoxDialog(String headerText)
	{
		_imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.combo_box_dialog);
		getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
		// Sets the window to 85% of the device screen width, e.g. 1080 px gives 918.
		getWindow().getAttributes().width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.85);

		// setting header text
		Screen.setTextToTextView(R.id.combo_box_dialog_header, this, headerText);

		// setting list view
		_contentsList = (ListView) findViewById(R.id.combo_box_dialog_list_view);
		setContents(_contents);

		// setting filtering text field

		_textField = (EditText) findViewById(R.id.combo_box_dialog_text_field);

		TextWatcher tw;

		// Uses the partial listener when Hebrew support is on or there is no header; otherwise the
		// full listener gets the marked header. show() tests the same condition to choose between
		// writing the text and using a hint. Both variants keep the flag in this dialog and
		// forward edits to dealWithTextChange.
		if(StaticDataManager.getInstance().hasHebrewSupport || _emptyHeaderText.equals(""))
		{
			tw = new PartialTextChangedListener(_textField, textColour, true)
			{
				@Override
				protected void setIsInitialTextDisplayed(boolean isInitialTextDisplayed)
				{
					_isInitialTextDisplayed = isInitialTextDisplayed;
				}

				@Override
				protected boolean getIsInitialTextDisplayed()
				{
					return _isInitialTextDisplayed;
				}

				@Override
				protected void dealWithTextChange(String asString)
				{
					// In refilter mode, an element still showing the empty header counts as
					// initial text, so the full list is shown rather than one filtered by the
					// header.
					if(_refilterOnShow && ComboBoxDialog.this._tfe.getEditTextText().equals(_emptyHeaderText))
					{
						_isInitialTextDisplayed = true;
					}

					ComboBoxDialog.this.dealWithTextChange(asString);
				}
			};
		}
		else
		{
			tw = new FullTextChangedListener(_textField, Utilities.concatHebrewOrderChar(_emptyHeaderText), textColour, true, false)
			{
				@Override
				public void setIsInitialTextDisplayed(boolean isInitialTextDisplayed)
				{
					_isInitialTextDisplayed = isInitialTextDisplayed;
				}

				@Override
				protected boolean getIsInitialTextDisplayed()
				{
					return _isInitialTextDisplayed;
				}

				@Override
				public void dealWithTextChange(String asString)
				{
					if(_refilterOnShow && ComboBoxDialog.this._tfe.getEditTextText().equals(_emptyHeaderText))
					{
						_isInitialTextDisplayed = true;
					}

					ComboBoxDialog.this.dealWithTextChange(asString);
				}
			};
		}

		_textField.addTextChangedListener(tw);

		_textField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		_contentsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> list, View selectedItem, int location, long id)
			{
				// The cast requires the root of combo_box_dialog_row to be a RelativeLayout.
				dealWithItemClick(getContext(), (RelativeLayout) selectedItem);
			}
		});

		// Registered through super because the overridden setOnDismissListener only stores the
		// caller's listener; this handler resets the element first, then calls the stored one.
		super.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				ComboBoxDialog._currentDialog = null;

				// if not refilter on show, and no view was selected, set the edit text to the
				// value it supposed to have (empty)
				if(!_refilterOnShow)
				{
					if(!_viewSelected)
					{
						_isInitialTextDisplayed = true;
					}

					// Reached when no row was picked or the text went back to the header; the
					// element gets the header, cursor 0 and its own flag set.
					if(_isInitialTextDisplayed)
					{
						_tfe.setEditTextText(_emptyHeaderText);
						_tfe.setCursorPosition(0);
						_tfe._isInitialTextDisplayed = true;
						_viewSelected = false;
					}
				}

				// A plain listener wins if set; otherwise the combo listener gets the pick result.
				if(_onDismissListener != null)
					_onDismissListener.onDismiss(dialog);
				else if(_comboBoxOnDismissListener != null)
					_comboBoxOnDismissListener.onDismiss(dialog, _isSelected);
			}
		});

		_textField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;

				// Done and Next only refocus the field and are reported as handled, so the
				// keyboard action does not close the dialog.
				if((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))
				{
					_textField.requestFocus();
					handled = true;
				}

				return handled;
			}
		});
	}

	@Override public void show()
	{
		String initialText;
		_isSelected = false;

		// Outside refilter mode the dialog opens on the header whenever the element shows initial
		// text; otherwise it starts from the element's current text.
		if((_isInitialTextDisplayed) && (!_refilterOnShow))
		{
			initialText = Utilities.concatHebrewOrderChar(_emptyHeaderText);
		}
		else
		{
			initialText = _tfe.getEditTextText();
		}

		if(!StaticDataManager.getInstance().hasHebrewSupport && !_emptyHeaderText.equals(""))
		{
			_textField.setText(initialText);
		}
		else
		{
			_textField.setHint(Utilities.concatHebrewOrderChar(_emptyHeaderText));

			// In hint mode the field stays empty when the text equals the header, so the hint
			// shows.
			if(!initialText.equals(_emptyHeaderText))
			{
				_textField.setText(initialText);
			}
		}

		_viewSelected = !_isInitialTextDisplayed;

		super.show();

		// If the last field used a non-text input type, the keyboard is hidden, switched to plain
		// text and forced open again.
		if(TextFieldElement._lastInputType != InputType.TYPE_CLASS_TEXT)
		{
			_imm.hideSoftInputFromWindow(_textField.getWindowToken(), 0);
			_textField.setInputType(InputType.TYPE_CLASS_TEXT);
			_imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	@Override public void onStart()
	{
		super.onStart();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Setting _textField fires the watcher before dismiss. The flags are set before dismiss so the
	 * dismiss handler sees a pick and keeps the element's new text.
	 */
	private void dealWithItemClick(Context ctx, RelativeLayout selectedItem)
	{
		TextView selectedItemTV = (TextView) selectedItem.findViewById(R.id.combo_box_dialog_element);
		String selectedValue = selectedItemTV.getText().toString();

		_tfe.setEditTextText(selectedValue);
		_tfe.setCursorPosition(0);
		_textField.setText(selectedValue);

		_isSelected = true;
		_viewSelected = true;
		_selectedView = selectedItemTV;

		closeSoftKeyboard(ctx);
	}

	private void closeSoftKeyboard(Context ctx)
	{
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_textField.getWindowToken(), 0);

		dismiss();
	}

	/**
	 * Prefix example: with Apple, Apricot, Banana, Avocado and text "Ap", Apple (index 0) sets the
	 * position to 0 and is added. Apricot is added, and Banana ends the loop, so Avocado is never
	 * reached. Prefix mode therefore assumes matches are contiguous, as in a sorted list.
	 */
	private void dealWithTextChange(CharSequence s)
	{
		// A lone RTL mark means the field was cleared; restore the initial text
		if(s.length() == 1 && s.charAt(0) == '\u200F')
		{
			_textField.setText(Utilities.concatHebrewOrderChar(_emptyHeaderText));
			_isInitialTextDisplayed = true;
		}

		if(!_isInitialTextDisplayed)
		{
			String prefix = s.toString();

			if(prefix.length() > 0)
			{
				// Only one mark is removed: from the start if present, otherwise from the end.
				if(prefix.charAt(0) == '\u200F')
					prefix = prefix.substring(1);
				else if(prefix.charAt(prefix.length() - 1) == '\u200F')
					prefix = prefix.substring(0, prefix.length() - 1);
			}

			List<String> helperList = new ArrayList<String>();

			boolean firstMatchLocated = false;
			boolean shouldSearchByPrefix = (_searchType == SEARCH_TYPE_PREFIX);

			int i = 0;
			boolean matchFound;

			for(String record : _contents)
			{
				matchFound = (shouldSearchByPrefix) ? (record.startsWith(prefix)) : (record.contains(prefix));

				if(matchFound)
				{
					if(!firstMatchLocated)
					{
						firstMatchLocated = true;

						// Both branches set the position to i, e.g. 5 with i = 2 gives 5 - 3 = 2.
						if(i < _selectedViewPosition)
							_selectedViewPosition -= (_selectedViewPosition - i);
						else
							_selectedViewPosition += (i - _selectedViewPosition);
					}

					helperList.add(Utilities.concatHebrewOrderChar(record));
				}
				else if(shouldSearchByPrefix && firstMatchLocated)
				{
					break;
				}

				++i;
			}

			setContents(helperList);
		}
		else
		{
			_selectedViewPosition = 0;

			setContents(_contents);
		}
	}

	/**
	 * Builds a new adapter on every call. getItem returns null and getItemId returns 0, which is
	 * why row taps read the TextView instead of asking the adapter.
	 */
	private void setContents(final List<String> contents)
	{
		_contentsList.setAdapter(new BaseAdapter()
		{
			class ComboBoxDialogViewHolder
			{
				private TextView tvElement;
			}

			private ComboBoxDialogViewHolder createViewHolder(View viewGroup, int viewType)
			{
				ComboBoxDialogViewHolder cbdvh = new ComboBoxDialogViewHolder();
				cbdvh.tvElement = (TextView) viewGroup.findViewById(R.id.combo_box_dialog_element);
				return cbdvh;
			}

			@Override public int getCount()
			{
				return contents.size();
			}

			@Override public Object getItem(int position)
			{
				return null;
			}

			@Override public long getItemId(int position)
			{
				return 0;
			}

			@Override public View getView(int position, View convertView, ViewGroup parent)
			{
				ComboBoxDialogViewHolder cbdvh;

				if(convertView == null)
				{
					convertView = _li.inflate(R.layout.combo_box_dialog_row, null);
					cbdvh = createViewHolder(convertView, 0);
					convertView.setTag(cbdvh);
				}
				else
				{
					cbdvh = (ComboBoxDialogViewHolder) convertView.getTag();
				}

				cbdvh.tvElement.setText(contents.get(position));
				Utilities.rightAlignText(cbdvh.tvElement);

				return convertView;
			}
		});
	}

	View getSelectedView()
	{
		return _selectedView;
	}

	/**
	 * Subscribes to change type 1 only; onConfigurationChanged dismisses on that type and logs any
	 * other.
	 */
	@Override public int[] getConfigChangeTypes()
	{
		return new int[] { 1 };
	}

	@Override
	public void onConfigurationChanged(int configurationChangeType)
	{
		switch(configurationChangeType)
		{
			case 1:
				dismiss();
				break;

			default:
				Log.d(getClass().getName(), "onConfigurationChanged() : Unidentified configuration change type");
				break;
		}
	}

	/**
	 * On losing focus, the field reclaims focus and the keyboard is hidden.
	 */
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		if(!hasFocus)
		{
			_textField.requestFocus();
			_imm.hideSoftInputFromWindow(_textField.getWindowToken(), 0);
		}
	}

	public void setInitialText()
	{
		_textField.setText("");
	}

	public EditText getTextField()
	{
		return _textField;
	}

	@Override public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener)
	{
		_onDismissListener = onDismissListener;
		_comboBoxOnDismissListener = null;
	}

	public void setOnDismissListener(ComboBoxOnDismissListener onDismissListener)
	{
		_comboBoxOnDismissListener = onDismissListener;
		_onDismissListener = null;
	}

	public int getCurrentlySelectedElementIndex()
	{
		return _selectedViewPosition;
	}

	/**
	 * Copies the element's text in two steps, so the watcher fires twice: "abc" gives
	 * setText("ab") then append("c"), and empty text gives two empty edits.
	 */
	public void setTextToTextField()
	{
		String text = _tfe.getEditTextText();
		_textField.setText(text.substring(0, Math.max(0, text.length() - 1)));
		_textField.append(text.subSequence(Math.max(0, text.length() - 1), text.length()));
	}

	public void setIsInitialTextDisplayed(boolean isInitialTextDisplayed)
	{
		_isInitialTextDisplayed = isInitialTextDisplayed;
	}

	/**
	 * Receives the dismiss together with whether a row was picked during this showing.
	 */
	public interface ComboBoxOnDismissListener
	{
		void onDismiss(DialogInterface dialog, boolean isSelected);
	}
}
