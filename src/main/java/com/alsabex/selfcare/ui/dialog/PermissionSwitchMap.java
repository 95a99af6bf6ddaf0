/*
 * Declares an empty final class with no fields or methods.
 */
package com.alsabex.selfcare.ui.dialog;

public final class PermissionSwitchMap {
}
