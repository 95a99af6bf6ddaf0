package com.alsabex.selfcare.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Starts the app the way the launcher does, under Robolectric: the manifest's launcher activity,
 * then each activity it starts, while the main looper runs. Ends what the system ends: an activity
 * that has finished is paused, stopped and destroyed, and hands its result to the one below, which
 * comes back; the one a new activity covers is paused, and stopped unless the new one floats or is
 * translucent (a dialog), as the system leaves it visible then. Used by the start command and tests.
 */
public final class ScreenWalker {

    private Activity current;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final List<Intent> outside = new ArrayList<>();

    /** Launches the manifest's MAIN/LAUNCHER activity. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), name);
        return start(main);
    }

    /** Starts the activity that the intent names and runs the main looper once. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        return start(intent, -1);
    }

    private Activity start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null) {
                below.pause();
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> each : stack) {
                    each.get().finish();
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.push(controller);
            requestCodes.put(controller.get(), requestCode);
            current = controller.get();
            TypedArray window = current.getTheme().obtainStyledAttributes(
                    new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
            if (below != null && !window.getBoolean(0, false) && !window.getBoolean(1, false)) {
                below.stop();
                stopped.add(below);
            }
            window.recycle();
            shadowOf(Looper.getMainLooper()).idle();
            endFinished();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the main looper run for up to the given time; when the current activity starts another,
     * follows it (a system screen, such as the permission request, stays unopened). Returns the activity showing at the end.
     */
    public Activity runFor(Duration limit) {
        long steps = limit.toMillis() / 100;
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle(current.getWindow().getDecorView());
            ShadowActivity shadow = shadowOf(current);
            ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
            Intent next = shadow.getNextStartedActivity();
            int requestCode = -1;
            if (next != null && forResult != null && forResult.intent.filterEquals(next)) {
                requestCode = shadow.getNextStartedActivityForResult().requestCode;
            }
            if (next != null && next.getComponent() == null) {
                outside.add(next);
            } else if (next != null) {
                start(next, requestCode);
            }
            endFinished();
        }
        return current;
    }

    /** Runs what drawing runs (nothing draws here): scroll animations, such as a drawer opening, move on. */
    private static void settle(View view) {
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            settle(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Ends the finished activities: the resumed one hands its result to the one below, which resumes. */
    private void endFinished() {
        ActivityController<? extends Activity> resumed = stack.peek();
        Activity ended = null;
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (!controller.get().isFinishing()) {
                continue;
            }
            if (controller == resumed) {
                controller.pause().stop();
                ended = controller.get();
            }
            controller.destroy();
            stopped.remove(controller);
            it.remove();
        }
        if (ended != null && !stack.isEmpty()) {
            Integer requestCode = requestCodes.remove(ended);
            if (requestCode != null && requestCode >= 0) {
                shadowOf(stack.peek().get()).callOnActivityResult(requestCode, shadowOf(ended).getResultCode(),
                        shadowOf(ended).getResultIntent());
            }
            if (stopped.remove(stack.peek())) {
                stack.peek().restart();
            }
            stack.peek().resume();
        }
        if (!stack.isEmpty()) {
            current = stack.peek().get();
        }
    }

    /** Home: the current activity pauses and stops, as when the user leaves the app. */
    public void pressHome() {
        stack.peek().pause().stop();
        stopped.add(stack.peek());
    }

    /** Back from the recent apps: the activity left with Home starts and resumes again. */
    public Activity returnFromRecents() {
        if (stopped.remove(stack.peek())) {
            stack.peek().restart();
        }
        stack.peek().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /** The intents, in order, that the app sent to other apps (no component of its own). */
    public List<Intent> outside() {
        return outside;
    }

    public Activity current() {
        return current;
    }

    /** The visible texts on the current screen, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current.getWindow().getDecorView(), out);
        return out;
    }

    /** The fragments the current activity shows, by class name. */
    public List<String> fragments() {
        List<String> out = new ArrayList<>();
        if (current instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) {
                    out.add(f.getClass().getName());
                }
            }
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
