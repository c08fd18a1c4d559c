package com.valtarix.fenrotra;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Slides views open or shut by animating the bottom margin of their LinearLayout.LayoutParams.
 * Views without those params fail the cast.
 */
public class ParallelExpandAnimator {
	
	private class AnimationObject {
		public ExpandAnimation _expandAni;
		public View _view;
	}
	
	public interface AnimationFinishedListener {
		public void animationFinished(final View view, int visibilityStatus, Object additionalCallbackParam);
	}
	
	public interface AnimationsFinishedListener {
		public void animationsFinished();
	}
	
	private final ArrayList<AnimationObject> _animationObjects = new ArrayList<AnimationObject>();
	
	private final static String TAG = "ParallelAnimation"; 
	
	/**
	 * Reported to the listener: open when the bottom margin ends at 0, closed otherwise.
	 */
	public static final int VISIBILITY_STATUS_CLOSED = 0;
	public static final int VISIBILITY_STATUS_OPEN = 1;
	
	private static class ExpandAnimation extends Animation implements Animation.AnimationListener {

		private int mMarginStart;
		private int mMarginEnd;
		private boolean mWasEndedAlready = false;
		private final View mAnimatedView;
		private final LinearLayout.LayoutParams mViewLayoutParams;

		final AnimationFinishedListener mAnimationFinishedListener;
		private final Object mAdditionalCallbackParam;

		/**
		 * Initialize the animation
		 * 
		 * @param view The layout we want to animate
		 * @param duration The duration of the animation, in ms
		 * @param animationFinishedListener AnimationFinishedListener to be notified when the animation is finished
		 */
		public ExpandAnimation(View view, int duration, AnimationFinishedListener animationFinishedListener, Object additionalCallbackParam) {
			Log.d(TAG, "Constructor. view = " + view + "    duration = " + duration + "    animationFinishedListener = " + animationFinishedListener);
			setDuration(duration);
			mAnimatedView = view;
			mAnimationFinishedListener = animationFinishedListener;
			mAdditionalCallbackParam = additionalCallbackParam;
			// These are the view's live params, so every margin change shows after requestLayout.
			// The hidden margin is minus the params height, so an exact pixel height is needed.
			mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

			// decide to show or hide the view
			mMarginStart = mViewLayoutParams.bottomMargin;
			mMarginEnd = (mMarginStart == 0 ? -mViewLayoutParams.height : 0);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// The margin is start + (end - start) * time. Example: a 120 px view gives start -120,
			// end 0, and at time 0.5 the margin is -60.
			if (interpolatedTime < 1.0f) {
				// Calculating the new bottom margin, and setting it
				mViewLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
				Log.d(TAG, "applyTransformation. view = " + mAnimatedView + "   mViewLayoutParams.bottomMargin = " + mViewLayoutParams.bottomMargin);
				// Invalidating the layout, making us seeing the changes we made
				mAnimatedView.requestLayout();

				// Making sure we didn't run the ending before (it happens!)
			} else if (mWasEndedAlready == false) {

				// The final margin is applied once only, because the last frame can be delivered
				// more than once.
				mViewLayoutParams.bottomMargin = mMarginEnd;
				mAnimatedView.requestLayout();
				mWasEndedAlready = true;
			}
		}

		/**
		 * Event raised when the animation finish. We call the AnimationFinishedListener from here.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			Log.d(TAG, "onAnimationEnd. view = " + mAnimatedView + "   mViewLayoutParams.bottomMargin = " + mViewLayoutParams.bottomMargin);
			// Reassigns the params so the final margin is committed before the listener reads the
			// open or closed state.
			mAnimatedView.setLayoutParams(mViewLayoutParams);
			if (mAnimationFinishedListener != null) {
				mAnimationFinishedListener.animationFinished(mAnimatedView, (mViewLayoutParams.bottomMargin == 0 ? VISIBILITY_STATUS_OPEN : VISIBILITY_STATUS_CLOSED), mAdditionalCallbackParam);
			}
			synchronized (this) {
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// Do Nothing... This api... Sometimes u just have to rest...
		}

		@Override
		public void onAnimationStart(Animation animation) {
			Log.d(TAG, "onAnimationStart view = " + mAnimatedView);
		}
	}
	
	/**
	 * Starts at once. The animation is its own listener, so its end triggers the callback with the
	 * extra parameter.
	 */
	public void animate(final View view, int animationTimeMs, AnimationFinishedListener animationFinishedListener, Object additionalCallbackParam) {
		Log.d(TAG, "animate. view = " + view);
		final ExpandAnimation expandAni = new ExpandAnimation(view, animationTimeMs, animationFinishedListener, additionalCallbackParam);
		expandAni.setAnimationListener(expandAni);
		view.startAnimation(expandAni);
	}
	
	public void animate(final View view, int animationTimeMs, AnimationFinishedListener animationFinishedListener) {
		this.animate(view, animationTimeMs, animationFinishedListener, null);
	}
	
	public void animate(final View view, int animationTimeMs) {
		this.animate(view, animationTimeMs, null, null);
	}
	
	public void addToAnimateList(final View view, int animationTimeMs, AnimationFinishedListener animationFinishedListener, Object additionalCallbackParam) {
		Log.d(TAG, "animate. view = " + view);
		final ExpandAnimation expandAni = new ExpandAnimation(view, animationTimeMs, animationFinishedListener, additionalCallbackParam);
		expandAni.setAnimationListener(expandAni);

	}
	
	public void addToAnimateList(final View view, int animationTimeMs, AnimationFinishedListener animationFinishedListener) {
		this.addToAnimateList(view, animationTimeMs, animationFinishedListener, null);
	}
	
	public void addToAnimateList(final View view, int animationTimeMs) {
		this.addToAnimateList(view, animationTimeMs, null, null);
	}
	
	public void animate() {
		for (AnimationObject ao : _animationObjects) {
			Log.d(TAG, "About to animate view = " + ao._view);
			ao._view.startAnimation(ao._expandAni);
		}
	}
	
	/**
	 * Measures unconstrained to get the natural height, then uses that as the hidden offset.
	 * Example: a measured height of 80 gives a bottom margin of -80 when closed.
	 */
	public static void initialiseView(View view, int visibilityStatus) {
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		initialiseView(view, view.getMeasuredHeight(), visibilityStatus);
	}

	/**
	 * Init the view just added or removed and update the bottom margin according to the status
	 * @param view
	 * @param height
	 * @param visibilityStatus
	 */
	public static void initialiseView(View view, int height, int visibilityStatus) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        if (visibilityStatus == VISIBILITY_STATUS_CLOSED) {
                ((LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin = -height;
        } else {
                ((LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin = 0;
        }
	}
}
