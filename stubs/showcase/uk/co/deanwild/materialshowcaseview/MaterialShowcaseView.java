// Stand-in for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview): a dimmed
// overlay over the activity that rings the target view and shows a text and a dismiss text.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private final TextView mContentTextView;
    private final TextView mDismissTextView;
    private final LinearLayout mContentBox;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View mTarget;
    private boolean mDismissOnTouch;
    private int mDelay;
    private String mSingleUseId;

    MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(0xDD000000);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(6);
        mRingPaint.setColor(Color.WHITE);

        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        mContentBox = new LinearLayout(context);
        mContentBox.setOrientation(LinearLayout.VERTICAL);
        mContentBox.setPadding(padding, padding, padding, padding);
        mContentTextView = new TextView(context);
        mContentTextView.setTextColor(Color.WHITE);
        mContentTextView.setTextSize(16);
        mDismissTextView = new TextView(context);
        mDismissTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mDismissTextView.setTextSize(16);
        mDismissTextView.setPadding(0, padding / 2, 0, 0);
        mDismissTextView.setOnClickListener(v -> hide());
        mContentBox.addView(mContentTextView);
        mContentBox.addView(mDismissTextView);
        addView(mContentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Touches never reach the screen below; with dismiss-on-touch any touch closes the overlay. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The text goes in the half of the screen that the target is not in.
        int[] target = targetCenter();
        ((LayoutParams) mContentBox.getLayoutParams()).gravity =
                target != null && target[1] < (bottom - top) / 2 ? Gravity.BOTTOM : Gravity.TOP;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] target = targetCenter();
        // Only a white ring around the target is drawn over the dimmed background in this stub,
        // unlike the library, which clears a see-through circle at the target.
        if (target != null) {
            float radius = Math.max(mTarget.getWidth(), mTarget.getHeight()) / 2f + 12;
            canvas.drawCircle(target[0], target[1], radius, mRingPaint);
        }
    }

    /** The target's centre in this view's coordinates, or null without a target. */
    private int[] targetCenter() {
        if (mTarget == null) {
            return null;
        }
        int[] own = new int[2];
        int[] target = new int[2];
        getLocationInWindow(own);
        mTarget.getLocationInWindow(target);
        return new int[] {target[0] - own[0] + mTarget.getWidth() / 2, target[1] - own[1] + mTarget.getHeight() / 2};
    }

    private void show(final Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (mSingleUseId != null) {
                SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                if (prefs.getBoolean("status_" + mSingleUseId, false)) {
                    return;
                }
                prefs.edit().putBoolean("status_" + mSingleUseId, true).apply();
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }, mDelay);
    }

    /**
     * The overlay is removed at once in this stub, with none of the fade-out animation the library
     * plays before removing it.
     */
    private void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static class Builder {

        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.mTarget = target;
            return this;
        }

        public Builder setDismissTextColor(int textColour) {
            showcaseView.mDismissTextView.setTextColor(textColour);
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            showcaseView.mDismissTextView.setText(dismissText);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.mContentTextView.setText(text);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.mDismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setDelay(int delayInMillis) {
            showcaseView.mDelay = delayInMillis;
            return this;
        }

        /** The overlay is shown once for this id, ever. */
        public Builder singleUse(String showcaseID) {
            showcaseView.mSingleUseId = showcaseID;
            return this;
        }

        /** Shows the overlay after the delay. */
        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
