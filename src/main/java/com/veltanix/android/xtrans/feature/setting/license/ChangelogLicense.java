/*
 * Marks a changelog line to be shown as a license row.
 */
package com.veltanix.android.xtrans.feature.setting.license;

import com.veltanix.android.xtrans.feature.setting.changelog.Changelog;

public class ChangelogLicense extends Changelog {

  public ChangelogLicense(String text) {
    super(text);
  }
}
