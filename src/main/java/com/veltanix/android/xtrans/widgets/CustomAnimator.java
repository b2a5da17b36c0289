package com.veltanix.android.xtrans.widgets;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.List;

/**
 * Opens and closes an edit panel over a form of stacked groups. Opening moves the tapped group to
 * the top of the main container with its spacer under it, slides the groups above it out at the
 * top, moves the views below it down by half the screen while they fade out, and brings the edit
 * panel up from that half-height offset to its place while it fades in. Closing plays it back to
 * where the views rested.
 */
public class CustomAnimator extends ValueAnimator {

    private View mMainContainer, mFocusGroup, mStickTo, mEditModeContainer;
    private List<View> mNextContainers, mSlideToTop;
    private int mEditModeHalfHeight;
    private Positions mRest;

    public CustomAnimator() {
        setDuration(300);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply((Positions) animation.getAnimatedValue());
            }
        });
    }

    public void setEditModeHalfHeight(int editModeHalfHeight) {
        mEditModeHalfHeight = editModeHalfHeight;
    }

    /**
     * focusField is the tapped field inside focusGroup; the whole group moves with it.
     */
    public void setAnimatorViews(View mainContainer, View focusField, View focusGroup, List<View> nextContainers,
                                 View stickTo, View editModeContainer, List<View> slideToTop) {
        mMainContainer = mainContainer;
        mFocusGroup = focusGroup;
        mNextContainers = nextContainers;
        mStickTo = stickTo;
        mEditModeContainer = editModeContainer;
        mSlideToTop = slideToTop;
    }

    public void prepareAnimation() {
        Positions now = current();
        // At rest the edit panel waits half the height lower, transparent.
        mRest = new Positions(now.getFocusY(), now.getNextContainersY(), now.getNextContainersAlpha(),
                now.getStickToY(), mEditModeHalfHeight, 0F, now.getSlideToTop());
        // How far the group is below the top of the main container.
        int[] main = new int[2];
        int[] group = new int[2];
        mMainContainer.getLocationInWindow(main);
        mFocusGroup.getLocationInWindow(group);
        float shift = group[1] - main[1];

        float[] nextY = new float[mNextContainers.size()];
        for (int i = 0; i < nextY.length; i++) {
            nextY[i] = mRest.getNextContainersY()[i] + mEditModeHalfHeight;
        }
        float[] slideToTop = new float[mSlideToTop.size()];
        for (int i = 0; i < slideToTop.length; i++) {
            slideToTop[i] = mRest.getSlideToTop()[i] - shift;
        }
        Positions open = new Positions(mRest.getFocusY() - shift, nextY, 0F,
                mRest.getStickToY() - shift, 0F, 1F, slideToTop);
        setObjectValues(mRest, open);
        setEvaluator(new PositionTypeEvaluator());
    }

    public void prepareRevert() {
        Positions now = current();
        setObjectValues(now, mRest != null ? mRest : now);
        setEvaluator(new PositionTypeEvaluator());
    }

    private Positions current() {
        float[] nextY = new float[mNextContainers.size()];
        for (int i = 0; i < nextY.length; i++) {
            nextY[i] = mNextContainers.get(i).getTranslationY();
        }
        float[] slideToTop = new float[mSlideToTop.size()];
        for (int i = 0; i < slideToTop.length; i++) {
            slideToTop[i] = mSlideToTop.get(i).getTranslationY();
        }
        float nextAlpha = mNextContainers.isEmpty() ? 1F : mNextContainers.get(0).getAlpha();
        return new Positions(mFocusGroup.getTranslationY(), nextY, nextAlpha, mStickTo.getTranslationY(),
                mEditModeContainer.getTranslationY(), mEditModeContainer.getAlpha(), slideToTop);
    }

    private void apply(Positions p) {
        mFocusGroup.setTranslationY(p.getFocusY());
        for (int i = 0; i < mNextContainers.size(); i++) {
            mNextContainers.get(i).setTranslationY(p.getNextContainersY()[i]);
            mNextContainers.get(i).setAlpha(p.getNextContainersAlpha());
        }
        mStickTo.setTranslationY(p.getStickToY());
        mEditModeContainer.setTranslationY(p.getEditY());
        mEditModeContainer.setAlpha(p.getEditAlpha());
        for (int i = 0; i < mSlideToTop.size(); i++) {
            mSlideToTop.get(i).setTranslationY(p.getSlideToTop()[i]);
        }
    }
}
