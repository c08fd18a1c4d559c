package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.valtarix.fenrotra.Compatibility;
import com.valtarix.fenrotra.lib.R;

/**
 * A List view adjusted to display rounded edges
 */
public class RoundedExpandableListView extends ExpandableListView
{
    private float _radius;
    private float _border;
    private Path _mClip;

    public RoundedExpandableListView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        // The clipPath in dispatchDraw is not supported on hardware-accelerated canvases before
        // API 18.
        Compatibility.disableHardwareAcceleration(this);

        TypedArray attrArr = ctx.obtainStyledAttributes(attrs, R.styleable.roundedListViewAttributes, 0, 0);

        //Values from resources
        Resources res = ctx.getResources();
        _radius = res.getDimension(R.dimen.rounding_radius);
        _border = res.getDimension(R.dimen.content_screen_scroll_view_border);
       
        // Removes the expand/collapse arrow from group rows.
        setGroupIndicator(null);
    
        attrArr.recycle();
    }
    
    //When created in code
    public RoundedExpandableListView(Context ctx)
    {
        // From code, _radius and _border stay 0, so the clip is a plain full-size rectangle.
        super(ctx);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clip is rebuilt on each size change and inset by _border on the left and right. Only
        // the bottom-left corner is rounded, with radius _radius + _border; for example, 8 + 2
        // gives 10.
        _mClip = new Path();
        RectF rect = new RectF(_border, 0, w-_border, h);

        _mClip.addRoundRect(rect, new float[] { 
        	0, // Top-left corner, x
        	0, // Top-left corner, y
        	0, // Top-right corner, x
        	0, // Top-right corner, y
        	0, // Bottom-right corner, x
        	0, // Bottom-right corner, y
        	_radius + _border, // Bottom-left corner, x
        	_radius + _border  // Bottom-left corner, y
        }, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save/restore keeps the clip from leaking into drawing that follows.
        canvas.save();
        canvas.clipPath(_mClip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
