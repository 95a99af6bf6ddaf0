/*
 * Provides static view helpers: unit conversions against display metrics, small styled text spans,
 * soft-keyboard control, sizing a ListView to its rows, screen-size lookups and an ancestry check.
 * holdSyncGate closes SyncGate and posts its release to the main thread through the shared handler
 * and runnable.
 */
package com.alsabex.selfcare.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alsabex.discover.R;

import java.util.HashMap;
import java.util.Map;

public final class ViewUtils {
    private static final Map<String, Integer> VALUE_CACHE = new HashMap<>();
    /**
     * Bound to the main looper, so the delayed release runs on the UI thread whichever thread
     * schedules it.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Runnable RELEASE_SYNC = new Runnable() {
        @Override
        public final void run() {
            SyncGate.release();
        }
    };

    public static int dpToPx(Context context, float f) {
        if (context == null) {
            return 0;
        }
        // Unit 1 is dip: 6 dp at density 2.0 gives 12, and the cast drops any fraction.
        return (int) TypedValue.applyDimension(1, f, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(Context context, float f) {
        // Unit 2 is sp, which also scales with the user's font size; unlike dpToPx it needs a
        // non-null context.
        return (int) TypedValue.applyDimension(2, f, context.getResources().getDisplayMetrics());
    }

    public static float pxToSp(Context context, float f) {
        return f / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static Spannable createRedSuperscript(Context context, String str, int start, int end) {
        Spannable spannableString = new SpannableString(str);
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so the span doesn't grow when text is inserted at
        // its edges. start and end must lie within str, or setSpan throws.
        spannableString.setSpan(new SuperscriptSpan(), start, end, 33);
        spannableString.setSpan(new AbsoluteSizeSpan(spToPx(context, 11.0f)), start, end, 33);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), start, end, 33);
        return spannableString;
    }

    public static SpannableString createSmallText(Context context, String str, int start, int end) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new AbsoluteSizeSpan(spToPx(context, 9.0f)), start, end, 33);
        return spannableString;
    }

    // Closes the sync gate and schedules its release after the given delay.
    public static void holdSyncGate(long delayMillis) {
        // Only the caller that closes the gate schedules a release, and removing first leaves a
        // single pending release. If the gate is already closed, nothing is posted.
        if (SyncGate.acquire()) {
            MAIN_HANDLER.removeCallbacks(RELEASE_SYNC);
            MAIN_HANDLER.postDelayed(RELEASE_SYNC, delayMillis);
        }
    }

    public static void hideKeyboard(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // The keyboard is requested only if the view takes focus.
        if (view.requestFocus()) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void fitListViewHeight(ListView listView) {
        // Adds 6 dp above and below the rows.
        resizeListView(listView, 6.0f, 6.0f);
    }

    public static void fitListViewHeightNoPadding(ListView listView) {
        resizeListView(listView, 0.0f, 0.0f);
    }

    // Sets the list height to the sum of its rows (at most 50), dividers and extra padding in dp.
    private static void resizeListView(ListView listView, float topPaddingDp, float bottomPaddingDp) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (count > 50) {
            count = 50;
        }
        // Integer.MIN_VALUE is the AT_MOST mode, which caps each row at the screen width; the
        // height spec 0 is UNSPECIFIED, so rows take their natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Resources.getSystem().getDisplayMetrics().widthPixels, Integer.MIN_VALUE);
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            // A null convert view makes the adapter build a fresh row, used only for measuring.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, 0);
            totalHeight += item.getMeasuredHeight();
        }
        int height = totalHeight + dpToPx(listView.getContext(), topPaddingDp) + dpToPx(listView.getContext(), bottomPaddingDp);
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        int dividerHeight = listView.getDividerHeight();
        // Dividers sit between rows, so there is one fewer divider than rows. Example: three
        // 100-pixel rows, 2-pixel dividers and 6 dp at density 2 give 300 + 12 + 12 + 4 = 328.
        count--;
        layoutParams.height = height + dividerHeight * count;
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the default display's metrics, in pixels.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * A view counts as its own descendant. The walk stops with false at a null view or when a
     * parent isn't a View, as at the window root.
     */
    public static boolean isDescendantOf(View view, View ancestor) {
        View current = view;
        while (current != null) {
            if (current == ancestor) {
                return true;
            }
            if (!(current.getParent() instanceof View)) {
                return false;
            }
            current = (View) current.getParent();
        }
        return false;
    }
}
