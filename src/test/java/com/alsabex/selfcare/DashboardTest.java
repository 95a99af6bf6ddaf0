package com.alsabex.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.tools.AppTestRunner;
import com.alsabex.selfcare.tools.ScreenWalker;
import com.alsabex.selfcare.tools.Session;
import com.alsabex.selfcare.tools.Taps;
import com.alsabex.selfcare.ui.fragment.CountryRatesFragment;
import com.alsabex.selfcare.ui.fragment.DashboardFragment;
import com.alsabex.selfcare.ui.fragment.DeviceDetailsFragment;
import com.alsabex.selfcare.ui.fragment.intro.CountryFragment;
import com.alsabex.selfcare.ui.fragment.intro.CountryFragment2;

import operatorserver.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The subscriber home after sign-in, its cards with the values the
 * server holds, and the menu's screens.
 */
@RunWith(AppTestRunner.class)
public class DashboardTest {

    /** Signs in and waits for the dashboard's cards. */
    static Activity home(ScreenWalker walker, OperatorServer server, String number) {
        Activity home = Session.signIn(walker, server, number);
        Session.waitFor(walker, () -> walker.texts().size() > 4);
        walker.runFor(Duration.ofSeconds(3));
        return home;
    }

    /** Opens the left menu with the toolbar's menu button and taps its row with this title. */
    static void openFromMenu(ScreenWalker walker, String title) {
        Taps.openMenu(walker);
        View menu = walker.current().findViewById(R.id.dashboard_menu_container);
        View row = Taps.scrollTo(walker, v -> v == Taps.find(menu, title));
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        Taps.click(walker, row);
    }

    /** The subscriber dashboard shows the data, calls and SMS left that the server holds for the plan. */
    @Test
    public void dashboardShowsTheDataLeftOfThePlan() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        home(walker, server, "81234567");
        assertTrue(walker.fragments().contains(DashboardFragment.class.getName()));
        // One bar: the dashboard's own toolbar, with its menu button.
        assertEquals(Arrays.asList("Dashboard"), Taps.bars(walker));
        Taps.scrollTo(walker, "14.5 GB");
        Taps.scrollTo(walker, "25 SMS");
        assertTrue(walker.texts().toString(), walker.texts().containsAll(Arrays.asList("100 minutes", "18 SMS", "25 SMS")));
        // A link opened while the app runs, then Back: the cards show again.
        Session.openLink(walker, "https://discover.app.link/bonus-promocode-use?code=newyear1");
        Session.waitFor(walker, () -> Taps.find(walker, "Active rewards") != null);
        walker.current().onBackPressed();
        Taps.scrollTo(walker, "14.5 GB");
    }

    /** A Circles Zero subscriber gets the zero plan's card with its data, calls and SMS. */
    @Test
    public void circlesZeroDashboardShowsTheZeroPlanCard() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        home(walker, server, "81110093");
        Taps.scrollTo(walker, "GB left");
        assertTrue(walker.texts().toString(), walker.texts().containsAll(Arrays.asList("719", " MB", "1.0", "GB left")));
        assertTrue(walker.current().findViewById(R.id.minimized_data_info_zero_layout_graphview_container).getHeight() > 0);
        // The boost tip reads across the screen, not one syllable a line.
        assertTrue(Taps.find(walker, "Buy a boost when you need more data.").getLineCount() <= 2);
        Taps.scrollTo(walker, "minutes left");
        Taps.scrollTo(walker, "SMS left");
    }

    /** A Circles Zero subscriber whose plan ends gets the termination card once, not again in the banner's place. */
    @Test
    public void circlesZeroDashboardShowsThePlanEndOnce() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        home(walker, server, "80000095");
        String ends = walker.current().getString(R.string.dashboard_termination_details, "31 Jan");
        Taps.scrollTo(walker, ends);
        assertEquals(walker.texts().toString(), 1, Collections.frequency(walker.texts(), ends));
    }

    /**
     * The other-usage card sums the IDD and roaming charges of the cycle's usage records, each
     * under its label; its See rates opens the top countries (#5003), whose More countries opens
     * all countries (#5001), where a country shows its rates.
     */
    @Test
    public void otherUsageCardShowsIddAndRoamingCharges() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        home(walker, server, "81234567");
        Taps.scrollTo(walker, "$ 2.50");
        assertTrue(walker.texts().containsAll(Arrays.asList("Other usage", "$ 0.90", "$ 2.50")));
        Taps.tap(walker, "Other usage");
        Taps.scrollTo(walker, "International SMS");
        assertTrue(walker.texts().containsAll(Arrays.asList("International calls", "$ 0.60", "International SMS", "$ 0.30")));
        Taps.scrollTo(walker, "See rates");
        Taps.tap(walker, "See rates");
        Session.waitFor(walker, () -> walker.texts().contains("More countries"));
        assertTrue(walker.fragments().contains(CountryFragment2.class.getName()));
        Taps.tap(walker, "More countries");
        Session.waitFor(walker, () -> walker.texts().contains("Australia"));
        assertTrue(walker.fragments().contains(CountryFragment.class.getName()));
        Taps.tap(walker, "Japan");
        Session.waitFor(walker, () -> walker.texts().contains("$ 1.20 /min"));
        assertTrue(walker.fragments().contains(CountryRatesFragment.class.getName()));
        assertTrue(walker.texts().containsAll(Arrays.asList("Data (+81)", "$ 0.10 /MB", "$ 1.20 /min")));
    }

    /** The menu's Devices row opens the account's device and its instalment plan. */
    @Test
    public void menuOpensTheDevicesOfTheAccount() throws Exception {
        OperatorServer server = Session.useTestServer();
        ScreenWalker walker = new ScreenWalker();
        home(walker, server, "81234567");
        openFromMenu(walker, "Devices");
        Session.waitFor(walker, () -> walker.texts().contains("EXAMPLE PHONE 12"));
        assertTrue(walker.fragments().contains(DeviceDetailsFragment.class.getName()));
        assertTrue(walker.texts().containsAll(Arrays.asList("EXAMPLE PHONE 12", "128 GB", "$ 35.00/month")));
        // The bar shows the screen's title, and the dashboard's again after Back.
        View bar = walker.current().findViewById(R.id.action_bar);
        assertNotNull(Taps.find(bar, "Device details"));
        walker.current().onBackPressed();
        Session.waitFor(walker, () -> Taps.find(bar, "Dashboard") != null);
        assertNotNull(Taps.find(bar, "Dashboard"));
    }
}
