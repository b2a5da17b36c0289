/*
 * Holds one text line for the changelog list; each subclass marks which kind of row shows it.
 */
package com.veltanix.android.xtrans.feature.setting.changelog;

import com.veltanix.android.xtrans.models.DisplayableItem;

public class Changelog implements DisplayableItem {

  private String text;

  public Changelog(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
