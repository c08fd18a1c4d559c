package com.valtarix.fenrotra.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Opens and closes a container by animating its height (not android.view.animation.AnimationUtils).
 * ExpandAnimation animates a bottom margin instead; these helpers set the height itself, so the
 * views below the container move with it.
 */
public class AnimationUtils {

    /**
     * The animation running on each view, so a new one can stop it and start from the height
     * reached so far (a box checked and unchecked quickly).
     */
    private static final Map<View, ValueAnimator> _running = new WeakHashMap<View, ValueAnimator>();

    private AnimationUtils() {
    }

    /**
     * Makes the view visible and grows its height from its current height (0 when it was
     * hidden) to targetHeight pixels in durationMs milliseconds.
     */
    public static void expand(final View v, int durationMs, int targetHeight) {
        int startHeight = (v.getVisibility() == View.VISIBLE) ? currentHeight(v) : 0;
        setHeight(v, startHeight);
        v.setVisibility(View.VISIBLE);
        animateHeight(v, durationMs, startHeight, targetHeight);
    }

    /**
     * Shrinks the view's height from its current height to targetHeight pixels in durationMs
     * milliseconds. At 0 the view is hidden (GONE) once the animation ends.
     */
    public static void collapse(final View v, int durationMs, int targetHeight) {
        int startHeight = (v.getVisibility() == View.VISIBLE) ? currentHeight(v) : 0;
        animateHeight(v, durationMs, startHeight, targetHeight);
    }

    private static void animateHeight(final View v, int durationMs, int from, final int to) {
        ValueAnimator previous = _running.remove(v);
        if (previous != null) {
            previous.cancel();
        }

        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(Math.max(0, durationMs));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(v, (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean _cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                _cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (_cancelled) {
                    return;
                }
                _running.remove(v);
                setHeight(v, to);
                if (to == 0) {
                    v.setVisibility(View.GONE);
                }
            }
        });
        _running.put(v, animator);
        animator.start();
    }

    private static int currentHeight(View v) {
        if (v.getHeight() > 0) {
            return v.getHeight();
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return (lp != null && lp.height > 0) ? lp.height : 0;
    }

    private static void setHeight(View v, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.height = height;
        v.setLayoutParams(lp);
    }
}
