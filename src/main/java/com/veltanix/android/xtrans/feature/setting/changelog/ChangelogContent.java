/*
 * Marks a changelog line to be rendered as a content row.
 */
package com.veltanix.android.xtrans.feature.setting.changelog;

public class ChangelogContent extends Changelog {

  public ChangelogContent(String text) {
    super(text);
  }
}
