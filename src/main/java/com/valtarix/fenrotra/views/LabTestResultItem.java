/*
 * Binds one lab test result into a list row. getViewHolder and initViewHolder look up the row's
 * child views once and store them in a holder, which the history subclass extends. setItem fills
 * the description, icons, value text and comments, then switches on the result type. Numeric
 * results get a range bar with min and max labels and high or low markers; textual results only
 * get their value colour. The arrow side is read from the application on first use and cached in a
 * static field that every item shares.
 */
package com.valtarix.fenrotra.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.fenrotra.ListScreen;
import com.valtarix.fenrotra.FenrotraApplication;
import com.valtarix.fenrotra.Screen;
import com.valtarix.fenrotra.entities.LabTestResult;
import com.valtarix.fenrotra.entities.LabTestResultBase;
import com.valtarix.fenrotra.lib.R;
import com.valtarix.fenrotra.utilities.Utilities;

import me.grantland.widget.AutofitTextView;

public class LabTestResultItem extends LabTestResultBaseItem {

    private final LabTestResult ltr;
    /**
     * Fraction of the screen width given to the range bar; the history subclass uses it as well.
     */
    protected static final float WIDTH_RATIOS = 0.3f;

    /**
     * Cache of the application's arrow setting. It is NOT_INITIALIZED until the first setItemIcons
     * call and then ALIGN_TO_RIGHT or ALIGN_TO_LEFT; being static, it is read only once per
     * process.
     */
    private static int alignArrowToRight = 0;
    private static final int ALIGN_TO_RIGHT = 1;
    private static final int ALIGN_TO_LEFT = 2;
    private static final int NOT_INITIALIZED = 0;

    public LabTestResultItem(LabTestResult ltr) {
        this.ltr = ltr;
    }

    public static LabTestResultViewHolder getViewHolder(Context context, View convertView) {
        LabTestResultViewHolder ltrvh = new LabTestResultViewHolder();

        initViewHolder(convertView, ltrvh);

        return ltrvh;
    }

    /**
     * Each cast must match the view type in the row layout, or a ClassCastException is thrown
     * here. An id missing from the layout leaves its field null.
     */
    protected static void initViewHolder(View convertView, LabTestResultViewHolder ltrvh) {
        ltrvh._root = (RelativeLayout) convertView.findViewById(R.id.root);
        ltrvh._descriptionField = (TextView) convertView.findViewById(R.id.test_result_description);
        ltrvh._valueField = (AutofitTextView) convertView.findViewById(R.id.test_result_value);
        ltrvh._valueFieldNoResultBar = (TextView) convertView.findViewById(R.id.test_result_value_no_result_bar);
        ltrvh._minValueField = (TextView) convertView.findViewById(R.id.test_result_min_value);
        ltrvh._maxValueField = (TextView) convertView.findViewById(R.id.test_result_max_value);
        ltrvh._scaleView = convertView.findViewById(R.id.test_result_scale_view);
        ltrvh._barIV = (ImageView) convertView.findViewById(R.id.test_result_bar_image);
        ltrvh._exceptionHighIndicator = (ImageView) convertView.findViewById(R.id.test_result_exception_high_indicator);
        ltrvh._exceptionLowIndicator = (ImageView) convertView.findViewById(R.id.test_result_exception_low_indicator);
        ltrvh._indicatorImage = (ImageView) convertView.findViewById(R.id.test_result_indicator);
        ltrvh._rightIcon = (ImageView) convertView.findViewById(R.id.right_icon);
        ltrvh._leftIcon = (ImageView) convertView.findViewById(R.id.left_icon);
        ltrvh._commentsTV = (TextView) convertView.findViewById(R.id.test_result_comments);
    }

