// Stand-in for the MarkView library (tr.xip.markview): a ring that fills by mark / max, with the
// mark in its centre. The layout sets mv_mark and mv_max (res-auto namespace); they are read by
// name because the committed tr/xip/markview/R.java ids do not match the linked resources.
package tr.xip.markview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MarkView extends View {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private int mMark;
    private final int mMax;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMax = attrs.getAttributeIntValue(RES_AUTO, "mv_max", 100);
        mMark = attrs.getAttributeIntValue(RES_AUTO, "mv_mark", 0);
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(4 * density);
        mRingPaint.setColor(Color.LTGRAY);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(4 * density);
        mStrokePaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(18 * density);
        mTextPaint.setColor(Color.DKGRAY);
    }

    public int getMark() {
        return mMark;
    }

    public void setMark(int mark) {
        mMark = mark;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mRingPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        mOval.set(inset, inset, size - inset, size - inset);
        canvas.drawOval(mOval, mRingPaint);
        if (mMax > 0) {
            canvas.drawArc(mOval, -90, 360f * Math.max(0, Math.min(mMark, mMax)) / mMax, false, mStrokePaint);
        }
        canvas.drawText(String.valueOf(mMark), size / 2,
                size / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
