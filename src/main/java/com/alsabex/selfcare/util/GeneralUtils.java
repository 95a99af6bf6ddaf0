/*
 * Collects static helpers used across the app: date and time formatting, font and avatar loading,
 * and intents that open the store, maps, browser, dialer, calendar and email. It also covers
 * telephony and fingerprint queries, and plan, addon and time-window lookups. Many helpers read
 * the application context from AmApplication instead of a passed one. Several swallow failures and
 * return an empty string, false, 0 or null instead of throwing.
 */
package com.alsabex.selfcare.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.util.ModelParser;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.model.CustomizeDataModel;
import com.alsabex.selfcare.data.prefs.SupportDetails;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.ui.dialog.CustomDialog;
import com.alsabex.selfcare.ui.support.SupportChatManager;
import com.zendesk.sdk.network.impl.DeviceInfo;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility methods.
 */
public final class GeneralUtils {

    /*
     * Determines if the specified String is null or contains only whitespace.
     *
     * @param str String being validated.
     * @return true if the String is null or blank.
     */
    public static boolean isBlank(String str) {
        // Trims before measuring, so a string of only spaces counts as blank, the same as null.
        return str == null || str.trim().length() == 0;
    }

    public static String formatDate(Date date) {
        // Delegates to formatDayMonth, giving a two-digit day and abbreviated month name.
        return formatDayMonth(date);
    }

