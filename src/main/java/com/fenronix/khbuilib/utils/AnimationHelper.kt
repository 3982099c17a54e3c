/*
 * Builds a pulse animation that scales a target up to 1.3 times its size and back on both axes at
 * once, returning an unstarted AnimatorSet that the caller must start.
 */
package com.fenronix.khbuilib.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.animation.CycleInterpolator
import android.view.animation.DecelerateInterpolator

object AnimationHelper {
    /**
     * The target needs scaleX and scaleY properties, as a View has, and both axes use the same
     * duration.
     */
    fun translate(animationDuration: Long, target: Any): AnimatorSet {
        val set = AnimatorSet()
        // Fifteen keyframes rise in steps of 0.05 to a peak of 1.3 at the middle value, then fall
        // back to 1, so the target ends at its normal size.
        val oa1: ObjectAnimator = ObjectAnimator.ofFloat(
            target,
            "scaleX",
            1f,
            1.05f,
            1.1f,
            1.15f,
            1.2f,
            1.25f,
            1.3f,
            1.25f,
            1.2f,
            1.15f,
            1.1f,
            1.05f,
            1f
        )
        oa1.duration = animationDuration
        val oa2: ObjectAnimator = ObjectAnimator.ofFloat(
            target,
            "scaleY",
            1f,
            1.05f,
            1.1f,
            1.15f,
            1.2f,
            1.25f,
            1.3f,
            1.25f,
            1.2f,
            1.15f,
            1.1f,
            1.05f,
            1f
        )
        oa2.duration = animationDuration
        // The set passes its interpolator to both child animators, so progress slows toward the
        // end of the duration.
        set.interpolator = DecelerateInterpolator()
        CycleInterpolator(1000f)
        set.playTogether(oa1, oa2)
        return set
    }
}
