/*
 * Starts an endless fading blink on an image view.
 */
package com.milarel.kmcarcamcorder;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class AnimationUtil {
    public static void setAnimationRecording(ImageView img) {
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(2000);
        alpha.setStartOffset(20);
        // With REVERSE and INFINITE, the image fades in over 2 s, then out over 2 s, and repeats
        // until the animation is cleared.
        alpha.setRepeatMode(Animation.REVERSE);
        alpha.setRepeatCount(Animation.INFINITE);
        img.startAnimation(alpha);
    }
}
