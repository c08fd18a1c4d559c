/*
 * Static helpers that set the enter and exit animation pair for an activity transition through
 * overridePendingTransition. There are slide pairs for normal navigation, grow and return pairs
 * for the About screen, and a fade for the splash. Each pair takes effect only when called right
 * after startActivity or finish.
 */
package com.valtarix.fenrotra;

import android.app.Activity;

import com.valtarix.fenrotra.lib.R;

public class ActivityChange
{
    /////////// ANIMATIONS VARIABLES:
    public static void goToActivityAnimation(Activity act) 
    {
        act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
    
    public static void returnFromActivityAnimation(Activity act)
    {
        act.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    
    public static void goToAboutActivityAnimation(Activity act) 
    {
        act.overridePendingTransition(R.anim.grow_from_bottom, R.anim.no_animation);
    }
    
    public static void returnFromAboutActivityAnimation(Activity act)
    {
        act.overridePendingTransition(R.anim.no_animation, R.anim.return_to_bottom);
    }
    
    public static void splashFadeIn(Activity act)
    {
        act.overridePendingTransition(R.anim.splash_fade_in, R.anim.no_animation);
    }
}
