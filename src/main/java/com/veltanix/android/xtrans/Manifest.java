/*
 * Exposes the app's custom C2D_MESSAGE permission name as a constant for code.
 */
package com.veltanix.android.xtrans;

/**
 * Wrapper class for AndroidManifest.xml
 */
public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE = "com.veltanix.android.xtrans.permission.C2D_MESSAGE";
  }
}
