/*
 * Shows a tab as an optional icon image followed by a centered text label, styled from the current
 * theme's action bar tab attributes. The constructor chain defaults to actionBarTabStyle, builds
 * both children once and keeps them in fields. setIcon shows or hides the image, and setText
 * updates the label and its left drawable. The resource-id overloads resolve their ids through the
 * view's context before delegating.
 */
package com.veltanix.android.xtrans.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabView extends LinearLayout {
  private TextView mTextView;
  private ImageView mImageView;

  public TabView(Context context) {
    this(context, null);
  }

  public TabView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.actionBarTabStyle);
  }

  public TabView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedValue outValue = new TypedValue();
    // The text appearance is looked up from the theme's actionBarTabTextStyle attribute with
    // references resolved, and outValue.data is then passed to setTextAppearance as the style.
    context.getTheme().resolveAttribute(android.R.attr.actionBarTabTextStyle, outValue, true);
    int textAppearance = outValue.data;

    // Converts 0 dip to pixels, which is always 0, so a compound drawable sits directly against
    // the text.
    int paddingPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());

    mImageView = new ImageView(context);
    mImageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    mTextView = new TextView(context);
    mTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    mTextView.setGravity(Gravity.CENTER);
    mTextView.setCompoundDrawablePadding(paddingPx);
    mTextView.setTextAppearance(context, textAppearance);

    addView(mImageView);
    addView(mTextView);

    // The tab asks its parent for full width and height.
    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public void setIcon(int id) {
    Drawable drawable = getContext().getResources().getDrawable(id);
    setIcon(drawable);
  }

  public void setIcon(Drawable drawable) {
    // A null drawable hides the image with GONE, so it takes no space and the text gets the whole
    // tab; a non-null drawable makes the image visible again.
    if (drawable != null) {
      mImageView.setVisibility(View.VISIBLE);
      mImageView.setImageDrawable(drawable);
    } else {
      mImageView.setVisibility(View.GONE);
    }
  }

  public void setText(int resId, int leftDrawableId) {
    setText(getContext().getString(resId), leftDrawableId);
  }

  /**
   * leftDrawableId is a drawable resource drawn left of the text. Passing 0 removes any existing
   * left drawable.
   */
  public void setText(CharSequence text, int leftDrawableId) {
    mTextView.setText(text);
    mTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawableId, 0, 0, 0);
  }
}
