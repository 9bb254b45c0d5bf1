/*
 * The two permission states that showStatusDialog and sendPermissionEmail handle.
 */
package com.briritro.carbon.android.permission;

public enum PermissionStatus {
	PermissionDenied,
	PermissionPending
}
