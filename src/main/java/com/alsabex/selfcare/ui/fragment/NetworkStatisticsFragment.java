/*
 * Runs a network diagnostic screen that does a latency test, then a download test, then an upload
 * test, and shows live values on a gauge, a progress bar and three metric cards. It also gathers
 * carrier, cell, signal and location details into a plain-text report that is sent by email or
 * attached to the dashboard. Control passes through callbacks: startTest waits 500 ms and calls
 * startLatencyTest, whose onStop starts the download, whose onCompleted starts the upload 500 ms
 * later unless views.cancelled is set, and upload completion calls showSpeedTestDone. Every test
 * callback posts its work through handler and returns early when isActivityGone is true.
 * speedResults holds each stage's latest formatted value, written by updateSpeedValue and read by
 * the cards and buildReport. A background thread fills locationInfo and registers SignalListener,
 * and onDestroy quits that thread's looper so the listener gets removed.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsabex.api.util.LatencyTest;
import com.alsabex.api.util.NetworkChecker;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.speedtest.SpeedTest;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.prefs.SupportDetails;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.dialog.CustomDialog;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.maps.model.LatLng;
import com.zendesk.sdk.network.impl.DeviceInfo;

import io.sule.gaugelibrary.GaugeViewWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Owns the whole screen: the view holders, the latency and speed test objects, and the location
 * and signal data that buildReport reads.
 */
public class NetworkStatisticsFragment extends BaseFragment
{
    /**
     * Returned by getFragmentTag and also used as the log tag for the test progress messages.
     */
    public static final String TAG = "z";
    /**
     * Same object as the base fragment's handler; every test callback and delayed UI step is
     * posted through it.
     */
    Handler handler;
    ViewHolder views;
    /**
     * Created once per view in onCreateView and never cleared, so a restarted run overwrites
     * values stage by stage.
     */
    SpeedResults speedResults;
    SpeedTest speedController;
    /**
     * Replaced by a new LatencyTest on every run in startLatencyTest; stopTests detaches its
     * listener before stopping it.
     */
    LatencyTest speedTest;
    /**
     * Null until findLocation runs on the location thread; while it is null, buildReport leaves
     * out the network type, signal and location section.
     */
    LocationInfo locationInfo = null;
    /**
     * Set on the location thread and read and cleared by onDestroy on another thread, hence
     * volatile.
     */
    volatile Looper locationLooper;
    /**
     * Registered with TelephonyManager inside findLocation and unregistered by the same location
     * thread once its loop ends.
     */
    volatile SignalListener signalListener;

