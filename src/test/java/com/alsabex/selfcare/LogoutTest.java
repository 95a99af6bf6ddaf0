package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.activity.SplashAnimationActivity;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Job J9: from the subscriber home, Settings → Log out → Yes deactivates the registration on the
 * server and takes the app back to the intro.
 */
@RunWith(AppTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutFromSettingsDeactivatesAndReturnsToTheIntro() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        DashBoardActivity home = (DashBoardActivity) Session.signIn(walker, server, "81234567");
        home.navigateTo(1007, true, null);
        walker.runFor(Duration.ofSeconds(1));

        // Scrolled to the end of the settings list, where the account section sits.
        View settings = home.getSupportFragmentManager().findFragmentById(R.id.root_container).getView();
        ListView list = firstList(settings);
        list.setSelection(list.getCount() - 1);
        walker.runFor(Duration.ofSeconds(1));
        assertTrue(clickRow(settings, home.getString(R.string.setting_logout)));
        walker.runFor(Duration.ofSeconds(1));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Session.waitFor(walker, () -> walker.current() instanceof SplashAnimationActivity);
        assertEquals(SplashAnimationActivity.class, walker.current().getClass());
        assertTrue(server.log().stream().anyMatch(line -> line.contains("registration/deactivate/")));
        assertTrue(!CredentialsPreferences.getInstance().isRegistered());
    }

    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the row that holds the text, as a tap on it does. */
    private static boolean clickRow(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickRow(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
