package com.veltanix.android.xtrans.widgets;

/**
 * One frame of the edit-panel animation: the translationY of the focused group, of the views
 * below it (with their alpha), of the spacer under it, of the edit panel (with its alpha) and of
 * the views above it.
 */
public class Positions {

    private float focusY;
    private float[] nextContainersY;
    private float nextContainersAlpha;
    private float stickToY;
    private float editY;
    private float editAlpha;
    private float[] slideToTop;

    public Positions(float focusY, float[] nextContainersY, float nextContainersAlpha, float stickToY,
                     float editY, float editAlpha, float[] slideToTop) {
        this.focusY = focusY;
        this.nextContainersY = nextContainersY;
        this.nextContainersAlpha = nextContainersAlpha;
        this.stickToY = stickToY;
        this.editY = editY;
        this.editAlpha = editAlpha;
        this.slideToTop = slideToTop;
    }

    public float getFocusY() {
        return focusY;
    }

    public float[] getNextContainersY() {
        return nextContainersY;
    }

    public float getNextContainersAlpha() {
        return nextContainersAlpha;
    }

    public float getStickToY() {
        return stickToY;
    }

    public float getEditY() {
        return editY;
    }

    public float getEditAlpha() {
        return editAlpha;
    }

    public float[] getSlideToTop() {
        return slideToTop;
    }
}
