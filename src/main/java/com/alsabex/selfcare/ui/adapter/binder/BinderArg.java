package com.alsabex.selfcare.ui.adapter.binder;

/**
 * What a binder's row is set up with (listeners and the like), shared by all rows of one list.
 */
public class BinderArg {
}
