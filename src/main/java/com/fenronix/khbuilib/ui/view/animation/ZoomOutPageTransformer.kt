package com.fenronix.khbuilib.ui.view.animation

import android.view.View

import androidx.viewpager.widget.ViewPager

class ZoomOutPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        val pageHeight = view.height
        if (position < -1) { // [-Infinity,-1)
            view.alpha = 0f
        } else if (position <= 1) {
            // Modify the default slide transition to shrink the page as well
            val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // At position ±0.5 the scale is max(0.85, 0.5) = 0.85, so the page never shrinks below
            // 85% of its size.
            val vertMargin = pageHeight * (1 - scaleFactor) / 2;

            val horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Shifts the shrunken page back toward the centre so neighbouring pages close the gap
            // left by scaling; the sign flips with the side the page is on.
            if (position < 0) {
                view.translationX = horzMargin - vertMargin / 2;
            } else {
                view.translationX = -horzMargin + vertMargin / 2;
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.scaleX = scaleFactor;
            view.scaleY = scaleFactor;

            // Fade the page relative to its size.
            view.alpha = (MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else { // (1,+Infinity]
            view.alpha = 0f
        }
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.1f
    }
}
