/*
 * Renders one fetal lab test as a list row. The row shows fixed summary fields, then a results
 * table with a header row, a risks block with a heading, and a list of remarks, all appended to
 * the row's inner LinearLayout. While LabTestResultScreen.screenDisplayed is true, each block's
 * rows are stored on first build and the same view objects are added again on later setItem calls
 * instead of being inflated anew. setItem expects the holder that getViewHolder built for the same
 * layout.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.LabTestResultScreen;
import com.valtarix.fenrotra.ListScreen;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.entities.LabFetalTest;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class LabFetalTestItem extends LabTestResultBaseItem{
	private final LabFetalTest lft;
	/**
	 * Cached row views for each block, reused across binds while the result screen is displayed;
	 * they are filled only during a build pass and never cleared.
	 */
	private final List<ViewGroup> _resultItems = new ArrayList<ViewGroup>();
	private final List<ViewGroup> _riskItems = new ArrayList<ViewGroup>();
	private final List<ViewGroup> _remarkItems = new ArrayList<ViewGroup>();
	public LabFetalTestItem(LabFetalTest lft) {
		this.lft = lft;
	}
	
	/**
	 * convertView must come from the fetal test layout; any id missing from it leaves the matching
	 * holder field null.
	 */
	public LabFetalTestViewHolder getViewHolder(Context context,	View convertView) {
		LabFetalTestViewHolder ltrvh = new LabFetalTestViewHolder();
		ltrvh._descriptionTV = (TextView)convertView.findViewById(R.id.fetal_test_description);
		ltrvh._pregnancyWeekTV = (TextView)convertView.findViewById(R.id.fetal_test_pregnancy_week);
		ltrvh._ageTV = (TextView)convertView.findViewById(R.id.fetal_test_age);
		ltrvh._fetusNumberTV = (TextView)convertView.findViewById(R.id.fetal_test_fetus_number);
		ltrvh._weightTV = (TextView)convertView.findViewById(R.id.fetal_test_weight);
		ltrvh._ll = (LinearLayout)convertView.findViewById(R.id.fetal_test_layout);
		return ltrvh;
	}

	@Override
	public void setItem(ListScreen.ViewHolder viewHolder, Context context, int position) {
		// The cast fails unless the holder came from getViewHolder.
		LabFetalTestViewHolder lftvh = (LabFetalTestViewHolder)viewHolder;
		lftvh._descriptionTV.setText(lft.description);
		lftvh._pregnancyWeekTV.setText(context.getString(R.string.lab_test_fetal_week_prompt)+" "+lft.pregnancyWeek);
		lftvh._ageTV.setText(context.getString(R.string.lab_test_fetal_age_prompt)+" "+lft.age);
		lftvh._fetusNumberTV.setText(context.getString(R.string.lab_test_fetal_fetuses_num_prompt)+" "+lft.numFetuses);
		lftvh._weightTV.setText(context.getString(R.string.lab_test_fetal_weight_prompt)+" "+lft.weight);
		
		final LayoutInflater li = Screen.getContext().getLayoutInflater();   	
		// A view can have only one parent, so the parent of the first cached result row is emptied
		// before re-adding; this removes every child of that layout, not just the result rows.
		if(!_resultItems.isEmpty() && LabTestResultScreen.screenDisplayed){
			((LinearLayout)_resultItems.get(0).getParent()).removeAllViews();
			for(int i=0; i<_resultItems.size(); i++){
				lftvh._ll.addView(_resultItems.get(i));
			}					
		}else{
			// index -1 builds the header row
			for(int i=-1; i<lft.results.size(); i++){
				// With n results the loop makes n+1 rows; e.g. 3 results give a header row plus
				// rows for indexes 0 to 2.
				final ViewGroup contentView = (ViewGroup) li.inflate(R.layout.lab_fetal_test_result_item, null);
				TextView descTV = (TextView)contentView.findViewById(R.id.fetal_test_result_description);
				TextView valueTV = (TextView)contentView.findViewById(R.id.fetal_test_result_value);
				TextView medianTV = (TextView)contentView.findViewById(R.id.fetal_test_result_median);
				TextView rangeTV = (TextView)contentView.findViewById(R.id.fetal_test_result_range);
				if(i == -1){
					// Only the header row gets a 30 px top padding, which spaces the table from
					// the summary fields.
					contentView.setPadding(0, 30, 0, 0);
					descTV.setText(context.getString(R.string.lab_test_fetal_test_prompt));
					descTV.setTypeface(null,Typeface.BOLD);
					valueTV.setText(context.getString(R.string.lab_test_fetal_value_num_prompt));
					valueTV.setTypeface(null,Typeface.BOLD);
					medianTV.setText(context.getString(R.string.lab_test_fetal_median_prompt));
					medianTV.setTypeface(null,Typeface.BOLD);
					rangeTV.setText(context.getString(R.string.lab_test_fetal_range_prompt));
					rangeTV.setTypeface(null,Typeface.BOLD);					
				}else{
					LabFetalTest.Result result = lft.results.get(i);
					descTV.setText(result.description);
					// Value and median are each joined to their units with two spaces.
					valueTV.setText(result.value+"  "+result.units);
					medianTV.setText(result.median+"  "+result.medianUnits);
					rangeTV.setText(result.range);
				}
				// Rows are cached only while the screen is displayed; otherwise each bind inflates
				// fresh rows and stores nothing.
				if(LabTestResultScreen.screenDisplayed){
					_resultItems.add(contentView);
				}
				lftvh._ll.addView(contentView);
			}
		}
		
		//Risks
		if(!_riskItems.isEmpty() && LabTestResultScreen.screenDisplayed){
			for(int i=0; i<_riskItems.size(); i++){
				lftvh._ll.addView(_riskItems.get(i));
			}					
		}else{
			// Same header-first pattern as the results: index -1 is the risks heading, with its
			// value column hidden.
			for(int i=-1; i<lft.risks.size(); i++){
				final ViewGroup contentView = (ViewGroup) li.inflate(R.layout.lab_fetal_test_risk_item, null);
				if(i == -1){
					contentView.setPadding(0, 30, 0, 0);
					((TextView)contentView.findViewById(R.id.fetal_test_risk_value)).setVisibility(View.GONE);
					Utilities.setData(contentView, R.id.fetal_test_risc_description, context.getString(R.string.lab_test_fetal_risks_prompt));
				}else{
					LabFetalTest.Risk risk = lft.risks.get(i);
					TextView tv = (TextView)contentView.findViewById(R.id.fetal_test_risc_description);
					// A null description or value is shown as an empty string.
					tv.setText(risk.description!=null?risk.description:"");
					Utilities.rightAlignText(tv);				
					tv = (TextView)contentView.findViewById(R.id.fetal_test_risk_value);
					tv.setText(risk.value!=null?risk.value:"");
				}
				if(LabTestResultScreen.screenDisplayed){
					_riskItems.add(contentView);
				}
				lftvh._ll.addView(contentView);
			}
		}
		
		//Remarks
		if(!_remarkItems.isEmpty() && LabTestResultScreen.screenDisplayed){
			for(int i=0; i<_remarkItems.size(); i++){
				lftvh._ll.addView(_remarkItems.get(i));
			}					
		}else{
			// Remarks have no header row; the first gets a 30 px top padding and the rest get 8,
			// e.g. three remarks are padded 30, 8, 8.
			for(int i=0; i<lft.comments.size(); i++){
				final ViewGroup contentView = (ViewGroup) li.inflate(R.layout.searchable_details_remarks_item, null);
				contentView.findViewById(R.id.remark_icon).setVisibility(View.GONE);
				TextView tv = (TextView)contentView.findViewById(R.id.remark);
				contentView.setPadding(0, i==0?30:8, 5, 0);
				String comment = lft.comments.get(i);
				tv.setText(comment);
				tv.setTypeface(null, Typeface.BOLD);
				tv.setTextColor(ContextCompat.getColor(context, R.color.lab_test_result_normal_result));
				Utilities.rightAlignText(tv);
				if(LabTestResultScreen.screenDisplayed){
					_remarkItems.add(contentView);
				}
				lftvh._ll.addView(contentView);
			}
		}			
	}

	/**
	 * Holds the summary text views and the container that receives the result, risk and remark
	 * rows.
	 */
	private class LabFetalTestViewHolder extends ListScreen.ViewHolder{
		private TextView _descriptionTV;
		private TextView _pregnancyWeekTV;
		private TextView _ageTV;
		private TextView _fetusNumberTV;
		private TextView _weightTV;
		private LinearLayout _ll;
		
	}
}
