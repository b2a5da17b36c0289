/*
 * Interpolates between two Positions for a property animation. For each scalar and each array
 * element it computes start + (end - start) * fraction, then returns a new Positions built from
 * the results. Arrays are sized from the start value, so the end arrays must be at least as long.
 */
package com.veltanix.android.xtrans.widgets;

import android.animation.TypeEvaluator;

public class PositionTypeEvaluator implements TypeEvaluator<Positions> {

    @Override
    public Positions evaluate(float fraction, Positions startValue, Positions endValue) {

        // Linear blend: start 100, end 200 and fraction 0.25 give 125, and fractions outside 0 to
        // 1 extrapolate past the ends.
        float focusY = startValue.getFocusY() + (endValue.getFocusY() - startValue.getFocusY()) * fraction;

        float[] slideToTop = new float[startValue.getSlideToTop().length];
        float[] startSlideToTop = startValue.getSlideToTop();
        float[] endSlideToTop = endValue.getSlideToTop();
        for (int i = 0; i < slideToTop.length; i++) {
            slideToTop[i] = startSlideToTop[i] + (endSlideToTop[i] - startSlideToTop[i]) * fraction;
        }

        float stickToY = startValue.getStickToY() + (endValue.getStickToY() - startValue.getStickToY()) * fraction;

        float[] nextY = new float[startValue.getNextContainersY().length];
        float[] startNextY = startValue.getNextContainersY();
        float[] endNextY = endValue.getNextContainersY();
        for (int i = 0; i < nextY.length; i++) {
            nextY[i] = startNextY[i] + (endNextY[i] - startNextY[i]) * fraction;
        }

        float nextAlpha =
                startValue.getNextContainersAlpha() + (endValue.getNextContainersAlpha() - startValue.getNextContainersAlpha()) * fraction;

        float editY = startValue.getEditY() + (endValue.getEditY() - startValue.getEditY()) * fraction;

        float editAlpha = startValue.getEditAlpha() + (endValue.getEditAlpha() - startValue.getEditAlpha()) * fraction;

        // Argument order follows the Positions constructor, which differs from the order in which
        // the values are computed above.
        return new Positions(focusY, nextY, nextAlpha, stickToY, editY, editAlpha, slideToTop);
    }
}