    @Override
    public void setItem(ListScreen.ViewHolder viewHolder, Context context, int position) {

        LabTestResultViewHolder ltrvh = (LabTestResultViewHolder) viewHolder;
        // A null description clears whatever text the field already had.
        if (ltr.description != null) {
            ltrvh._descriptionField.setText(ltr.description);
        } else {
            ltrvh._descriptionField.setText("");
        }

        setItemIcons(ltrvh);

        // Null units become "" on the entity. The trim below then drops the trailing space, so
        // "12.5 " is shown as "12.5".
        ltr.units = ltr.units != null ? ltr.units : "";

        ltrvh._valueField.setText((ltr.valueStr + " " + ltr.units).trim());

        addComments(context, ltrvh);
        Log.d("AA", " LabTestResult = " + ltr.description);

        // Results of any other type keep their value text and comments, but get none of the
        // type-specific visibility or colour changes.
        switch (ltr.type) {
            case LabTestResultBase.LAB_TEST_TYPE_NUMERIC: // numeric result
                Log.d("AA", " LAB_TEST_TYPE_NUMERIC = " + ltr.description);
                setNumericItem(context, ltrvh);
                break;
            case LabTestResultBase.LAB_TEST_TYPE_TEXTUAL: // textual result
                Log.d("AA", " LAB_TEST_TYPE_TEXTUAL = " + ltr.description);
                setTextualItem(context, ltrvh);
                break;
            default:      // should never get here
                Log.d("AA", " Un-defined = " + ltr.description);
                Log.d(this.getClass().getName(), "Un-defined result type!");
                break;
        }
    }