    /**
     * Passes args through as the fragment arguments; a true FROM_REPORT_DATA flag in them switches
     * the send button to the attach behaviour.
     */
    public static NetworkStatisticsFragment newInstance(final Bundle args) {
        final NetworkStatisticsFragment fragment = new NetworkStatisticsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final boolean isTrackingEnabled() {
        return false;
    }

    @Override
    public final String getAnalyticsName() {
        return "Network Diagnostics";
    }

    @Override
    public final String getFragmentTag() {
        return NetworkStatisticsFragment.TAG;
    }

    /**
     * Inflates the layout, wires the start, restart and send buttons, and prepares the test
     * objects; no test runs until a start button is tapped.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_statistics, container, false);
        this.views = new ViewHolder(view);
        // Keeps the soft keyboard hidden and stops the window from resizing for it while this
        // screen is shown.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        handler = super.handler;
        speedController = new SpeedTest();
        speedResults = new SpeedResults();
        // The centre readout fades in after a 600 ms delay, over 600 ms.
        views.progressCenterLayout.animate().setStartDelay(600L).setDuration(600L).alpha(1.0f);
        // The start button inside the result area reruns the tests without the entrance animation
        // and without starting a new location lookup.
        views.resultButtons.startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                startTest();
            }
        });
        final Bundle arguments = this.getArguments();
        // The flag defaults to false, so a missing bundle or key gives the email path in the else
        // branch.
        if (arguments != null && arguments.getBoolean("FROM_REPORT_DATA", false)) {
            views.resultButtons.sendButton.setText(getString(R.string.report_data_speedtest_attach));
            views.resultButtons.sendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    final Activity activity = NetworkStatisticsFragment.this.getActivity();
                    // buildReport(true) includes section headers. The report is attached only when
                    // the host is a DashBoardActivity that is still alive; otherwise the tap does
                    // nothing.
                    if (activity instanceof DashBoardActivity && !NetworkStatisticsFragment.this.isActivityGone()) {
                        ((DashBoardActivity) activity).attachSpeedtestResult(NetworkStatisticsFragment.this.buildReport(true));
                        // After 300 ms the screen is closed by simulating a back press; the
                        // activity is read again because it may have finished in the meantime.
                        NetworkStatisticsFragment.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final Activity currentActivity = getActivity();
                                if (currentActivity != null && !currentActivity.isFinishing()) {
                                    currentActivity.onBackPressed();
                                }
                            }
                        }, 300L);
                    }
                }
            });
        }
        else {
            views.resultButtons.sendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    NetworkStatisticsFragment.this.showConfirmDialog();
                }
            });
        }
        // The initial start button is disabled at once so a second tap cannot start a second run;
        // the start layout then fades out while the result cards and progress bar fade in.
        views.startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                views.startButton.setEnabled(false);
                views.resultButtons.root.setAlpha(0.0f);
                views.resultButtons.root.setVisibility(View.VISIBLE);
                views.resultButtons.root.animate().setDuration(300L).alpha(1.0f);
                views.startLayout.animate().setDuration(300L).alpha(0.0f);
                views.progressBar.animate().setDuration(400L).alpha(1.0f);
                // The start layout is removed from layout only after its 300 ms fade has finished.
                views.root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        views.startLayout.setVisibility(View.GONE);
                    }
                }, 600L);
                // The location lookup starts one second later on its own thread; this is the only
                // call site, so restarts keep the data from the first lookup.
                views.root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLocationTask();
                    }
                }, 1000L);
                // Runs at once; the latency test itself waits a further 500 ms inside startTest.
                startTest();
            }
        });
        return views.root;
    }

    @Override
    public final String getTitle() {
        return AmApplication.getAppContext().getString(R.string.screen_network_test);
    }

    /**
     * True when the fragment has no activity or its activity is finishing; posted UI callbacks
     * check this first because their views may no longer be on screen.
     */
    final boolean isActivityGone() {
        return this.getActivity() == null || this.getActivity().isFinishing();
    }

    /**
     * Tests are stopped before the looper is quit; quitting lets Looper.loop return on the
     * location thread, which then unregisters SignalListener.
     */
    @Override
    public void onDestroy() {
        this.stopTests();
        final Looper looper = this.locationLooper;
        if (looper != null) {
            looper.quit();
            this.locationLooper = null;
        }
        super.onDestroy();
    }

    /**
     * Cancels every running test and, 100 ms later, resets the UI and turns the stop button into a
     * restart button that calls startTest.
     */
    final void stopTests() {
        // Set before stopping so that download or upload completion callbacks that still arrive do
        // not chain into the next stage.
        views.cancelled = true;
        if (speedTest != null) {
            // With the listener detached first, no later latency callback reaches this fragment,
            // including onStop, which would start the download test.
            speedTest.listener = null;
            speedTest.stop();
        }
        if (this.speedController != null) {
            // Both transfers are stopped and the test files deleted on every stop, whether or not
            // a download or upload had started.
            this.speedController.stopDownload();
            this.speedController.stopUpload();
            SpeedTest.deleteTestFiles();
        }
        // The reset is delayed 100 ms and skipped if the activity has gone by then.
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (NetworkStatisticsFragment.this.isActivityGone()) {
                    return;
                }
                views.gauge.setTargetValue(0.0f);
                views.resultLayout.animate().setDuration(400L).alpha(0.0f);
                views.unitText.setText("");
                views.progressInfoText.animate().setDuration(300L).alpha(0.0f);
                views.resultButtons.resetAll();
                views.progressBar.setProgress(0);
                views.stopButton.setVisibility(View.VISIBLE);
                views.stopButton.setText(R.string.network_dignosttics_restart);
                views.stopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        views.stopButton.setVisibility(View.GONE);
                        startTest();
                    }
                });
            }
        }, 100L);
    }

    /**
     * Picks the most accurate cached fix among the enabled providers, where a lower getAccuracy is
     * better. Example: a fix accurate to 5 m beats one accurate to 30 m. Providers with no cached
     * fix are skipped, the result is null when none has one, and no fresh fix is ever requested.
     */
    static Location findBestLocation(final LocationManager locationManager) {
        Location location = null;
        for (final String s : locationManager.getProviders(true)) {
            final Location lastKnownLocation = locationManager.getLastKnownLocation(s);
            if (lastKnownLocation != null && (location == null || lastKnownLocation.getAccuracy() < location.getAccuracy())) {
                location = lastKnownLocation;
            }
        }
        return location;
    }

    /**
     * Copies the activity's decor view through its drawing cache and writes it as a JPEG at
     * quality 100 to a fixed file in a hidden temp folder on external storage, replacing any
     * earlier capture. Any Throwable is caught and printed.
     */
    public final String captureScreenshot() {
        String path = null;
        try {
            final File file = new File(Environment.getExternalStorageDirectory(), "/Nimbus/Images/.temp");
            if (!file.exists()) {
                file.mkdirs();
            }
            final File file2 = new File(file, "networkTestStatistics.jpg");
            // The path is assigned before drawing, so a failure while drawing or writing still
            // returns it; only a failure before this point returns null.
            path = file2.getPath();
            final View rootView = this.getActivity().getWindow().getDecorView().getRootView();
            // The drawing cache is enabled only long enough to copy it into a new Bitmap.
            rootView.setDrawingCacheEnabled(true);
            final Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            final FileOutputStream fileOutputStream = new FileOutputStream(file2);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return path;
    }

    /**
     * Builds the plain-text report from TelephonyManager data, the formatted values in
     * speedResults, the first LTE cell, locationInfo and device metadata. The flag adds section
     * headers: true when attaching to the dashboard, false for the email body. A stage that has
     * not run shows an empty value, because each SpeedValue starts as an empty string.
     */
    final String buildReport(final boolean b) {
        final StringBuilder sb = new StringBuilder();
        final TelephonyManager telephonyManager = (TelephonyManager)AmApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (b) {
            sb.append("\n*** Network ***\n");
        }
        String networkOperatorName = telephonyManager.getNetworkOperatorName();
        // An operator name that contains a particular code is replaced by a fixed brand label
        // before it is written.
        if ((!TextUtils.isEmpty(networkOperatorName) && networkOperatorName.contains("M1")) || networkOperatorName.contains("m1")) {
            networkOperatorName = "Nimbus";
        }
        sb.append("Carrier: ").append(networkOperatorName).append("\n");
        final String simCountryIso = telephonyManager.getSimCountryIso();
        sb.append("ISO Country Code: ").append(simCountryIso).append("\n");
        final String networkOperator = telephonyManager.getNetworkOperator();
        final int n = 0;
        int int1;
        // networkOperator holds the country code followed by the network code. Example: "310260"
        // gives 310 and 260, and "23401" gives 234 and 1 because parsing drops the leading zero.
        // An empty string gives 0 for both.
        if (!TextUtils.isEmpty(networkOperator)) {
            int1 = Integer.parseInt(networkOperator.substring(0, 3));
        }
        else {
            int1 = 0;
        }
        sb.append("Mobile Country Code: ").append(int1).append("\n");
        int int2 = n;
        if (!TextUtils.isEmpty(networkOperator)) {
            int2 = Integer.parseInt(networkOperator.substring(3));
        }
        sb.append("Mobile Network Code: ").append(int2).append("\n").append("\n");
        if (b) {
            sb.append("*** Speed Test ***\n");
        }
        // Each value is the last string written by updateSpeedValue; the units are fixed by
        // SpeedResults.
        sb.append("Latency: ").append(speedResults.latency.value).append(" ").append(speedResults.latency.unit).append("\n");
        sb.append("Download: ").append(speedResults.download.value).append(" ").append(speedResults.download.unit).append("\n");
        sb.append("Upload: ").append(speedResults.upload.value).append(" ").append(speedResults.upload.unit).append("\n").append("\n");
        try {
            // Only the first CellInfoLte is reported, because of the break; other cell types are
            // ignored, and a null or empty list adds nothing. Exceptions from the cell query, such
            // as a missing permission, are logged and the report goes on.
            final List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            if (!com.alsabex.selfcare.util.GeneralUtils.isListEmpty(allCellInfo)) {
                for (final CellInfo cellInfo : allCellInfo) {
                    if (cellInfo instanceof CellInfoLte) {
                        final int dbm = ((CellInfoLte)cellInfo).getCellSignalStrength().getDbm();
                        final int ci = ((CellInfoLte)cellInfo).getCellIdentity().getCi();
                        final int pci = ((CellInfoLte)cellInfo).getCellIdentity().getPci();
                        final int tac = ((CellInfoLte)cellInfo).getCellIdentity().getTac();
                        sb.append("Cell Sig: ").append(String.valueOf(dbm)).append("\n");
                        sb.append("Cell ID: ").append(String.valueOf(ci)).append("\n");
                        sb.append("Cell Pci: ").append(String.valueOf(pci)).append("\n");
                        sb.append("Cell Tac: ").append(String.valueOf(tac)).append("\n").append("\n");
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            AppLogger.logDebug("SignalStrength", "+++++++++++++++++++++++++++++++++++++++++ null array spot 1: " + String.valueOf(e));
        }
        // This section depends on findLocation having run; before the location thread sets
        // locationInfo, the report has no network type, signal or location lines.
        if (this.locationInfo != null) {
            final Context context = AmApplication.getInstance();
            boolean isWifi = true;
            ConnectivityManager connectivityManager;
            NetworkInfo activeNetworkInfo;
            // Any missing piece (no context, no connectivity service, no active network) counts as
            // mobile data; only an active Wi-Fi network reports Wifi.
            if (context == null
                    || (connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)) == null
                    || (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) == null
                    || activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                isWifi = false;
            }
            final String networkType = isWifi ? "Wifi" : "Mobile Data";
            sb.append("NetworkType: ").append(networkType).append("\n");
            // The signal fields stay null until SignalListener receives an update, and
            // StringBuilder then prints them as "null".
            sb.append("SignalStrength: ").append(this.locationInfo.signalStrength).append("\n");
            sb.append("RSRP: ").append(this.locationInfo.rsrp).append("\n");
            sb.append("RSRQ: ").append(this.locationInfo.rsrq).append("\n");
            sb.append("CQI: ").append(this.locationInfo.cqi).append("\n");
            sb.append("RSSNR: ").append(this.locationInfo.rssnr).append("\n").append("\n");
            if (b) {
                sb.append("*** Speed Test Location ***\n");
            }
            // hasLocation is true only for a LocationInfo built from a real fix, so the
            // empty-constructor case takes the fallback message.
            if (this.locationInfo.latLng != null && this.locationInfo.hasLocation) {
                // getAddress and getCountryName each make a new Geocoder lookup on the calling
                // thread.
                sb.append("Location: ").append(this.locationInfo.getAddress()).append(", ").append(this.locationInfo.getCountryName()).append("\n");
                sb.append("Latitude: ").append(this.locationInfo.latLng.latitude).append("\n");
                sb.append("Longitude: ").append(this.locationInfo.latLng.longitude).append("\n");
                final float accuracy = this.locationInfo.accuracy;
                String s;
                // Accuracy in metres is matched against upper bounds of 1, 10, 20, 1000 and 30000.
                // Example: 15 m is above 10 but within 20, so the 20 m label is used.
                if (accuracy <= 1.0f) {
                    s = this.getString(R.string.network_dignosttics_accuracy_highest);
                }
                else if (accuracy <= 10.0f) {
                    s = this.getString(R.string.network_dignosttics_accuracy_10m);
                }
                else if (accuracy <= 20.0f) {
                    s = this.getString(R.string.network_dignosttics_accuracy_20m);
                }
                else if (accuracy <= 1000.0f) {
                    s = this.getString(R.string.network_dignosttics_accuracy_1km);
                }
                else if (accuracy <= 30000.0f) {
                    s = this.getString(R.string.network_dignosttics_accuracy_3km);
                }
                else {
                    s = this.getString(R.string.network_dignosttics_accuracy_highest);
                }
                sb.append("Accuracy: ").append(s).append("\n").append("\n");
            }
            else {
                sb.append("Location: Could not get current location. Location services in Settings might be disabled for the phone.\n\n");
            }
        }
        if (b) {
            sb.append("*** Device ***\n");
        }
        // Manufacturer, model and API level come from the DeviceInfo metadata map; a missing key
        // prints as "null".
        final Map<String, String> deviceInfoAsMapForMetaData = new DeviceInfo(AmApplication.getInstance()).getDeviceInfoAsMapForMetaData();
        sb.append("Device: ").append(deviceInfoAsMapForMetaData.get("manufacturer")).append(" ").append(deviceInfoAsMapForMetaData.get("device_model")).append("\n");
        sb.append("System Version: Android ").append(deviceInfoAsMapForMetaData.get("device_api")).append("\n");
        sb.append("App Version: ").append(this.getString(R.string.app_name)).append(" v1.0.13-discover.0\n\n\n");
        return sb.toString();
    }

    /**
     * Starting point of each run and restart. With no connection it shows an error and a restart
     * button; otherwise it hides the result buttons, clears the cards and progress, and starts the
     * latency test after 500 ms.
     */
    final void startTest() {
        if (NetworkChecker.isNetworkConnected(AmApplication.getInstance())) {
            views.resultButtons.buttonLayout.setVisibility(View.GONE);
            views.resultLayout.setVisibility(View.VISIBLE);
            // The result layout is made visible but faded to zero; the download onStarted callback
            // fades it back in.
            views.resultLayout.animate().setDuration(400L).alpha(0.0f);
            views.progressInfoText.setText(R.string.network_dignosttics_preparing);
            views.progressInfoText.animate().setDuration(400L).alpha(1.0f);
            views.progressBar.animate().setDuration(400L).alpha(1.0f);
            views.progressBar.setProgress(0);
            views.resultButtons.resetAll();
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    startLatencyTest();
                }
            }, 500L);
        }
        else {
            views.showError("No network connection");
        }
    }

    /**
     * Shows a confirmation dialog whose primary action emails the report. Nothing happens if the
     * activity is missing or finishing.
     */
    final void showConfirmDialog() {
        final Activity activity = this.getActivity();
        if (activity == null || activity.isFinishing()){
            return;
        }
        final Runnable secondaryAction = new Runnable() {
            @Override
            public final void run() {
                if (isActivityGone()) {
                    return;
                }
                final String captureScreenshot = captureScreenshot();
                final String email = new SupportDetails(getAppContext()).getEmail();
                final String normalizedPhoneNumber = new CredentialsPreferences(getAppContext()).getNormalizedPhoneNumber();
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("vnd.android.cursor.dir/email");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
                intent.putExtra(Intent.EXTRA_SUBJECT, "Network Diagnostics (" + normalizedPhoneNumber + ")");
                intent.putExtra(Intent.EXTRA_TEXT, buildReport(false));
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + captureScreenshot));
                // The activity is checked again because the screenshot and report take time; the
                // share event is tracked only when the chooser actually starts.
                if (!isActivityGone()) {
                    startActivity(Intent.createChooser(intent, "Send Email"));
                    AmApplication.getControllerService().getControllers().getAnalytics().trackEvent("networkTestResultsShared", "Network Diagnostics", "Network Test Results Shared", "", 0);
                }
            }
        };
        CustomDialog.CustomDialogState state = new CustomDialog.CustomDialogState();
        state.setTitle(getString(R.string.network_dignosttics_dialog_title));
        state.setBody(getString(R.string.network_dignosttics_dialog_message));
        state.buttonsEnabled = true;
        state.title = getString(R.string.confirm);
        state.setPrimaryAction(secondaryAction);
        state.show(activity);
    }

    /**
     * Starts a new background thread on each call for the location lookup and signal listening;
     * the thread lives until onDestroy quits its looper.
     */
    final void startLocationTask() {
        new Thread(new Runnable() {
                @Override
                public void run() {
                    // A Looper is prepared on this background thread because PhoneStateListener,
                    // created inside findLocation, needs a Looper on the thread that constructs
                    // it. Looper.loop() below then blocks until onDestroy quits the looper.
                    Looper.prepare();
                    locationLooper = Looper.myLooper();
                    // findLocation returns null if the activity has already gone; it also stores
                    // its result in locationInfo itself.
                    locationInfo = findLocation(getActivity());
                    // Address and country are resolved here on the background thread, since
                    // Geocoder lookups block, and only the finished strings are posted to the UI.
                    if (locationInfo != null && locationInfo.hasLocation) {
                        final String address = locationInfo.getAddress();
                        final String countryName = locationInfo.getCountryName();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isActivityGone()) {
                                    return;
                                }
                                views.locationViews.primaryText.setText(address);
                                views.locationViews.secondaryText.setText(countryName);
                                float alpha;
                                // An empty address, from no geocoder result or a failed lookup,
                                // leaves the location panel fully transparent.
                                if (TextUtils.isEmpty(address)) {
                                    alpha = 0.0f;
                                }
                                else {
                                    alpha = 1.0f;
                                }
                                views.locationViews.root.animate().setDuration(600L).alpha(alpha);
                            }
                        });
                    }
                    Looper.loop();
                    // After the loop ends, the listener is unregistered with LISTEN_NONE and the
                    // field is cleared, so no further updates reach locationInfo.
                    final SignalListener listener = signalListener;
                    if (listener != null) {
                        ((TelephonyManager) AmApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
                        signalListener = null;
                    }
                }
            }).start();
    }

    // Reads the last known location and network type, and starts listening for signal strength updates.
    final LocationInfo findLocation(final Activity activity) {
        // Returns null when the activity has gone and leaves locationInfo unchanged.
        if (isActivityGone()) {
            return null;
        }
        final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        locationManager.getBestProvider(new Criteria(), false);
        // A LocationInfo built from a real fix carries accuracy, coordinates and a Geocoder; with
        // no cached fix, the empty constructor leaves hasLocation false and no Geocoder.
        final Location location = findBestLocation(locationManager);
        final LocationInfo info;
        if (location != null) {
            final float accuracy = location.getAccuracy();
            final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            info = new LocationInfo(accuracy, latLng);
        }
        else {
            info = new LocationInfo();
        }
        // Published before the network type is added and the listener registered, so
        // SignalListener updates and buildReport work on this same object.
        locationInfo = info;
        final Context context = getAppContext();
        TelephonyManager telephonyManager;
        int networkType;
        // Falls back to -1 when no context or telephony service is available; -1 matches no case
        // and reads as Unknown.
        if (context != null && (telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)) != null) {
            networkType = telephonyManager.getNetworkType();
        }
        else {
            networkType = -1;
        }
        String s;
        // The cases follow the TelephonyManager.NETWORK_TYPE_* integer values, for example 13 is
        // NETWORK_TYPE_LTE and 15 is NETWORK_TYPE_HSPAP. Any higher code falls to default and
        // reads Unknown.
        switch (networkType) {
            case 0:
                s = "Unknown";
                break;
            case 1:
                s = "GPRS";
                break;
            case 2:
                s = "EDGE";
                break;
            case 3:
                s = "UMTS";
                break;
            case 4:
                s = "CDMA";
                break;
            case 5:
                s = "EVDO rev. 0";
                break;
            case 6:
                s = "EVDO rev. A";
                break;
            case 7:
                s = "1xRTT";
                break;
            case 8:
                s = "HSDPA";
                break;
            case 9:
                s = "HSUPA";
                break;
            case 10:
                s = "HSPA";
                break;
            case 11:
                s = "iDen";
                break;
            case 12:
                s = "EVDO rev. B";
                break;
            case 13:
                s = "LTE";
                break;
            case 14:
                s = "eHRPD";
                break;
            case 15:
                s = "HSPA+";
                break;
            default:
                s = "Unknown";
                break;
        }
        if (locationInfo != null) {
            locationInfo.networkType = s;
        }
        // A new listener replaces whatever the field held; when the location thread's loop ends,
        // it unregisters the listener the field holds at that moment.
        signalListener = new SignalListener();
        ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        return info;
    }

    /**
     * Runs the latency stage: pings one second apart for a fixed two seconds, reports each result
     * through the listener, and moves on to the download test when stopped.
     */
    final void startLatencyTest() {
        AmApplication.getControllerService().getControllers().getAnalytics().trackEvent("networkTestStarted", "Network Test Started", "Network Diagnostics", "", 0);
        // Cleared here so that a restart after stopTests lets the later stages chain again.
        views.cancelled = false;
        // Start time for the progress bar, which fills over the two-second latency window.
        final long startTime = System.currentTimeMillis();
        speedTest = new LatencyTest();
        this.speedTest.listener = new LatencyTest.LatencyListener() {
            @Override
            public final void onStart() {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (NetworkStatisticsFragment.this.isActivityGone()) {
                            return;
                        }
                        views.progressInfoText.setText(R.string.network_dignosttics_testing_latency);
                        views.progressInfoText.animate().setDuration(300L).alpha(1.0f);
                        views.progressBar.animate().setDuration(500L).alpha(1.0f);
                        views.progressLayout.setVisibility(View.VISIBLE);
                        views.progressLayout.animate().setDuration(1000L).alpha(1.0f);
                        views.stopButton.setVisibility(View.VISIBLE);
                        views.stopButton.setText(R.string.network_dignosttics_stop);
                        views.stopButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                stopTests();
                            }
                        });
                        // showActive(false) keeps the latency chart hidden; only the download and
                        // upload cards draw charts.
                        views.resultButtons.latencyCard.showActive(false);
                    }
                });
            }
            
            @Override
            public final void onStop() {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (NetworkStatisticsFragment.this.isActivityGone()) {
                            return;
                        }
                        AppLogger.logDebug(NetworkStatisticsFragment.TAG, "onLatencyUpdate : onStop : ");
                        views.progressInfoText.animate().setDuration(300L).alpha(0.0f);
                        // The card shows the last value written by onLatencyUpdate, then the
                        // download test starts at once with no delay.
                        views.resultButtons.latencyCard.setValue(speedResults.latency.value, speedResults.latency.unit);
                        views.resultButtons.latencyCard.setIdleStyle();
                        startDownloadTest();
                    }
                });
            }
            
            @Override
            public final void onLatencyUpdate(final long n) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (NetworkStatisticsFragment.this.isActivityGone()) {
                            return;
                        }
                        AppLogger.logDebug(NetworkStatisticsFragment.TAG, "onLatencyUpdate : value : " + n);
                        // Latency is shown with no decimal places, in milliseconds.
                        NetworkStatisticsFragment.this.updateSpeedValue(speedResults.latency, n, "ms", 0);
                        // Progress is the elapsed time as a percentage of 2000 ms. Example: 1000
                        // ms elapsed gives 1000 × 100 / 2000 = 50.
                        views.progressBar.setProgress((int)((System.currentTimeMillis() - startTime) * 100L / 2000L));
                    }
                });
            }
            
            @Override
            public final void onError() {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (NetworkStatisticsFragment.this.isActivityGone()) {
                            return;
                        }
                        // On error the listener is detached before stopping, so no onStop can
                        // start the download; showError turns the stop button into a restart.
                        speedTest.listener = null;
                        speedTest.stop();
                        AppLogger.logDebug(NetworkStatisticsFragment.TAG, "onLatencyUpdate : onError : ");
                        views.showError("Network Latency test failed");
                    }
                });
            }
        };
        LatencyTest speedTest = this.speedTest;
        // A ping task left over from an earlier use of this LatencyTest is stopped before a new
        // one is created and started.
        speedTest.pingInterval = 1000L;
        if (speedTest.pingTask != null) {
            speedTest.pingTask.stopPing();
        }
        // PingTask is an inner class of LatencyTest, so it is created through the test instance.
        speedTest.pingTask = speedTest.new PingTask();
        speedTest.pingTask.startPing();
        // The latency stage ends after 2000 ms, however many pings have returned.
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                NetworkStatisticsFragment.this.speedTest.stop();
            }
        }, 2000L);
    }

    /**
     * Runs the download stage. Each progress callback carries a value used as the bar position and
     * a speed that drives the gauge, the card chart and the readout in Mbps.
     */
    final void startDownloadTest() {
        this.speedController.startDownload(new SpeedTest.ProgressListener() {
            @Override
            public final void onStarted() {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                         if (NetworkStatisticsFragment.this.isActivityGone()) {
                            return;
                        }
                        // The result layout that startTest faded out becomes visible here for the
                        // run.
                        views.resultLayout.animate().setDuration(400L).alpha(1.0f);
                        views.resultButtons.downloadCard.showActive(true);
                    }
                });
            }
            
            @Override
            public final void onProgress(final float n, final float n2) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                         if (NetworkStatisticsFragment.this.isActivityGone()) {
                            return;
                        }
                        views.progressBar.setProgress((int)n);
                        views.gauge.setTargetValue(n2);
                        AppLogger.logDebug(NetworkStatisticsFragment.TAG, "onDownloadUpdate : value : " + n2 + " Progress : " + n);
                        // Speeds are rounded to two decimals before they are shown and stored.
                        NetworkStatisticsFragment.this.updateSpeedValue(speedResults.download, n2, "Mbps", 2);
                        views.resultButtons.downloadCard.addSample(n2);
                    }
                });
            }
            
            @Override
            public final void onCompleted() {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (NetworkStatisticsFragment.this.isActivityGone()) {
                            return;
                        }
                        views.resultButtons.downloadCard.setValue(speedResults.download.value, speedResults.download.unit);
                        views.resultButtons.downloadCard.setIdleStyle();
                        // Checking cancelled keeps a download that completes after stopTests from
                        // starting the upload; otherwise the upload follows after 500 ms.
                        if (!views.cancelled) {
                            NetworkStatisticsFragment.this.handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    startUploadTest();
                                }
                            }, 500L);
                        }
                    }
                });
            }
            
            @Override
            public final void onCancelled() {
                // A cancelled download is shown with a failure message and a restart button.
                NetworkStatisticsFragment.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (NetworkStatisticsFragment.this.isActivityGone()) {
                            return;
                        }
                        views.showError("Network download test failed");
                    }
                });
            }
        });
    }

    /**
     * Runs the upload stage; it mirrors the download stage but feeds the upload card and ends the
     * run on completion.
     */
    final void startUploadTest() {
        this.speedController.startUpload(new SpeedTest.ProgressListener() {
            @Override
            public final void onStarted() {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (NetworkStatisticsFragment.this.isActivityGone()) {
                            return;
                        }
                        views.resultButtons.uploadCard.showActive(true);
                    }
                });
            }
            
            @Override
            public final void onProgress(final float n, final float n2) {
                NetworkStatisticsFragment.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (NetworkStatisticsFragment.this.isActivityGone()) {
                            return;
                        }
                        views.progressBar.setProgress((int)n);
                        views.gauge.setTargetValue(n2);
                        AppLogger.logDebug(NetworkStatisticsFragment.TAG, "onUpload : value : " + n2 + " Progress : " + n);
                        NetworkStatisticsFragment.this.updateSpeedValue(speedResults.upload, n2, "Mbps", 2);
                        views.resultButtons.uploadCard.addSample(n2);
                    }
                });
            }
            
            @Override
            public final void onCompleted() {
                NetworkStatisticsFragment.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (NetworkStatisticsFragment.this.isActivityGone()) {
                            return;
                        }
                        views.resultButtons.uploadCard.setValue(speedResults.upload.value, speedResults.upload.unit);
                        views.resultButtons.uploadCard.setIdleStyle();
                        // As with the download, a completion after stopTests leaves the screen in
                        // its stopped state instead of showing the done state.
                        if (!views.cancelled) {
                            showSpeedTestDone();
                        }
                    }
                });
            }
            
            @Override
            public final void onCancelled() {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (NetworkStatisticsFragment.this.isActivityGone()) {
                            return;
                        }
                        views.showError("Network upload test failed");
                    }
                });
            }
        });
    }

    /**
     * Final state of a finished run: progress and gauge back to zero, the centre readout shows the
     * done text, the stop button is hidden, and the run-again and send buttons appear.
     */
    final void showSpeedTestDone() {
        views.progressBar.animate().setDuration(500L).alpha(0.0f);
        views.progressBar.setProgress(0);
        views.gauge.setTargetValue(0.0f);
        views.progressCenterLayout.animate().setDuration(400L).alpha(1.0f);
        views.valueText.setText(R.string.network_dignosttics_done);
        views.unitText.setText("");
        views.stopButton.setVisibility(View.GONE);
        views.stopButton.setText("");
        views.resultButtons.buttonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Formats f to n decimals with DisplayFormatter, shows it with the unit in the centre readout,
     * and stores only the formatted string in speedValue, which later feeds the cards and
     * buildReport.
     */
    final void updateSpeedValue(final SpeedValue speedValue, final float f, final String s, final int n) {
        final String formatRounded = DisplayFormatter.formatRounded(f, n);
        views.valueText.setText(formatRounded);
        views.unitText.setText(s);
        speedValue.value = formatRounded;
    }

    /**
     * Copies tokens of SignalStrength.toString(), split on spaces, into locationInfo by fixed
     * position: index 8 goes to signalStrength, then 9 to rsrp, 10 to rsrq, 11 to rssnr and 12 to
     * cqi. Each copy happens only when the split has that many tokens, so a shorter string leaves
     * the remaining fields as they were.
     */
    final class SignalListener extends PhoneStateListener {
        @Override
        public final void onSignalStrengthsChanged(final SignalStrength signalStrength) {
            if (signalStrength != null) {
                final String[] split = signalStrength.toString().split(" ");
                if (NetworkStatisticsFragment.this.locationInfo != null) {
                    if (split.length > 8) {
                        NetworkStatisticsFragment.this.locationInfo.signalStrength = split[8];
                    }
                    if (split.length > 9) {
                        NetworkStatisticsFragment.this.locationInfo.rsrp = split[9];
                    }
                    if (split.length > 10) {
                        NetworkStatisticsFragment.this.locationInfo.rsrq = split[10];
                    }
                    if (split.length > 11) {
                        NetworkStatisticsFragment.this.locationInfo.rssnr = split[11];
                    }
                    if (split.length > 12) {
                        NetworkStatisticsFragment.this.locationInfo.cqi = split[12];
                    }
                }
            }
            signalStrength.getGsmSignalStrength();
            AppLogger.logDebug(NetworkStatisticsFragment.TAG, "signalStrength : " + String.valueOf(signalStrength));
            super.onSignalStrengthsChanged(signalStrength);
        }
    }

    /**
     * Records where and on what network a test ran, plus signal values that SignalListener keeps
     * updating; the fragment writes its package-private fields directly.
     */
    public final class LocationInfo {
        float accuracy;
        LatLng latLng;
        private Geocoder geocoder;
        boolean hasLocation;
        String signalStrength;
        String rsrp;
        String rsrq;
        String rssnr;
        String cqi;
        String networkType;
        
        /**
         * No fix: hasLocation stays false and geocoder stays null, so buildReport and
         * startLocationTask skip the address lookups.
         */
        public LocationInfo() {}
        
        public LocationInfo(final float accuracy, final LatLng latLng) {
            this.latLng = latLng;
            this.accuracy = accuracy;
            // The Geocoder uses the device's default locale, so address text is returned in that
            // language.
            this.geocoder = new Geocoder(NetworkStatisticsFragment.this.getActivity(), Locale.getDefault());
            this.hasLocation = true;
        }
        
        /**
         * Reverse-geocodes the stored coordinates to a single address and joins its lines, each
         * followed by a space. Returns an empty string when there is no result, and whatever was
         * built so far if the lookup throws.
         */
        public final String getAddress() {
            final StringBuilder sb = new StringBuilder();
            try {
                final List<Address> fromLocation = this.geocoder.getFromLocation(latLng.latitude, this.latLng.longitude, 1);
                if (com.alsabex.selfcare.util.GeneralUtils.isListEmpty(fromLocation)) {
                    return sb.toString();
                }
                final int maxAddressLineIndex = fromLocation.get(0).getMaxAddressLineIndex();
                // Uses an inclusive bound, so every line up to getMaxAddressLineIndex() is
                // appended, including an address whose only line is index 0.
                for (int i = 0; i <= maxAddressLineIndex; ++i) {
                    sb.append(fromLocation.get(0).getAddressLine(i)).append(" ");
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return sb.toString();
        }

        /**
         * Makes its own reverse-geocode call and returns only the country name of the first
         * result, or an empty string when there is no result or the lookup fails.
         */
        public final String getCountryName() {
            final StringBuilder sb = new StringBuilder();
            try {
                final List<Address> fromLocation = this.geocoder.getFromLocation(latLng.latitude, this.latLng.longitude, 1);
                if (com.alsabex.selfcare.util.GeneralUtils.isListEmpty(fromLocation)) {
                    return sb.toString();
                }
                sb.append(fromLocation.get(0).getCountryName());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return sb.toString();
        }
    }

    /**
     * Binds every view of the screen once and holds the cancelled flag shared across test
     * callbacks.
     */
    final class ViewHolder
    {
        final View root;
        final GaugeViewWrapper gauge;
        final TextView valueText;
        final TextView unitText;
        final ProgressBar progressBar;
        final View progressCenterLayout;
        final TextView progressInfoText;
        final TextView stopButton;
        /**
         * True from stopTests until the next startLatencyTest; only the download and upload
         * completion callbacks read it.
         */
        boolean cancelled;
        final ResultButtons resultButtons;
        final LocationViews locationViews;
        final View resultLayout;
        final View progressLayout;
        final View startLayout;
        final TextView startButton;

        private ViewHolder(final View root) {
            this.root = root;
            this.gauge = (GaugeViewWrapper)root.findViewById(R.id.gauge_view);
            this.valueText = (TextView)root.findViewById(R.id.network_rate_value);
            this.unitText = (TextView)root.findViewById(R.id.network_rate_unit);
            this.progressBar = (ProgressBar)root.findViewById(R.id.test_progress);
            this.progressCenterLayout = root.findViewById(R.id.test_center_layout);
            this.progressInfoText = (TextView)root.findViewById(R.id.test_progress_info_text);
            this.stopButton = (TextView)root.findViewById(R.id.network_test_stop);
            this.resultButtons = new ResultButtons(root.findViewById(R.id.result_button_layout));
            this.locationViews = new LocationViews(root.findViewById(R.id.location_layout));
            this.resultLayout = root.findViewById(R.id.network_test_result_layout);
            this.progressLayout = root.findViewById(R.id.network_test_progress_layout);
            this.startLayout = root.findViewById(R.id.start_layout);
            this.startButton = (TextView)root.findViewById(R.id.start_button);
            // The result layout starts invisible and the gauge at zero until the first download
            // starts.
            resultLayout.setAlpha(0.0f);
            gauge.setTargetValue(0.0f);
        }
        
        /**
         * Shared failure state: clears the cards, resets progress and gauge, shows the message,
         * and turns the stop button into a restart that calls startTest. It neither sets cancelled
         * nor stops running tests.
         */
        public final void showError(final String text) {
            this.resultButtons.resetAll();
            this.progressBar.animate().setDuration(400L).alpha(1.0f);
            this.progressBar.setProgress(0);
            this.gauge.setTargetValue(0.0f);
            this.progressLayout.setVisibility(View.VISIBLE);
            this.progressLayout.animate().setDuration(1000L).alpha(1.0f);
            this.resultLayout.animate().setDuration(400L).alpha(0.0f);
            this.progressInfoText.setText(text);
            this.progressInfoText.animate().setDuration(300L).alpha(1.0f);
            this.stopButton.setVisibility(View.VISIBLE);
            this.stopButton.setText(R.string.network_dignosttics_restart);
            this.stopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        ViewHolder.this.stopButton.setVisibility(View.GONE);
                        startTest();
                    }
                });
        }
    }

    /**
     * Groups the three metric cards and the run-again and send buttons under the result button
     * layout.
     */
    public final class ResultButtons
    {
        final View root;
        final MetricCard downloadCard;
        final MetricCard uploadCard;
        final MetricCard latencyCard;
        final TextView startButton;
        final TextView sendButton;
        final View resultLayout;
        final View buttonLayout;

        /**
         * Only the download and upload cards get charts; the latency card shows its value alone.
         */
        public ResultButtons(final View root) {
            this.root = root;
            this.downloadCard = new MetricCard(root.findViewById(R.id.download_layout), true);
            this.uploadCard = new MetricCard(root.findViewById(R.id.upload_layout), true);
            this.latencyCard = new MetricCard(root.findViewById(R.id.latency_layout), false);
            this.startButton = (TextView)root.findViewById(R.id.start_test);
            this.sendButton = (TextView)root.findViewById(R.id.send_test);
            this.resultLayout = root.findViewById(R.id.result_layout);
            this.buttonLayout = root.findViewById(R.id.button_layout);
            this.latencyCard.titleText.setText(R.string.network_dignosttics_latency);
            this.latencyCard.icon.setImageResource(R.drawable.ic_network_latency);
            this.downloadCard.titleText.setText(R.string.network_dignosttics_download);
            this.downloadCard.icon.setImageResource(R.drawable.ic_network_download);
            this.uploadCard.titleText.setText(R.string.network_dignosttics_upload);
            this.uploadCard.icon.setImageResource(R.drawable.ic_network_upload);
        }
        
        /**
         * Resets all three cards; called at every test start, after a stop and on every error.
         */
        public final void resetAll() {
            this.latencyCard.reset();
            this.downloadCard.reset();
            this.uploadCard.reset();
        }
    }

    /**
     * One result tile. It shows a tinted, blinking icon while its test runs, then the final value;
     * the download and upload tiles also plot a live chart of samples.
     */
    final class MetricCard
    {
        final View root;
        final TextView titleText;
        final TextView valueText;
        final View valueLayout;
        final TextView unitText;
        final ImageView icon;
        final LineChart chart;
        /**
         * samples holds one Entry per progress update; labels supplies the x-axis strings that the
         * chart data needs, one per sample position.
         */
        final ArrayList<Entry> samples;
        final ArrayList<String> labels;
        final boolean hasChart;
        
        public MetricCard(final View root, final boolean hasChart) {
            this.samples = new ArrayList<Entry>();
            this.labels = new ArrayList<String>();
            this.root = root;
            this.hasChart = hasChart;
            this.titleText = (TextView)root.findViewById(R.id.title);
            this.valueText = (TextView)root.findViewById(R.id.value);
            this.valueLayout = root.findViewById(R.id.value_layout);
            this.unitText = (TextView)root.findViewById(R.id.unit_value);
            this.icon = (ImageView)root.findViewById(R.id.image);
            this.chart = (LineChart)root.findViewById(R.id.line_chart);
            chart.setNoDataText("");
            chart.setNoDataTextDescription("");
            if (hasChart) {
                // 500 blank x labels are prepared up front, and addSample adds more if a run goes
                // past them.
                for (int i = 0; i < 500; ++i) {
                    this.labels.add("");
                }
                final LineChart chart2 = this.chart;
                chart2.setNoDataTextDescription("");
                chart2.setDescription("");
                chart2.setTouchEnabled(false);
                chart2.setDragEnabled(false);
                chart2.setScaleEnabled(true);
                chart2.setPinchZoom(false);
                chart2.setDrawGridBackground(false);
                final XAxis xAxis = chart2.getXAxis();
                xAxis.setEnabled(false);
                final YAxis axisLeft = chart2.getAxisLeft();
                axisLeft.setDrawGridLines(false);
                axisLeft.setDrawAxisLine(false);
                axisLeft.setEnabled(false);
                chart2.getAxisRight().setEnabled(false);
                chart2.getLegend().setEnabled(false);
                axisLeft.setStartAtZero(true);
            }
        }
        
        /**
         * Marks the card as running: clears earlier samples, tints the icon and title, starts the
         * blink animation, and fades the chart in when b is true or out when it is false.
         */
        public final void showActive(final boolean b) {
            this.samples.clear();
            this.icon.setColorFilter(NetworkStatisticsFragment.this.getResources().getColor(R.color.blue));
            final Animation loadAnimation = AnimationUtils.loadAnimation(getAppContext(), R.anim.blink_animation);
            this.icon.startAnimation(loadAnimation);
            this.titleText.setTextColor(NetworkStatisticsFragment.this.getResources().getColor(R.color.blue));
            this.chart.animate().setDuration(400L).alpha(b ? 1.0f : 0.0f);
        }
        
        /**
         * Restores only the title colour; the icon keeps its tint and blink until reset, although
         * setValue fades it out.
         */
        public final void setIdleStyle() {
            this.titleText.setTextColor(NetworkStatisticsFragment.this.getResources().getColor(R.color.white));
        }
        
        /**
         * Fades in the value and unit and fades the icon out, so the result takes the icon's
         * place.
         */
        public final void setValue(final String s, final String s2) {
            this.valueLayout.animate().setDuration(600L).alpha(1.0f);
            this.icon.animate().setDuration(300L).alpha(0.0f);
            this.valueText.setText(s);
            this.unitText.setText(s2);
        }
        
        /**
         * Appends a point and redraws; cards without a chart ignore it. Example: the 501st sample
         * finds size 500 equal to the label count, so a 501st label is added first.
         */
        public final void addSample(final float n) {
            if (!this.hasChart) {
                return;
            }
            final int size = this.samples.size();
            if (size >= this.labels.size()) {
                this.labels.add("");
            }
            // The size before adding is the x-index, so points are numbered 0, 1, 2 in arrival
            // order.
            this.samples.add(new Entry(n, size));
            drawChart(this.chart, this.samples, this.labels);
        }
        
        /**
         * Returns the card to idle: white title and icon, value hidden, samples cleared, chart
         * cleared and faded out.
         */
        public final void reset() {
            this.samples.clear();
            this.titleText.setTextColor(NetworkStatisticsFragment.this.getResources().getColor(R.color.white));
            this.icon.setColorFilter(NetworkStatisticsFragment.this.getResources().getColor(R.color.white));
            this.valueLayout.animate().setDuration(300L).alpha(0.0f);
            this.icon.animate().setDuration(300L).alpha(1.0f);
            this.icon.clearAnimation();
            this.chart.clear();
            this.chart.animate().setDuration(300L).alpha(0.0f);
        }
        
        /**
         * Rebuilds the whole data set from every sample on each call, so the cost grows with the
         * run length. It draws a filled green cubic line with no circles, values or highlights.
         */
        private void drawChart(final LineChart lineChart, final ArrayList<Entry> list, final ArrayList<String> list2) {
            final LineDataSet set = new LineDataSet(list, "");
            set.setDrawCubic(true);
            set.setLineWidth(1.0f);
            set.setDrawFilled(true);
            set.setDrawCircles(false);
            set.setDrawValues(false);
            set.setFillColor(Color.GREEN);
            set.setFillAlpha(255);
            set.setDrawHighlightIndicators(false);
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            // LineData takes the label list as x-values together with the single data set.
            final LineData data = new LineData(list2, set);
            data.setDrawValues(false);
            data.setHighlightEnabled(false);
            lineChart.setData(data);
            lineChart.invalidate();
        }
    }

    /**
     * Holds the address and country text views of the location panel.
     */
    public final class LocationViews
    {
        final View root;
        final TextView primaryText;
        final TextView secondaryText;

        public LocationViews(final View root) {
            this.root = root;
            this.primaryText = (TextView)root.findViewById(R.id.location_primary);
            this.secondaryText = (TextView)root.findViewById(R.id.location_secondary);
        }
    }

    /**
     * Last formatted result of each stage with its fixed unit; nothing clears them between runs,
     * so a stage that produced no update keeps the previous run's value.
     */
    final class SpeedResults
    {
        public final SpeedValue latency;
        public final SpeedValue download;
        public final SpeedValue upload;

        public SpeedResults() {
            this.latency = new SpeedValue("", "ms");
            this.download = new SpeedValue("", "Mbps");
            this.upload = new SpeedValue("", "Mbps");
        }
    }
    
    /**
     * value is replaced by updateSpeedValue; unit is set once and never changes.
     */
    final class SpeedValue
    {
        public String value;
        public final String unit;

        public SpeedValue(final String value, final String unit) {
            this.value = value;
            this.unit = unit;
        }
    }
}
