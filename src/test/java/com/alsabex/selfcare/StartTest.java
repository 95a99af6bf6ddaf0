package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.activity.RegistrationActivity;
import com.alsabex.selfcare.ui.activity.SplashAnimationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/**
 * A fresh install starts at the launcher activity, which leaves the splash for the
 * intro carousel; "Get started" there opens the registration.
 */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsTheIntroAndGetStartedOpensRegistration() {
        ScreenWalker walker = new ScreenWalker();
        walker.launch();
        Activity shown = walker.runFor(Duration.ofSeconds(5));

        assertTrue(shown instanceof SplashAnimationActivity);
        String firstTitle = shown.getResources().getStringArray(R.array.getstarted_titles)[0];
        assertTrue(walker.texts().contains(firstTitle));
        // The intro shows no title bar.
        assertFalse(walker.texts().contains(shown.getString(R.string.app_name)));

        Taps.click(walker, R.id.get_started_layout_button);
        assertEquals(RegistrationActivity.class, walker.current().getClass());
    }
}
