/*
 * Shows a list of serialized entries passed in the intent bundle under "data", with a button added
 * as a non-selectable footer. Subclasses supply rows, title, icon, messages and click handling
 * through the abstract hooks. onCreate either shows a no-results layout and stops, or fills _data
 * from the bundle, wraps it in an adapter sized to _data and wires the click listeners. On the
 * no-results path _lv, _adapter, _data, button and contentView stay null, so subclass code must
 * not rely on them there.
 */
package com.valtarix.fenrotra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.fenrotra.views.ButtonElement;

import java.io.Serializable;

public abstract class ButtonUnderneathListScreen extends ContentScreen {

	protected LayoutInflater _li;
	protected ListView _lv;
	protected BaseAdapter _adapter;
	protected Serializable[] _data;
	protected ButtonElement button;
	ViewGroup contentView;

	protected static class ButtonUnderneathListScreen_SaveData extends ContentScreen_SaveData {}
	
	@Override
	protected ButtonUnderneathListScreen_SaveData getSaveData()
	{
		return new ButtonUnderneathListScreen_SaveData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		int size;

		super.onCreate(savedInstanceState);
		_li = getLayoutInflater();
		super.setSecondaryTitleText(getSecondaryTitleText());
		super.setSecondaryTitleIcon(getSecondaryTitleIcon());

		Bundle b = getIntent().getBundleExtra("data");

		// Without a "data" bundle the screen shows the subclass's no-results message and returns
		// before any list field is set.
		if (b == null) {
			super.replaceScrollViewWithContentWithBorder(com.valtarix.fenrotra.lib.R.layout.no_results_found);
			TextView messageTV = (TextView) findViewById(com.valtarix.fenrotra.lib.R.id.no_results_found_message);
			messageTV.setText(getNoResultsFoundMessage());
			return;
		}

		// Entries are read under the keys "0" to size-1, so the bundle must hold only these keys.
		// For example, keys "0","1","2" give size 3 and fill _data[0] to _data[2], while a missing
		// index key leaves a null slot.
		size = b.size();
		contentView = super.replaceScrollViewWithContentWithBorder(com.valtarix.fenrotra.lib.R.layout.button_underneath_list_screen);
		_data = new Serializable[size];

		for (int i = 0; i < size; i++)
			_data[i] = (Serializable) b.getSerializable(Integer.toString(i));

		_lv = (ListView) findViewById(com.valtarix.fenrotra.lib.R.id.list_view);
		
		button = (ButtonElement) _li.inflate(com.valtarix.fenrotra.lib.R.layout.button_underneath_list_screen_footer, null);
		// Passing false for isSelectable keeps the footer row from being selectable, and the
		// footer is added before setAdapter is called.
		_lv.addFooterView(button, null, false);

		_adapter = new BaseAdapter() {

			public View getView(int position, View convertView, ViewGroup parent) {

				return getViewInSpecificScreen(position, convertView, parent);
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			// The count covers only the data rows; ListView appends the footer row itself after
			// them.
			public int getCount() {
				return _data.length;
			}
		};

		_lv.setAdapter(_adapter);
		
		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// Skips clicks on the button row, so only data rows reach the subclass hook.
				if (!row.equals(button))
					onItemClickInSpecificScreen(parent, row, position, id);
			}
		});

		// Reassigns button to the view found by id, which then receives the click listener and the
		// label text from getButtonText.
		button = (ButtonElement) findViewById(com.valtarix.fenrotra.lib.R.id.button);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickInSpecificScreen(v);
			}
		});

		button.setText(getString(getButtonText()));
	}

	@Override
	protected boolean needsStaticData()
	{
		return true;
	}
	
	protected abstract int getSecondaryTitleText();
	
	protected abstract int getSecondaryTitleIcon();

	protected abstract View getViewInSpecificScreen(int position, View convertView, ViewGroup parent);

	protected abstract void onClickInSpecificScreen(View v);

	protected abstract void onItemClickInSpecificScreen(AdapterView<?> parent, View v, int pos, long id);

	protected abstract String getNoResultsFoundMessage();

	protected abstract int getButtonText();
}
