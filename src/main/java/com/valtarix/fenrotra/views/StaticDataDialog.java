/*
 * A bottom-anchored dialog that lists fixed strings and writes the chosen one into a
 * TextFieldElement. The constructor sizes and styles the window, then builds a recycling list
 * adapter over the given array. A row click copies the string into the field, puts the cursor at
 * the start and dismisses, while the cancel button dismisses without changing the field.
 * initialize simulates a click on the first row, and getSelectionArgument maps a value back to its
 * index in a string-array resource.
 */
package com.valtarix.fenrotra.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;

public class StaticDataDialog extends Dialog {
	private final ListView _lv;

	@TargetApi(13)
	public StaticDataDialog(Context ctx, final String[] contents, String dialogHeader, final TextFieldElement tfe) {
		super(ctx);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.static_data_dialog);
		RelativeLayout root = (RelativeLayout) findViewById(R.id.static_data_dialog_root);
		int width=0;
		// Display.getSize needs API 13, so older devices fall back to getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			//we use this way for new api
			Point size = new Point();
			getWindow().getWindowManager().getDefaultDisplay().getSize(size);
			width = size.x;
		}
		else{
			//target for api < 13
			width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		}
		float density = ctx.getResources().getDisplayMetrics().density;
		// Leaves a 20 dp margin: a 1080 px wide screen at density 3 gives a 1020 px wide dialog.
		root.getLayoutParams().width = (int) (width - density * 20);
		getWindow().getAttributes().gravity = Gravity.BOTTOM;
		getWindow().setBackgroundDrawableResource(R.drawable.bottom_of_screen_dialog_borders);
		getWindow().getAttributes().windowAnimations = R.style.DialogAtBottomOfScreen;

		TextView header = (TextView) findViewById(R.id.static_data_dialog_header);
		header.setText(dialogHeader);

		final LayoutInflater li = ((Activity) ctx).getLayoutInflater();

		ButtonElement btnCancel;
		_lv = (ListView) findViewById(R.id.static_data_listview);

		BaseAdapter ad = new BaseAdapter() {
			private StaticDataDialogViewHolder createViewHolder(View viewContent, int viewType) {
				StaticDataDialogViewHolder sddvh = new StaticDataDialogViewHolder();
				sddvh._elementTV = (TextView) viewContent.findViewById(R.id.combo_box_dialog_element);
				return sddvh;
			}

			@Override
			public int getCount() {
				return contents.length;
			}

			// Items and ids are not used; row clicks read contents directly by position.
			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				StaticDataDialogViewHolder sddvh;
				// Rows are recycled: a new row is inflated and its holder stored as the tag only
				// once, after which the tag is reused and only the text is reset.
				if (convertView == null) {
					convertView = li.inflate(R.layout.combo_box_dialog_row, null);
					sddvh = createViewHolder(convertView, 0);
					convertView.setTag(sddvh);
				} else {
					sddvh = (StaticDataDialogViewHolder) convertView.getTag();
				}
				sddvh._elementTV.setText(Utilities.concatHebrewOrderChar(contents[position]));
				sddvh._elementTV.setPadding(0, 0, 20, 0);
				return convertView;
			}

			class StaticDataDialogViewHolder {
				private TextView _elementTV;
			}
		};

		_lv.setAdapter(ad);

		btnCancel = (ButtonElement) findViewById(R.id.static_data_cancel_button);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tfe.setEditTextText(contents[position]);
				tfe.setCursorPosition(0);
				closeDialog();
			}
		});

		setCancelable(true);
		// Back dismisses the dialog, but touching outside it does not.
		setCanceledOnTouchOutside(false);
	}

	public int getSelectionArgument(String selectedValue, int static_data_dialog_contents_arr_id) {
		int result;

		String[] pharmacyTypes = getContext().getResources().getStringArray(static_data_dialog_contents_arr_id);
		// Index 0 is never matched; with an array {"x","A","B"}, "B" returns 2, while "x" or an
		// unknown value returns Integer.MIN_VALUE.
		for (int i = 1; i < pharmacyTypes.length; i++) {
			if (selectedValue.equals(pharmacyTypes[i])) {
				result = i;
				return result;
			}
		}
		result = Integer.MIN_VALUE;
		return result;

	}

	private void closeDialog() {
		StaticDataDialog.this.dismiss();
	}

	public void initialize() {
		// Acts like choosing the first row: contents[0] is written into the field and the dialog
		// is dismissed.
		_lv.performItemClick(_lv, 0, -1);
	}
}
