/*
 * Holds what DeeplinkNavigator.dispatch needs to reach one destination: the tag used to find an
 * existing fragment, screen ids to open in order, and arguments for the last one. It also holds
 * whether to open only the last screen when the fragment exists, and the delay for that case.
 */
package com.alsabex.selfcare.ui.deeplink;

import android.os.Bundle;

public final class DeeplinkTarget {


    public String fragmentTag;
    public Bundle args;
    public int[] screenIds;
    public boolean addToBackStack;
    public int delayMillis;

    public DeeplinkTarget(String tag, int... screenIds) {
        this(tag, null, 0, false, screenIds);
    }

    public DeeplinkTarget(String tag, Bundle args, int... screenIds) {
        this(tag, args, 0, false, screenIds);
    }

    /**
     * The byte and char parameters only pick an overload: byte gives addToBackStack with delay 0,
     * char gives it with delay 1000.
     */
    public DeeplinkTarget(String tag, int[] screenIds, byte b) {
        this(tag, null, 0, true, screenIds);
    }

    public DeeplinkTarget(String tag, int[] screenIds, char c) {
        this(tag, null, 1000, true, screenIds);
    }

    public DeeplinkTarget(String tag, Bundle args, boolean addToBackStack, int... screenIds) {
        this(tag, args, 0, addToBackStack, screenIds);
    }

    private DeeplinkTarget(String fragmentTag, Bundle args, int delayMillis, boolean addToBackStack, int... screenIds) {
        this.fragmentTag = fragmentTag;
        this.args = args;
        this.addToBackStack = addToBackStack;
        this.screenIds = screenIds;
        this.delayMillis = delayMillis;
    }
}
