package com.valtarix.fenrotra.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import com.valtarix.fenrotra.Compatibility;
import com.valtarix.fenrotra.lib.R;

/**
 * A List view adjusted to display rounded edges
 */
public class RoundedListView extends ListView 
{
	private float _radius;
    private float _border;
    private Path _mClip;
    
    private static final String TAG = "RoundedListView";

    /**
     * Radius and border are taken from resources
     * @param ctx
     * @param attrs
     */
	public RoundedListView(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);

        Resources res = ctx.getResources();

        // The clipPath in dispatchDraw is not supported on hardware-accelerated canvases before
        // API 18.
        Compatibility.disableHardwareAcceleration(this);


        TypedArray attrArr = ctx.obtainStyledAttributes(attrs, R.styleable.roundedListViewAttributes, 0, 0);

        //Values from resources
        _radius = res.getDimension(R.dimen.rounding_radius);
        Log.d(TAG, "_radius rounding = " + _radius);
        
        _border = res.getDimension(R.dimen.content_screen_scroll_view_border);
        // The divider is 1 pixel, not 1 dp.
        setDividerHeight(1);

        attrArr.recycle();
	}
	
	//When created in code
	public RoundedListView(Context ctx)
	{
		super(ctx);
		// Here _radius and _border stay 0, so the clip is a plain full-size rectangle.
		Compatibility.disableHardwareAcceleration(this);
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clip is rebuilt on each size change and inset by _border on the left and right. Only
        // the bottom-left corner is rounded, with radius _radius + _border.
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
    protected void dispatchDraw(@NonNull Canvas canvas) 
    {
        // save/restore keeps the clip from reaching drawing that follows.
        canvas.save();
        canvas.clipPath(_mClip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
    
    static int convertDipToPixels(Context ctx, float dips)
	{
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 is 4.5 + 0.5, which gives 5.
		return (int) (dips * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
}