    public static String formatDayMonth(Date date) {
        if (date == null) {
            return "";
        }

        String result = "";
        try {
            TimeZone timeZone = TimeZone.getDefault();
            // Builds a new formatter per call, so no SimpleDateFormat instance, which is not
            // thread-safe, is shared. Any formatting failure yields an empty string.
            SimpleDateFormat displayFormatter = new SimpleDateFormat("dd MMM");
            displayFormatter.setTimeZone(timeZone);
            result = displayFormatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatDayMonthYear(Date date) {
        if (date == null) {
            return "";
        }

        String result = "";
        try {
            TimeZone timeZone = TimeZone.getDefault();
            // Same as formatDayMonth with a four-digit year appended.
            SimpleDateFormat displayFormatter = new SimpleDateFormat("dd MMM yyyy");
            displayFormatter.setTimeZone(timeZone);
            result = displayFormatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatLongDate(Date date) {
        if (date == null) {
            return "";
        }

        String result = "";
        try {
            TimeZone timeZone = TimeZone.getDefault();
            // Uses the full month name instead of the abbreviated one.
            SimpleDateFormat displayFormatter = new SimpleDateFormat("dd MMMM yyyy");
            displayFormatter.setTimeZone(timeZone);
            result = displayFormatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Expects timeString as HH:mm:ss in UTC and pins it to today's UTC date to build an ISO
     * timestamp, which is then shown in local time. For example, 14:30:00 on a device at UTC+8
     * displays as 22:30, or 10:30 PM, depending on the device setting. A null parse result gives
     * an empty string.
     */
    public static String parseTodayTime(String timeString) {
        if (TextUtils.isEmpty(timeString)) {
            return "";
        }

        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(timeZone);
        String fakeDateStr = dateFormatter.format(calendar.getTime()) + "T" + timeString + ".000Z";

        Date date1 = ModelParser.parseDate(fakeDateStr, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        return formatTimeOfDay(date1);
    }

    /**
     * Formats the time of day based on the device's time format preferences.
     */
    public static String formatTimeOfDay(Date date) {
        if (date == null) {
            return "";
        }

        String result = "";
        try {
            TimeZone timeZone = TimeZone.getDefault();
            // getTimeFormat follows the device 12- or 24-hour setting, and the default zone
            // converts the instant to local time.
            DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(AmApplication.getAppContext());
            timeFormatter.setTimeZone(timeZone);
            result = timeFormatter.format(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks if the list is null or empty.
     */
    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Loads the font file named by a string resource from the assets fonts folder and creates a
     * new Typeface on each call. A missing file returns null, so callers must handle a null
     * Typeface.
     */
    public static Typeface getAppFont(boolean semibold) {
        Context context = AmApplication.getAppContext();
        int fontNameRes = semibold ? R.string.font_name_semibold : R.string.font_name_regular;

        Typeface appFont = null;
        try {
            appFont = Typeface.createFromAsset(context.getResources().getAssets(),
                        "fonts/" + context.getResources().getString(fontNameRes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appFont;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an absent package, which becomes false;
     * the returned info itself is not used.
     */
    public static boolean isPackageInstalled(String pkg) {
        try {
            PackageManager packageManager = AmApplication.getAppContext().getPackageManager();
            packageManager.getApplicationInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tries the store app first with the play_store_prefix resource plus the package, then retries
     * with the web prefix if no activity handles it. NEW_TASK lets a non-activity context start
     * either intent. A failure in the fallback is not caught here.
     */
    public static void openPlayStore(Context context, String appPackage){
        try {
            String prefix = context.getString(R.string.play_store_prefix);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + appPackage)); // Try Google play
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            String webPrefix = context.getString(R.string.play_store_web_prefix);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webPrefix + appPackage)); // Market (Google play) App seems not installed, let's try to open a webbrowser
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Joins the encoded name and address with a plus and tries the maps app. If the query is empty
     * or the maps app cannot resolve the intent, it falls back to a web maps search built only
     * from the coordinates. Any exception gives false; a started activity gives true.
     */
    public static boolean openMapLocation(Context context, String name, String address, double latitude, double longitude) {
        try {
            String intentPackage = "com.google.android.apps.maps";
            String query = "";
            if (!TextUtils.isEmpty(name)) {
                query += Uri.encode(name);
            }
            if (!TextUtils.isEmpty(address)) {
                query += "+" + Uri.encode(address);
            }

            //open maps with package
            Intent intent = null;
            if (!TextUtils.isEmpty(query)) {
                Uri uri;
                // Uses the coordinates only when both are strictly positive, so a zero, southern
                // or western coordinate drops to the text-only query.
                if (latitude > 0 && longitude > 0) {
                    uri = Uri.parse(String.format("geo:0,0?q=%f,%f(%s)", latitude, longitude, query));
                } else {
                    uri = Uri.parse(String.format("geo:0,0?q=%s", query));
                }
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(intentPackage);
            }

            //if package is not available/installed, open with browser
            if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
                Uri uri = Uri.parse(String.format("https://www.google.com/maps/search/?api=1&query=%f,%f", latitude, longitude));
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
            }

            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false rather than throwing when starting the activity fails for any reason.
     */
    public static boolean openUrl(Context context, String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            context.startActivity(browserIntent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void callSupportNumber(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        // Percent-encodes each hash so the tel URI keeps it, turning # into %23. The encoded form
        // is also the text the dialog shows.
        phone = phone.replace("#", Uri.encode("#"));
        final String finalPhone = phone;
        try {
            // The call starts only after the user confirms, and ACTION_CALL dials directly, which
            // needs the call permission. Any error while building or showing the dialog is
            // ignored.
            DialogHelper.createConfirmDialog(context,"", finalPhone,
                    () -> {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + finalPhone));
                        context.startActivity(callIntent);
                    },
                    () -> {},
                    context.getString(R.string.support_voicemail_call),
                    context.getString(R.string.cancel)).show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the calendar insert screen with a one-hour event starting at the given time. The date
     * must not be null, because Calendar.setTime reads it.
     */
    public static void addCalendarEvent(Context context, String title, String location, Date date) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.item/event");

        Calendar startCal = Calendar.getInstance();
        startCal.setTime(date);
        long start = startCal.getTimeInMillis();
        long end = startCal.getTimeInMillis() + (60 * 60 * 1000); //one hour

        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);

        context.startActivity(intent);
    }

    /**
     * Default subject to send emails to support.
     */
    public static String getSupportEmailSubject() {
        Context context = AmApplication.getAppContext();
        DeviceInfo deviceInfo = new DeviceInfo(context);
        // Reads device_os from the Zendesk device metadata and prefixes it with a space. The
        // subject ends with the phone number and a bracket holding the app name and OS.
        String deviceOsData = String.format(Locale.US, " %s", deviceInfo.getDeviceInfoAsMapForMetaData().get("device_os"));
        CredentialsPreferences credentialsPreferences = new CredentialsPreferences(context);
        return context.getString(R.string.support_email_subject_text) + credentialsPreferences.getNormalizedPhoneNumber()
                + " (" + context.getString(R.string.app_name) + " v1.0.13-discover.0, Android " + deviceOsData + ")";
    }

    /**
     * Default email body to send emails to support.
     */
    public static String getSupportEmailBody() {
        Context context = AmApplication.getAppContext();
        StringBuilder builder = new StringBuilder();
        String fullName = new UserPreferences(context).getFullName();
        // Flavour check; always true in this build.
        if ("discover".equalsIgnoreCase("discover")) {
            CredentialsPreferences credentialsPreferences = new CredentialsPreferences(context);
            String normalizedPhoneNumber = credentialsPreferences.getNormalizedPhoneNumber();
            builder.append(context.getString(R.string.support_email_body_text1, fullName, normalizedPhoneNumber));
        } else if (!TextUtils.isEmpty(fullName)) {
            builder.append(context.getString(R.string.support_email_body_text1, fullName, ""));
        } else {
            builder.append(context.getString(R.string.support_email_body_text2));
        }
        return builder.toString();
    }

    /**
     * Allows the user to send an email.
     */
    public static void sendEmail(Context context, String emailTo, String subject, String body) {
        Intent emailSelectorIntent = new Intent(Intent.ACTION_VIEW);
        // Concatenates subject and body into the mailto URI as given, puts the recipient in
        // EXTRA_EMAIL and shows a chooser. Afterwards the support chat manager stops waiting for
        // an agent.
        Uri uri = Uri.parse("mailto:?subject=" + subject + "&body=" + body);
        emailSelectorIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        emailSelectorIntent.setData(uri);
        context.startActivity(Intent.createChooser(emailSelectorIntent, "Send Email"));
        SupportChatManager.getInstance().stopWaitingForAgent();
    }

    /**
     * Sends a support email.
     */
    public static void sendSupportEmail(Context context, String subject, String body) {
        SupportDetails supportDetails = new SupportDetails(context);
        String supportEmail = supportDetails.getEmail();
        // With no configured support address it shows a toast and sends nothing.
        if (TextUtils.isEmpty(supportEmail)) {
            Toast.makeText(context, "Support email address is not available. Please try again later.", Toast.LENGTH_SHORT).show();
            return;
        }

        sendEmail(context, supportEmail, subject, body);
    }

    /** Whether the device has fingerprint hardware (the touch ID row is shown only then). */
    public static boolean isConnectedToWifi() {
        FingerprintManagerCompat networkManager = FingerprintManagerCompat.from(AmApplication.getAppContext());
        return networkManager.isHardwareDetected();
    }

    /** Whether a fingerprint is enrolled on the device (touch ID can be turned on only then). */
    public static boolean isConnectedToMobile() {
        FingerprintManagerCompat networkManager = FingerprintManagerCompat.from(AmApplication.getAppContext());
        return networkManager.hasEnrolledFingerprints();
    }

    /**
     * True only when fingerprint hardware exists and a fingerprint is enrolled, since both helpers
     * above query fingerprints.
     */
    public static boolean isFullyConnected() {
        return isConnectedToWifi() && isConnectedToMobile();
    }

    /**
     * Formats the given time in milliseconds to display in days or day.
     */
    public static String getUpgradeDaysText(long timeInMillis) {
        Context context = AmApplication.getAppContext();
        int days;
        if (timeInMillis > 0) {
            float oneDay = 24 * 60 * 60 * 1000;
            // Rounds partial days up, so 25 hours gives 2 and the plural string. Any time up to 24
            // hours gives 1, and zero or negative gives 0; both 0 and 1 use the singular string.
            days = (int) Math.ceil(timeInMillis / oneDay);
        } else {
            days = 0;
        }

        if (days > 1) {
            return context.getString(R.string.circles_switch_dashboard_upgrade_days, String.valueOf(days));
        } else {
            return context.getString(R.string.circles_switch_dashboard_upgrade_day, String.valueOf(days));
        }
    }

    public static String getPlanName(String planTypeId) {
        Context context = AmApplication.getAppContext();
        // planTypeId must not be null, because a switch on a null String throws
        // NullPointerException. Any unknown id yields an empty name.
        switch (planTypeId) {
            case "CirclesSwitch": {
                return context.getString(R.string.circles_switch_plan_name);
            }
            default: {
                return "";
            }
        }
    }

    public static int getMobileNetworkCode() {
        String mobileNetworkCode = "";
        Context context = AmApplication.getAppContext();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperator();
        if(!TextUtils.isEmpty(networkOperator)) {
            // The network operator string is the three-digit country code followed by the network
            // code, so the rest after index 3 is parsed; 12345 gives 45. Empty or non-numeric
            // values give 0.
            mobileNetworkCode = networkOperator.substring(3);
            try {
                return Integer.parseInt(mobileNetworkCode);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public static int getMobileCountryCode() {
        String mobileCountryCode = "";
        Context context = AmApplication.getAppContext();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperator();
        if(!TextUtils.isEmpty(networkOperator)) {
            // Takes the first three characters as the country code, so 12345 gives 123.
            mobileCountryCode = networkOperator.substring(0, 3);
            try {
                return Integer.parseInt(mobileCountryCode);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public static void loadAvatar(ImageView imgView) {
        if (imgView == null) {
            return;
        }
        Context context = AmApplication.getAppContext();
        UserPreferences userPreferences = new UserPreferences(context);
        String avatarKey = userPreferences.getAvatarExternalId();
        String filepath = userPreferences.getAvatarLocalPath();
        File file = new File(filepath);
        Uri filepathUri = null;
        // When the saved file is absent the Uri stays null, and Picasso then shows only the
        // placeholder picked from the avatar id. The image is cropped to a circle.
        if (file.exists()) {
            filepathUri = Uri.fromFile(file);
        }

        int defaultImageRes = getDefaultAvatarRes(avatarKey);
        PicassoHolder.getPicasso()
                .load(filepathUri)
                .placeholder(defaultImageRes)
                .transform(PicassoHolder.getCircleTransformation())
                .into(imgView, null);
    }

    public static void loadAvatarUrl(ImageView imgView, String avatarUrl) {
        if (imgView == null || TextUtils.isEmpty(avatarUrl)) {
            return;
        }

        // The URL itself is the placeholder key, so unless it equals a default name the first
        // default avatar shows while loading.
        int defaultImageRes = getDefaultAvatarRes(avatarUrl);
        PicassoHolder.getPicasso()
                .load(avatarUrl)
                .placeholder(defaultImageRes)
                .transform(PicassoHolder.getCircleTransformation())
                .into(imgView, null);
    }

    /**
     * Maps default2 to default5 to their drawables; null, empty, default1 or any other key falls
     * back to default1.
     */
    private static int getDefaultAvatarRes(String avatarKey) {
        boolean equals = !TextUtils.isEmpty(avatarKey) && !avatarKey.equals("default1");
        if (equals) {
            if (avatarKey.equals("default2")) {
                return R.drawable.ic_profile_avatar_default2;
            } else if (avatarKey.equals("default3")) {
                return R.drawable.ic_profile_avatar_default3;
            } else if (avatarKey.equals("default4")) {
                return R.drawable.ic_profile_avatar_default4;
            } else if (avatarKey.equals("default5")) {
                return R.drawable.ic_profile_avatar_default5;
            }
        }
        return R.drawable.ic_profile_avatar_default1;
    }

    public static int getAvatarBorderWidth() {
        return AmApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.avatar_border_width);
    }

    public static int parseColorOrDefault(String colorString) {
        int iconColor = android.graphics.Color.WHITE;
        // Falls back to white when the string is empty or Color.parseColor rejects it; #FF0000
        // parses, an unknown name does not.
        if (!TextUtils.isEmpty(colorString)) {
            try {
                iconColor = android.graphics.Color.parseColor(colorString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iconColor;
    }

    public static void showPayNowConfirmation(Activity activity, BillHistoryModel pendingBill, Runnable onAction) {
        // Does nothing if the activity is null or finishing; pendingBill must not be null past
        // this point. The body names the pay-now price and the cached card number.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        CustomDialog.CustomDialogState dialogState = new CustomDialog.CustomDialogState();
        dialogState.setTitle(activity.getString(R.string.pay_now_confirmation_title));
        String priceText = DisplayFormatter.formatPriceAdjusted(pendingBill.mPayNowPrice, false);
        dialogState.backgroundColorRes = R.color.ncl_toolbar_bg_color;
        dialogState.textColorRes = R.color.ncl_textColorPrimary;
        dialogState.closeIconRes = R.drawable.ic_close_dark;
        dialogState.setBody(
                activity.getString(R.string.pay_now_confirmation_message,
                    priceText,
                    UserPreferences.getInstance().getCreditCardNumber())
        );
        dialogState.title = activity.getString(R.string.pay_now_confirmation_button_title);
        dialogState.buttonsEnabled = true;
        dialogState.setPrimaryAction(onAction);
        dialogState.show(activity);
    }

    /**
     * Finds, among the customised plan's addons, the roaming addon whose id the server settings
     * name.
     */
    public static GeneralAddonModel getPlanAddon(CustomizeDataModel customisedPlanInfo) {
        if (customisedPlanInfo == null) {
            return null;
        }
        String planId = ServerSettings.getInstance().getRoamingAddonId();
        List<GeneralAddonModel> generalAddons = customisedPlanInfo.mGeneralAddonList;
        if (isListEmpty(generalAddons)) {
            return null;
        }

        for (GeneralAddonModel generalAddon: generalAddons) {
            // Returns the first addon whose id matches; null when none match or the list is null
            // or empty.
            if (planId.equals(generalAddon.mId)) {
                return generalAddon;
            }
        }
        return null;
    }

    public static boolean isTimeInRange(Calendar currentTime, String start, String end) {
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
            return false;
        }

        // The formatter uses UTC to match the times, which are parsed as UTC; start and end
        // must be "HH:mm:ss".
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateString = dateFormatter.format(currentTime.getTime());
        // Both bounds become UTC instants on the current time's UTC date.
        Date startTime = ModelParser.parseDate(dateString + "T" + start + ".000Z", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date endTime = ModelParser.parseDate(dateString + "T" + end + ".000Z", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        Calendar startTimeCal = Calendar.getInstance();
        startTimeCal.setTime(startTime);
        Calendar endTimeCal = Calendar.getInstance();
        endTimeCal.setTime(endTime);
        // Both bounds are exclusive, so a time exactly at start or end is out of range. A window
        // whose end is earlier than its start on that date, such as 22:00:00 to 02:00:00, never
        // matches.
        boolean result = currentTime.after(startTimeCal) && currentTime.before(endTimeCal);
        return result;
    }

}
