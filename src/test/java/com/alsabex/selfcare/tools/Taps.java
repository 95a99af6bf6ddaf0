package com.alsabex.selfcare.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.widget.PasscodeInputView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Taps and types as a user would, into what shows only: a view must be shown, with a visible area
 * inside the window (it is scrolled into view first, as a user scrolls), and a control must show a
 * text or an image, be enabled and have its words readable on its background. Anything else fails
 * the test with the view's id. A dialog on top is searched first.
 */
public final class Taps {

    private Taps() {
    }

    /** The first text view whose text starts with the given text, in the dialog shown last first, or null. */
    public static TextView find(ScreenWalker walker, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        return found != null ? found : find(walker.current().getWindow().getDecorView(), text);
    }

    /** The first shown text view under the view whose text starts with the given text, or null. */
    public static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text, then lets the app run for a second. */
    public static void tap(ScreenWalker walker, String text) {
        View view = find(walker, text);
        view = view != null ? view : scrollTo(walker, text(text), 30);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + walker.fragments() + ": " + walker.texts());
        }
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)
                && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(walker, view);
    }

    /** Waits for the text, scrolling the screen's lists to it as a user would, then taps it. */
    public static void tapWhenShown(ScreenWalker walker, String text) {
        scrollTo(walker, text);
        tap(walker, text);
    }

    /** Scrolls the screen's lists until a text starting so shows whole; returns it. See {@link #scrollTo(ScreenWalker, Predicate)}. */
    public static TextView scrollTo(ScreenWalker walker, String text) {
        return (TextView) scrollTo(walker, text(text));
    }

    /** Scrolls the screen's lists until the view with the id shows whole; returns it. */
    public static View scrollTo(ScreenWalker walker, int id) {
        return scrollTo(walker, v -> v.getId() == id);
    }

    /**
     * Scrolls the lists of the screen (the dialog shown last first, then the current activity) a third
     * of their height at a time, down then back up as a user looks, while the screen loads, until
     * a shown view passes the test; returns it, scrolled whole into the window. Fails after 40 seconds.
     */
    public static View scrollTo(ScreenWalker walker, Predicate<View> test) {
        View found = scrollTo(walker, test, Integer.MAX_VALUE);
        if (found == null) {
            throw new AssertionError("not found on " + walker.fragments() + ": " + walker.texts());
        }
        return shown(walker, found);
    }

    private static View scrollTo(ScreenWalker walker, Predicate<View> test, int steps) {
        int[] left = {steps};
        Map<AbsListView, Integer> directions = new HashMap<>();
        Session.waitFor(walker, () -> {
            View found = first(walker, test);
            if (found != null) {
                // A user scrolls on until it shows whole; the list may bind its rows anew on the way.
                found.requestRectangleOnScreen(new Rect(0, 0, found.getWidth(), found.getHeight()), true);
                walker.runFor(Duration.ofMillis(300));
                if (first(walker, test) != null) {
                    return true;
                }
            }
            if (left[0]-- <= 0) {
                return true;
            }
            List<AbsListView> lists = new ArrayList<>();
            screens(walker).forEach(screen -> lists(screen, lists));
            for (AbsListView list : lists) {
                int direction = directions.getOrDefault(list, 1);
                directions.put(list, direction = list.canScrollList(direction) ? direction : -direction);
                list.scrollListBy(direction * list.getHeight() / 3);
            }
            return false;
        });
        return first(walker, test);
    }

    private static Predicate<View> text(String text) {
        return v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text);
    }

    /** The windows a user may see: the dialog shown last, if any, then the current activity's. */
    private static List<View> screens(ScreenWalker walker) {
        List<View> screens = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screens.add(dialog.getWindow().getDecorView());
        }
        screens.add(walker.current().getWindow().getDecorView());
        return screens;
    }

    /** The first shown view that passes the test, in the dialog shown last first, or null. */
    private static View first(ScreenWalker walker, Predicate<View> test) {
        return screens(walker).stream().map(screen -> first(screen, test)).filter(v -> v != null).findFirst().orElse(null);
    }

    private static List<AbsListView> lists(View view, List<AbsListView> found) {
        if (view instanceof AbsListView && view.isShown()) {
            found.add((AbsListView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            lists(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Touches the view's place on its window as a finger does (down, up), so the view on top there
     * takes the touch: a list row with a click listener of its own, or a switch's overlay, where a
     * click through the list would call the list's item listener instead.
     */
    public static void touch(ScreenWalker walker, View shown) {
        View view = usable(walker, shown);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        walker.runFor(Duration.ofSeconds(1));
    }

    /** Touches the text's place on its window; see {@link #touch(ScreenWalker, View)}. */
    public static void touch(ScreenWalker walker, String text) {
        touch(walker, find(walker, text));
    }

    /** Scrolls to the settings row with the title and taps its switch. */
    public static void toggle(ScreenWalker walker, String row) {
        View item = scrollTo(walker, row);
        while (item.findViewById(R.id.switch_setting) == null) {
            item = (View) item.getParent();
        }
        click(walker, item.findViewById(R.id.switch_setting));
    }

    /** Types the digits into the passcode boxes once they show, as a user would: the first into the first box, the others where the focus is. */
    public static void passcode(ScreenWalker walker, String digits) {
        Session.waitFor(walker, () -> first(walker, v -> v.getId() == R.id.passcode_input_view) != null);
        List<EditText> boxes = ((PasscodeInputView) byId(walker, R.id.passcode_input_view)).getEditTextItems();
        for (int i = 0; i < digits.length(); i++) {
            EditText box = i == 0 ? boxes.get(0) : boxes.stream().filter(View::isFocused).findFirst().orElse(null);
            if (box == null) {
                throw new AssertionError("no passcode box has the focus after \"" + digits.substring(0, i) + "\"");
            }
            type(walker, box, digits.substring(i, i + 1));
        }
    }

    /** Taps the view with the id in the dialog shown last, else on the current screen. */
    public static void click(ScreenWalker walker, int id) {
        click(walker, byId(walker, id));
    }

    /** Taps the view (a row of a list through its list), then lets the app run for a second. */
    public static void click(ScreenWalker walker, View view) {
        usable(walker, view);
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        walker.runFor(Duration.ofSeconds(1));
    }

    /** Taps the navigation button (menu or up) of the toolbar on the current screen. */
    public static void openMenu(ScreenWalker walker) {
        click(walker, first(walker.current().getWindow().getDecorView(), v -> v.getParent() instanceof Toolbar
                && v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && ((ImageView) v).getDrawable() == ((Toolbar) v.getParent()).getNavigationIcon()));
    }

    /** Taps the item with the menu id in the action bar or toolbar of the current screen. */
    public static void action(ScreenWalker walker, int itemId) {
        click(walker, first(walker.current().getWindow().getDecorView(), v -> v instanceof ActionMenuItemView
                && ((ActionMenuItemView) v).getItemData().getItemId() == itemId));
    }

    /** The titles of the bars the current screen shows (the action bar and page toolbars), top first. */
    public static List<String> bars(ScreenWalker walker) {
        List<String> titles = new ArrayList<>();
        // first() visits every shown view; the test notes each toolbar's title and matches none.
        first(walker.current().getWindow().getDecorView(), v -> v instanceof Toolbar && !titles.add(String.valueOf(((Toolbar) v).getTitle())));
        return titles;
    }

    private static View first(View view, Predicate<View> test) {
        if (view.isShown() && test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the list to the row at the position as a user would, and taps it. */
    public static void row(ScreenWalker walker, AdapterView<?> list, int position) {
        shown(walker, list);
        list.setSelection(position);
        walker.runFor(Duration.ofMillis(300));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("row " + position + " of " + name(list) + " does not show");
        }
        click(walker, row);
    }

    /** Presses the keyboard's action key (search, done) in the shown field, as a user would. */
    public static void keyboardAction(ScreenWalker walker, EditText field, int action) {
        usable(walker, field).onEditorAction(action);
        walker.runFor(Duration.ofSeconds(1));
    }

    /** Types the text into the field with the id, as a user would. */
    public static void type(ScreenWalker walker, int id, String text) {
        type(walker, (EditText) byId(walker, id), text);
    }

    /** Types the text into the field, as a user would. */
    public static void type(ScreenWalker walker, EditText field, String text) {
        usable(walker, field);
        field.requestFocus();
        field.setText(text);
        walker.runFor(Duration.ofMillis(200));
    }

    /**
     * Returns the view once a user can see it: shown, scrolled into the window, with a visible
     * area, and, for a control, a text or an image of its own or of a child. Fails otherwise.
     */
    public static <T extends View> T shown(ScreenWalker walker, T view) {
        if (view == null) {
            throw new AssertionError("the view is not on " + walker.fragments() + ": " + walker.texts());
        }
        if (!view.isShown()) {
            throw new AssertionError(name(view) + " is not shown");
        }
        if (!inWindow(view)) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            walker.runFor(Duration.ofMillis(300));
        }
        if (!inWindow(view)) {
            throw new AssertionError(name(view) + " has no visible area in the window");
        }
        if ((view.isClickable() || view.getParent() instanceof AdapterView) && !(view instanceof EditText)
                && !hasFace(view)) {
            throw new AssertionError(name(view) + " shows no text or image");
        }
        return view;
    }

    /**
     * Returns the control once a user can take it: shown (see {@link #shown}), enabled, and with
     * its words readable, none drawn in the solid colour of the background behind it. Fails otherwise.
     */
    private static <T extends View> T usable(ScreenWalker walker, T view) {
        shown(walker, view);
        if (!view.isEnabled()) {
            throw new AssertionError(name(view) + " is disabled");
        }
        TextView unreadable = unreadable(view, view);
        if (unreadable != null) {
            throw new AssertionError(name(view) + ": \"" + unreadable.getText() + "\" is drawn in its background's colour");
        }
        return view;
    }

    /** A shown text under the control drawn in the solid colour of the nearest background behind it in the control, or null. */
    private static TextView unreadable(View control, View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            View behind = view;
            while (behind.getBackground() == null && behind != control) {
                behind = (View) behind.getParent();
            }
            Drawable background = behind.getBackground() == null ? null : behind.getBackground().getCurrent();
            if (Integer.valueOf(((TextView) view).getCurrentTextColor()).equals(solid(background))) {
                return (TextView) view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = unreadable(control, ((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The one colour the drawable fills with, or null. */
    private static Integer solid(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        }
        if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColor() != null) {
            return ((GradientDrawable) drawable).getColor().getColorForState(drawable.getState(), 0);
        }
        return null;
    }

    private static View byId(ScreenWalker walker, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        Activity current = walker.current();
        view = view != null ? view : current.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + current.getResources().getResourceEntryName(id) + " on "
                    + walker.fragments() + ": " + walker.texts());
        }
        return view;
    }

    private static boolean inWindow(View view) {
        Rect visible = new Rect();
        View root = view.getRootView();
        return view.getGlobalVisibleRect(visible) && !visible.isEmpty()
                && visible.intersect(0, 0, root.getWidth(), root.getHeight());
    }

    private static boolean hasFace(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            return true;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || !(view instanceof ViewGroup) && !(view instanceof TextView) && view.getBackground() != null) {
            return true;
        }
        if (view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null
                || view instanceof SwitchCompat && ((SwitchCompat) view).getThumbDrawable() != null
                || view instanceof Switch && ((Switch) view).getThumbDrawable() != null) {
            return true;
        }
        if (view instanceof TextView) {
            for (Drawable d : ((TextView) view).getCompoundDrawables()) {
                if (d != null) {
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasFace(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return view.getClass().getSimpleName() + " " + view.getId();
        }
    }
}
