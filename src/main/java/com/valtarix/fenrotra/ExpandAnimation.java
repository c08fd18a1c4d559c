/*
 * Slides a view open or closed by animating its bottom margin between zero and minus its height.
 * initialiseView must run first: it measures the view, keeps its bottom margin in a view tag and,
 * for a hidden start, fixes the height and pulls the margin up. The constructor reads the current
 * margin to choose the direction, then forces the view visible. The final frame sets the end
 * margin, hides a view that was visible at the start, and reports CLOSED or OPEN to the listener
 * once.
 */
package com.valtarix.fenrotra;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation
{
   private final View mAnimatedView;
   private final ViewGroup.MarginLayoutParams mViewLayoutParams;
   /**
    * Despite its name, this holds whether the view was visible when the animation was built, so
    * true means the animation closes it.
    */
   private boolean mIsVisibleAfter = false;
   private boolean mWasEndedAlready = false;
   private final int mMarginStart;
   private final int mMarginEnd;

   private AnimationListener _al = null;
   private final static String TAG = "ExpandAnimation";

   /**
    * Opaque data passed back unchanged to the listener.
    */
   private Object _acp = null;

   public static final int VISIBILITY_STATUS_CLOSED = 0;
   public static final int VISIBILITY_STATUS_OPEN = 1;

   public ExpandAnimation(View view, int duration, AnimationListener al, Object acp)
   {
      setDuration(duration);
      mAnimatedView = view;

      _al = al;
      _acp = acp;

      mViewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

      mIsVisibleAfter = (view.getVisibility() == View.VISIBLE);

      mMarginStart = mViewLayoutParams.bottomMargin;
      // A margin of zero means the view is shown, so it slides to minus its height. Any other
      // margin slides back to zero. For a 120px view at margin 0, the end is -120, and halfway the
      // margin is -60.
      mMarginEnd = (mMarginStart == 0) ? (0 - view.getHeight()) : 0;

      // Made visible so the view is drawn while the margin moves, even if it is about to close.
      view.setVisibility(View.VISIBLE);
   }

   @Override
   protected void applyTransformation(float interpolatedTime, Transformation t)
   {
      super.applyTransformation(interpolatedTime, t);

      Log.d(TAG, "applyTransformation. mViewLayoutParams.bottomMargin = " + mViewLayoutParams.bottomMargin);

      if (interpolatedTime < 1.0f)
      {
         mViewLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
         mAnimatedView.requestLayout();

         Log.d(TAG, "applyTransformation. mViewLayoutParams.bottomMargin = " + mViewLayoutParams.bottomMargin);
      }

      else if (mWasEndedAlready == false)
      {
         mViewLayoutParams.bottomMargin = mMarginEnd;
         mAnimatedView.requestLayout();

         if (mIsVisibleAfter)
         {
            mAnimatedView.setVisibility(View.GONE);
         }

         if (_al != null)
         {
            _al.animationFinished(mAnimatedView, (mIsVisibleAfter ? VISIBILITY_STATUS_CLOSED : VISIBILITY_STATUS_OPEN), _acp);
         }

         mWasEndedAlready = true;
      }
   }

   public static void initialiseView(View animatedObject, boolean visible) {
      initialiseView(animatedObject, 0, visible);
   }

   public static void initialiseView(View animatedObject, int bottomMarginDecrease, boolean visible) {
      // Measuring with zero specs, which are unspecified, gives the view's natural height before
      // it has been laid out.
      animatedObject.measure(0, 0);
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) animatedObject.getLayoutParams();
      animatedObject.setTag(com.valtarix.fenrotra.lib.R.id.expand_animation_margin_bottom, params.bottomMargin);

      Log.d(TAG, "initialiseView - bottomMargin = " + params.bottomMargin);

      if (!visible)
      {
         params.height = animatedObject.getMeasuredHeight();
         // Hides the view by pulling following content up over it, e.g. measured 80 with decrease
         // 10 gives margin -70.
         params.bottomMargin = -animatedObject.getMeasuredHeight() + bottomMarginDecrease;
         animatedObject.setLayoutParams(params);
      }
   }

   public interface AnimationListener
   {
      public void animationStarted(View view, int visibilityStatus, Object data);

      public void animationFinished(View view, int visibilityStatus, Object data);
   }
}
