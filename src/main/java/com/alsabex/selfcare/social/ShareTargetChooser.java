/*
 * Builds a filtered list of share destinations and shows it in a picker dialog. It asks the
 * package manager for every activity that accepts plain-text ACTION_SEND and keeps those whose
 * package name appears in the caller's filter list, one entry per package. It then adds fixed
 * entries for three known filter names not found among them. The list goes to DialogHelper's
 * social picker, whose SelectionListener receives the user's choice; if nothing qualifies, no
 * dialog is shown.
 */
package com.alsabex.selfcare.social;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.alsabex.discover.R;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

public final class ShareTargetChooser {

    private Context context;

    public ShareTargetChooser(Context mContext) {
        context = mContext;
    }

    /**
     * Case-sensitive match on packageName; returns false for an empty list and stops at the first
     * hit.
     */
    private static boolean containsPackage(List<ShareTarget> shareTargets, String name) {
        boolean result = false;
        for (ShareTarget shareTarget : shareTargets) {
            result = name.equals(shareTarget.packageName);
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Case-insensitive match, so a filter entry written in any letter case still selects the
     * installed package; an empty list gives false.
     */
    private static boolean containsIgnoreCase(List<String> list, String searchStr) {
        boolean result = false;
        for (String item : list) {
            result = item.equalsIgnoreCase(searchStr);
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Uses the default chooser title from resources.
     */
    public void show(List<String> filterList, DialogHelper.SelectionListener shareTargetSelectionListener) {
        showWithTitle(filterList, shareTargetSelectionListener,
                context.getString(R.string.share_chooser_text)
        );
    }

    public void showWithTitle(List<String> filterList, DialogHelper.SelectionListener shareTargetSelectionListener, String dialogTitle) {
        final PackageManager pm = context.getPackageManager();
        final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        final List<ShareTarget> shareTargets = new ArrayList<>();
        // Flag 0 returns every matching activity, not only default ones, so one app may appear
        // several times with different activities.
        final List<ResolveInfo> resolved = pm.queryIntentActivities(sharingIntent, 0);
        try {
            for (int i = 0; i < resolved.size(); i++) {
                ResolveInfo resInfo = resolved.get(i);
                final String packageName = resInfo.activityInfo.packageName;
                if (containsIgnoreCase(filterList, packageName)) {
                    // Only the first activity found for a package is kept; containsPackage skips
                    // later ones from the same package.
                    if (!shareTargets.contains(resInfo) && !containsPackage(shareTargets, packageName)) {
                        final String name = resInfo.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        final Drawable icon = resInfo.activityInfo.applicationInfo.loadIcon(context.getPackageManager());
                        final String activityName = resInfo.activityInfo.name;
                        shareTargets.add(new ShareTarget(name, icon, packageName, activityName));
                    }
                    AppLogger.logDebug("BonusFragment", "Package filter name is : " + packageName);
                }
            }
            // Targets in the filter list that are not installed still get a built-in entry
            for (String filterName : filterList) {
                // Fixed entries need an exact, case-sensitive name match and carry an empty
                // activity name, which sets them apart from installed targets.
                if (!containsPackage(shareTargets, filterName)) {
                    if (filterName.equals("com.facebook.katana")) {
                        String name = context.getString(R.string.facebook_title);
                        Drawable icon = context.getResources().getDrawable(R.drawable.ic_share_facebook);
                        shareTargets.add(new ShareTarget(name, icon, filterName, ""));
                    }
                    if (filterName.equals("com.twitter.android")) {
                        String name = context.getString(R.string.twitter_title);
                        Drawable icon = context.getResources().getDrawable(R.drawable.ic_share_twitter);
                        shareTargets.add(new ShareTarget(name, icon, filterName, ""));
                    }
                    if (filterName.equals("copy.text")) {
                        String name = context.getString(R.string.copy_text_title);
                        Drawable icon = context.getResources().getDrawable(R.drawable.ic_content_copy_black_24dp);
                        shareTargets.add(new ShareTarget(name, icon, filterName, ""));
                    }
                }
            }
        } catch (Exception | NoClassDefFoundError | NoSuchMethodError e) {
            // A failure while reading package data is printed, and the targets collected so far
            // are still shown.
            e.printStackTrace();
        }
        // An empty list, with no installed match and no fixed entry, ends here without a dialog.
        if (GeneralUtils.isListEmpty(shareTargets)) {
            return;
        }
        try {
            final Dialog dialog = DialogHelper.createSocialPickerDialog(context, shareTargets,
                    shareTargetSelectionListener, dialogTitle).create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
