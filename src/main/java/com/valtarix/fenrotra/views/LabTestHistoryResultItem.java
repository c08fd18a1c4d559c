/*
 * Fills one list row for a lab result taken from a result's history. It reuses the parent item's
 * view lookup, icon and comment logic, but does its own value and range-bar layout instead of
 * calling the parent's setItem. getViewHolder fills the parent's holder fields first and then adds
 * the date field and the bar container. setItem picks the texts for the date and description
 * fields from the current screen's class, then shows either the range bar or a plain value, adds
 * comments, and finally colours the value and shows a high or low marker for exceptional results.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.LabLastResultsScreen;
import com.valtarix.fenrotra.ListScreen;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.entities.LabTestHistoryResult;
import com.valtarix.fenrotra.lib.R;

public class LabTestHistoryResultItem extends LabTestResultItem {
    /**
     * Kept here as well as in the parent because the parent's reference is private; both refer to
     * the same result object.
     */
    private final LabTestHistoryResult lthr;

    public LabTestHistoryResultItem(LabTestHistoryResult lthr) {
        super(lthr);

        this.lthr = lthr;
    }

    public static LabTestHistoryResultViewHolder getViewHolder(Context ctx, View convertView) {
        LabTestHistoryResultViewHolder lthrvh = new LabTestHistoryResultViewHolder();

        initViewHolder(convertView, lthrvh);

        lthrvh._dateField = (TextView) convertView.findViewById(R.id.test_result_date);
        lthrvh._barContainer = (RelativeLayout) convertView.findViewById(R.id.test_result_bar_container);

        return lthrvh;
    }

    @Override
    public void setItem(ListScreen.ViewHolder viewHolder, Context context, int position) {

        LabTestHistoryResultViewHolder resultViewHolder = (LabTestHistoryResultViewHolder) viewHolder;

        setItemIcons(resultViewHolder);

        // This is an exact class comparison. Only a screen whose class is LabLastResultsScreen
        // itself gets the date and description; any other screen, including a subclass of it, gets
        // the sticker line and uses the date as the description.
        if (Screen.getContext().getClass() == LabLastResultsScreen.class) {
            resultViewHolder._dateField.setText(lthr.testDate);
            resultViewHolder._descriptionField.setText(lthr.description);
        } else {
            resultViewHolder._dateField.setText(Screen.getContext().getString(R.string.lab_test_result_history_sticker_prompt) + " " + lthr.stickerNumber);
            resultViewHolder._descriptionField.setText(lthr.testDate);
            resultViewHolder._rightIcon.setVisibility(View.INVISIBLE); // the arrow icon is not shown on this screen
        }

        // Replaces null units on the entity itself, so the concatenations below end in an empty
        // suffix instead of the word null.
        lthr.units = lthr.units != null ? lthr.units : "";
        final boolean shouldDisplayBar = lthr.hasValidNumericValues();

        if (shouldDisplayBar) {
            resultViewHolder._barContainer.setVisibility(View.VISIBLE);
            resultViewHolder._valueField.setVisibility(View.VISIBLE);
            resultViewHolder._valueFieldNoResultBar.setVisibility(View.INVISIBLE);
            resultViewHolder._valueField.setText(lthr.valueStr + " " + lthr.units);
            resultViewHolder._minValueField.setText(Float.toString(lthr.minValue));
            resultViewHolder._maxValueField.setText(Float.toString(lthr.maxValue));

            DisplayMetrics dm = new DisplayMetrics();
            Screen.getContext().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            // Example: a 1080-pixel-wide screen gives a barWidth of round(1080 * 0.3) = 324. A
            // value of 7 in a 5 to 10 range gives 0.4, so the indicator is padded 130 pixels from
            // the bar's left edge.
            int barWidth = Math.round(screenWidth * WIDTH_RATIOS);
            float locationInPercent = (lthr.value - lthr.minValue) / (lthr.maxValue - lthr.minValue);
            int paddingNeeded = Math.round(barWidth * locationInPercent);
            resultViewHolder._indicatorImage.setPadding(paddingNeeded, 0, 0, 0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) resultViewHolder._barIV.getLayoutParams();
            lp.width = barWidth;
            resultViewHolder._barIV.setLayoutParams(lp);

            RelativeLayout.LayoutParams valueLp = (RelativeLayout.LayoutParams) resultViewHolder._valueField.getLayoutParams();
            // Places the value text to the left of the minimum-value container; the rule stays on
            // these params once added, and the no-bar branch leaves it in place.
            valueLp.addRule(RelativeLayout.LEFT_OF, R.id.test_result_min_value_container);
            resultViewHolder._valueField.setLayoutParams(valueLp);
        } else {
            resultViewHolder._barContainer.setVisibility(View.GONE);
            resultViewHolder._valueField.setVisibility(View.INVISIBLE);
            resultViewHolder._valueFieldNoResultBar.setVisibility(View.VISIBLE);
            resultViewHolder._valueFieldNoResultBar.setText(lthr.valueStr + " " + lthr.units);
        }

        super.addComments(context, resultViewHolder);

        Resources res = context.getResources();
        // Both markers are hidden first so that at most one is shown below. An exceptional value
        // that is not above maxValue gets the low marker, so a flagged value equal to maxValue
        // shows as low.
        resultViewHolder._exceptionHighIndicator.setVisibility(View.INVISIBLE);
        resultViewHolder._exceptionLowIndicator.setVisibility(View.INVISIBLE);

        int textColor;
        if (lthr.isExceptional()) {
            textColor = res.getColor(R.color.lab_test_result_exceptional_result);
            resultViewHolder._indicatorImage.setVisibility(View.GONE);
            if (lthr.value > lthr.maxValue)
                resultViewHolder._exceptionHighIndicator.setVisibility(View.VISIBLE);
            else
                resultViewHolder._exceptionLowIndicator.setVisibility(View.VISIBLE);
        } else {
            textColor = res.getColor(R.color.lab_test_result_normal_result);
            resultViewHolder._indicatorImage.setVisibility(View.VISIBLE);
        }

        // Both value fields get the colour, because which one is visible depends on the bar branch
        // above.
        resultViewHolder._valueField.setTextColor(textColor);
        resultViewHolder._valueFieldNoResultBar.setTextColor(textColor);
    }

    public static class LabTestHistoryResultViewHolder extends LabTestResultViewHolder {
        protected TextView _dateField;
        protected RelativeLayout _barContainer;
    }

}
