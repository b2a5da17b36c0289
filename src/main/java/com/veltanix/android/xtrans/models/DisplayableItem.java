/*
 * Empty marker interface: it declares no methods, so implementers gain only a shared type.
 */
package com.veltanix.android.xtrans.models;

public interface DisplayableItem {
}
