package com.alsabex.selfcare.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.Predicate;

/**
 * Taps and types as a user would, into what shows only: a view must be shown, with a visible area
 * inside the window (it is scrolled into view first, as a user scrolls), and a control must show a
 * text or an image. Anything else fails the test with the view's id. A dialog on top is searched first.
 */
public final class Taps {

    private Taps() {
    }

    /** The first text view whose text starts with the given text, in the dialog shown last first, or null. */
    public static TextView find(ScreenWalker walker, String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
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
        view = view != null ? view : scrollTo(walker, walker.current().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + walker.fragments() + ": " + walker.texts());
        }
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)
                && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(walker, view);
    }

    /** Scrolls each shown list a screen at a time, as a user looks for a row; the text view found, or null. */
    private static TextView scrollTo(ScreenWalker walker, View view, String text) {
        if (view instanceof AdapterView && view.isShown()) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int p = 0; p < list.getCount(); p += Math.max(1, list.getChildCount() - 1)) {
                list.setSelection(p);
                walker.runFor(Duration.ofMillis(100));
                TextView found = find(list, text);
                if (found != null) {
                    return found;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = scrollTo(walker, ((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view with the id in the dialog shown last, else on the current screen. */
    public static void click(ScreenWalker walker, int id) {
        click(walker, byId(walker, id));
    }

    /** Taps the view (a row of a list through its list), then lets the app run for a second. */
    public static void click(ScreenWalker walker, View view) {
        shown(walker, view);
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

    /** Types the text into the field with the id, as a user would. */
    public static void type(ScreenWalker walker, int id, String text) {
        type(walker, (EditText) byId(walker, id), text);
    }

    /** Types the text into the field, as a user would. */
    public static void type(ScreenWalker walker, EditText field, String text) {
        shown(walker, field);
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

    private static View byId(ScreenWalker walker, int id) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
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
        if (view instanceof android.widget.CompoundButton
                && ((android.widget.CompoundButton) view).getButtonDrawable() != null
                || view instanceof android.support.v7.widget.SwitchCompat
                && ((android.support.v7.widget.SwitchCompat) view).getThumbDrawable() != null
                || view instanceof android.widget.Switch && ((android.widget.Switch) view).getThumbDrawable() != null) {
            return true;
        }
        if (view instanceof TextView) {
            for (android.graphics.drawable.Drawable d : ((TextView) view).getCompoundDrawables()) {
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
        } catch (android.content.res.Resources.NotFoundException e) {
            return view.getClass().getSimpleName() + " " + view.getId();
        }
    }
}