    protected void setItemIcons(LabTestResultViewHolder ltrvh) {
        // The left icon shows the panic icon for a panic value; when the result has a history,
        // an arrow is shown on the right or on the left side, depending on the application setting

        if (ltr.panicValue != null && ltr.panicValue.equals("P")) {
            // Only the exact string "P" marks a panic value; null or any other text hides the left
            // icon.
            ltrvh._leftIcon.setVisibility(View.VISIBLE);
            ltrvh._leftIcon.setImageResource(R.drawable.panic_value_icon);
        } else
            ltrvh._leftIcon.setVisibility(View.INVISIBLE);

        // The application object must be a FenrotraApplication, or this cast throws.
        if (alignArrowToRight == NOT_INITIALIZED) {
            alignArrowToRight = ((FenrotraApplication) Screen.getContext().getApplication()).alignArrowToRight() ? ALIGN_TO_RIGHT : ALIGN_TO_LEFT;
        }

        //the arrow...
        if (ltr.hasHistory()) {
            if (alignArrowToRight == ALIGN_TO_RIGHT) {
                ltrvh._rightIcon.setVisibility(View.VISIBLE);
            } else if (alignArrowToRight == ALIGN_TO_LEFT) {
                // In left mode the arrow replaces any panic icon set above, because both use the
                // left icon.
                ltrvh._leftIcon.setImageResource(R.drawable.orange_arr);
                ltrvh._leftIcon.setVisibility(View.VISIBLE);
                ltrvh._rightIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no history, the icon on the arrow side is hidden; in left mode this also hides
            // a panic icon shown above.
            if (alignArrowToRight == ALIGN_TO_RIGHT)
                ltrvh._rightIcon.setVisibility(View.INVISIBLE);
            else if (alignArrowToRight == ALIGN_TO_LEFT)
                ltrvh._leftIcon.setVisibility(View.INVISIBLE);
        }

    }

    private void setNumericItem(Context context, LabTestResultViewHolder viewHolder) {
        // Without valid numeric values, the scale and both labels are hidden and no bar width or
        // offset is computed, but the exceptional markers below still apply.
        if (!ltr.hasValidNumericValues()) {
            viewHolder._scaleView.setVisibility(View.GONE);
            viewHolder._minValueField.setVisibility(View.GONE);
            viewHolder._maxValueField.setVisibility(View.GONE);
        } else {
            viewHolder._scaleView.setVisibility(View.VISIBLE);
            viewHolder._minValueField.setVisibility(View.VISIBLE);
            viewHolder._maxValueField.setVisibility(View.VISIBLE);
            // Uses the result's own text for the limits, unlike the history row, which formats the
            // float values.
            viewHolder._minValueField.setText(ltr.minValueStr);
            viewHolder._maxValueField.setText(ltr.maxValueStr);

            DisplayMetrics dm = new DisplayMetrics();
            Screen.getContext().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int barWidth = Math.round(screenWidth * WIDTH_RATIOS);
            // Fraction of the way from minValue to maxValue. For example, value 12 in a 10 to 20
            // range gives 0.2; on a 720-pixel screen the bar is 216 pixels wide, so the indicator
            // is padded 43 pixels. Values outside the range give a fraction below 0 or above 1.
            float locationInPercent = (ltr.value - ltr.minValue) / (ltr.maxValue - ltr.minValue);
            int paddingNeeded = Math.round(barWidth * locationInPercent);
            viewHolder._indicatorImage.setPadding(paddingNeeded, 0, 0, 0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder._barIV.getLayoutParams();
            lp.width = barWidth;
            viewHolder._barIV.setLayoutParams(lp);
        }

        // Hidden first so that at most one marker shows. An exceptional result hides the position
        // indicator and shows high when the value exceeds maxValue, otherwise low.
        viewHolder._exceptionHighIndicator.setVisibility(View.INVISIBLE);
        viewHolder._exceptionLowIndicator.setVisibility(View.INVISIBLE);

        int textColor;
        if (ltr.isExceptional()) {
            textColor = ContextCompat.getColor(context, R.color.lab_test_result_exceptional_result);
            viewHolder._indicatorImage.setVisibility(View.GONE);
            if (ltr.value > ltr.maxValue)
                viewHolder._exceptionHighIndicator.setVisibility(View.VISIBLE);
            else
                viewHolder._exceptionLowIndicator.setVisibility(View.VISIBLE);
        } else {
            textColor = ContextCompat.getColor(context, R.color.lab_test_result_normal_result);
            viewHolder._indicatorImage.setVisibility(View.VISIBLE);
        }

        // Both value fields are coloured, although setItem writes text only to _valueField.
        viewHolder._valueField.setTextColor(textColor);
        viewHolder._valueFieldNoResultBar.setTextColor(textColor);
    }

    private void setTextualItem(Context context, LabTestResultViewHolder viewHolder) {
        // Textual results never show the scale or range labels; they only get a colour for
        // exceptional or normal.
        viewHolder._scaleView.setVisibility(View.GONE);
        viewHolder._minValueField.setVisibility(View.GONE);
        viewHolder._maxValueField.setVisibility(View.GONE);

        int textColor;
        if (ltr.isExceptional()) {
            textColor = ContextCompat.getColor(context, R.color.lab_test_result_exceptional_result);
        } else {
            textColor = ContextCompat.getColor(context, R.color.lab_test_result_normal_result);
        }

        viewHolder._valueField.setTextColor(textColor);
        viewHolder._valueFieldNoResultBar.setTextColor(textColor);
    }

    /**
     * Joins the result's comments with the system line separator, with no separator after the last
     * one. The row root wraps its content when there are comments and is otherwise fixed at 50 dp.
     * ltr.comments must not be null, since isEmpty is called on it.
     */
    protected void addComments(Context context, LabTestResultViewHolder ltrvh) {
        ViewGroup.LayoutParams lp = ltrvh._root.getLayoutParams();

        if (!ltr.comments.isEmpty()) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ltrvh._commentsTV.setVisibility(View.VISIBLE);
            int numOfComments = ltr.comments.size();
            StringBuilder comments = new StringBuilder("");
            for (int i = 0; i < numOfComments; i++) {
                comments.append(ltr.comments.get(i));
                if (i < numOfComments - 1)    // not the last line
                    comments.append(System.getProperty("line.separator"));
            }
            ltrvh._commentsTV.setText(comments.toString());

            Utilities.rightAlignText(ltrvh._commentsTV);
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: at a display density of 2.0, 50 dp becomes 100 pixels.
            lp.height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics)); // 50 = height in dp
            ltrvh._commentsTV.setVisibility(View.GONE);
        }

        // The params object was changed in place; setting it back makes the root lay out again
        // with the new height.
        ltrvh._root.setLayoutParams(lp);
    }

    // ****************************** Inner classes ********************************

    public static class LabTestResultViewHolder extends ListScreen.ViewHolder {
        /**
         * Filled once by initViewHolder from the row layout; the history subclass adds two more
         * fields.
         */
        protected TextView _descriptionField;
        protected AutofitTextView _valueField;
        protected TextView _valueFieldNoResultBar;
        protected TextView _minValueField;
        protected TextView _maxValueField;
        protected View _scaleView;
        protected ImageView _barIV;
        protected ImageView _exceptionHighIndicator;
        protected ImageView _exceptionLowIndicator;
        protected ImageView _indicatorImage;
        protected TextView _commentsTV;
        /**
         * Both icons are shared between the panic marker and the history arrow; see setItemIcons.
         */
        protected ImageView _rightIcon, _leftIcon;
        protected RelativeLayout _root;
    }
}
