/*
 * Marks a changelog line to be rendered as a bold header row.
 */
package com.veltanix.android.xtrans.feature.setting.changelog;

public class ChangelogHeader extends Changelog {

  public ChangelogHeader(String text) {
    super(text);
  }
}
