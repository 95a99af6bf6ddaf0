package com.alsabex.selfcare.tools;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.alsabex.discover.R;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.ui.activity.LaunchActivity;

import operatorserver.OperatorServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Points the running app at the replacement operator server the way the server option view does
 * (subdomain "test"), signs in through the app's own screens (intro, number, PIN) and walks the
 * paths that several jobs start with.
 */
public final class Session {

    private Session() {
    }

    /** Starts the server with its seeded accounts and points the app at it. */
    public static OperatorServer useTestServer() throws IOException {
        OperatorServer server = OperatorServer.start();
        server.reset();
        ServerConfig.useCustomServer("test");
        ServerSettings.getInstance().setSubdomain("test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return server;
    }

    /** From the launcher to the registration screen, with the number typed and Next pressed. */
    public static Activity enterNumber(ScreenWalker walker, String number) {
        walker.launch();
        walker.runFor(Duration.ofSeconds(5));
        Taps.click(walker, R.id.get_started_layout_button);
        Activity registration = walker.runFor(Duration.ofSeconds(1));
        Taps.type(walker, R.id.fragment_intro_registration_number_edit, number);
        Taps.click(walker, R.id.fragment_intro_registration_next_button);
        return registration;
    }

    /** Registers the number and types the PIN the server sent; returns the screen reached. */
    public static Activity signIn(ScreenWalker walker, OperatorServer server, String number) {
        Activity registration = enterNumber(walker, number);
        waitFor(walker, () -> server.lastPin("65", number) != null
                && registration.findViewById(R.id.fragment_intro_registration_auth_number_edit) != null);
        Taps.type(walker, R.id.fragment_intro_registration_auth_number_edit, server.lastPin("65", number));
        waitFor(walker, () -> walker.current() != registration);
        // The home loads in steps and closes its menu when the bonus history arrives: a user waits
        // until it has loaded.
        waitForQuiet(walker, server);
        return walker.runFor(Duration.ofSeconds(2));
    }

    /** Waits until the server has heard nothing new for a second and a half. */
    public static void waitForQuiet(ScreenWalker walker, OperatorServer server) {
        int[] heard = {-1};
        long[] quietSince = {0};
        waitFor(walker, () -> {
            if (server.log().size() != heard[0]) {
                heard[0] = server.log().size();
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 1500;
        });
    }

    /** Signs the non-subscriber (88880001) in and names them on the onboarding screen; returns once the home shows its events. */
    public static void onboard(ScreenWalker walker, OperatorServer server, String name, String email) {
        signIn(walker, server, "88880001");
        Taps.type(walker, R.id.fragment_ncl_onboarding_name_edit, name);
        Taps.type(walker, R.id.fragment_ncl_onboarding_name_email_edit, email);
        Taps.click(walker, R.id.fragment_ncl_onboarding_next_button);
        waitFor(walker, () -> Taps.find(walker, "See all events") != null);
    }

    /** Opens the menu's Settings and waits until the row shows. */
    public static void openSettings(ScreenWalker walker, String row) {
        Taps.openMenu(walker);
        Taps.tap(walker, "Settings");
        Taps.scrollTo(walker, row);
    }

    /**
     * Switches a Security row's protection on for 81234567 (its ID digits 8123456) and goes back to
     * the home once the server holds the option.
     */
    public static void protect(ScreenWalker walker, OperatorServer server, String row, String option) {
        openSettings(walker, "Security");
        Taps.tap(walker, "Security");
        Taps.toggle(walker, row);
        Taps.passcode(walker, "8123456");
        waitFor(walker, () -> account(server, "81234567").getAsJsonObject("settings").getAsJsonObject(option).get("value").getAsBoolean());
        walker.current().onBackPressed();
        walker.current().onBackPressed();
    }

    /** Hands the link to the activity whose link filter takes it (the launcher), as the system does for a VIEW intent. */
    public static Activity openLink(ScreenWalker walker, String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        if (found.isEmpty() || !LaunchActivity.class.getName().equals(found.get(0).activityInfo.name)) {
            throw new AssertionError("the launcher takes no " + link);
        }
        view.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        walker.start(view);
        return walker.runFor(Duration.ofSeconds(4));
    }

    /** On the bonus screen: types the promo code into its field and taps Validate. */
    public static void submitPromo(ScreenWalker walker, String code) {
        Taps.type(walker, (EditText) Taps.scrollTo(walker, R.id.promo_code_input_text), code);
        Taps.click(walker, Taps.scrollTo(walker, R.id.validate_button));
    }

    /** The account's JSON on the server (country code 65). */
    public static JsonObject account(OperatorServer server, String number) {
        return JsonParser.parseString(server.account("65", number)).getAsJsonObject();
    }

    /**
     * Runs the main looper, in real time too (the transport works on its own thread), until the
     * condition holds or 40 seconds pass (a loaded machine answers late).
     */
    public static void waitFor(ScreenWalker walker, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            walker.runFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
