package com.alsabex.selfcare.ui.customization;

import android.text.TextUtils;

import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.BasicDataModel;
import com.alsabex.api.model.account.BasicPlanModel;
import com.alsabex.api.model.account.ExtraAddonModel;
import com.alsabex.api.model.account.ExtraDataContainer;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.SubscribedAddon;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.model.CustomizeDataModel;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Observer for plan changes. Used to hold changes and calculate new plan price.
 *
 */
public final class CustomizedPlanObserver {

    private HashMap<String, ArrayList<GeneralAddonModel>> addonsById;
    final HashMap<AddonType, ExtraAddonModel> addonsByType;
    CustomizeDataModel data;

    /**
     * Set by the card container while it rebuilds its cards; selections reported meanwhile are
     * ignored.
     */
    boolean planChanged;

    /**
     * Create a new instance of the plan changes observer.
     *
     * @param data Primary data model used to initialize and track plan changes.
     */
    public CustomizedPlanObserver(CustomizeDataModel data) {
        this.data = data;
        this.addonsByType = new HashMap<>();
        buildAddonIndex(data.mUserPlanModel);
    }

    /**
     * Hold reference to a selected plan change.
     *
     * @param addon The newly selected plan change.
     */
    public void putAddon(ExtraAddonModel addon) {
        // A null addon is ignored; a later addon of the same type replaces the earlier one.
        if (addon != null) {
            addonsByType.put(addon.mAddonType, addon);
        }
    }

    /**
     * Check if the changes are different from the existing user data.
     *
     * @return True if plan data has changed.
     */
    public boolean isPlanChanged() {
        // data
        ExtraAddonModel newDataAddon = addonsByType.get(AddonType.data);
        ExtraAddonModel oldDataAddon = getSubscribedAddon(AddonType.data);
        boolean isDataChanged = !isSameAddon(oldDataAddon, newDataAddon);
        // calls
        ExtraAddonModel newCallAddon = addonsByType.get(AddonType.calls);
        ExtraAddonModel oldCallAddon = getSubscribedAddon(AddonType.calls);
        boolean isCallsChanged = !isSameAddon(oldCallAddon, newCallAddon);
        // sms
        ExtraAddonModel newSmsAddon = addonsByType.get(AddonType.sms);
        ExtraAddonModel oldSmsAddon = getSubscribedAddon(AddonType.sms);
        boolean isSmsChanged = !isSameAddon(oldSmsAddon, newSmsAddon);
        AppLogger.logDebug("CustomizedPlanObserver", "isPlanChanged : isDataChanged: "+isDataChanged+
                " isCallsChanged : "+isCallsChanged +" isSmsChanged : "+isSmsChanged);

        return isDataChanged || isCallsChanged || isSmsChanged;
    }

    /**
     * Calculate the possible price after the plan changes.
     *
     * @return The adjusted plan price.
     */
    public PriceModel calculatePrice() {
        PriceModel basePrice = data.mUserPlanModel.mBill.mPrice;
        double newPriceValue = basePrice.mValue;

        // data
        ExtraAddonModel dataAddon = addonsByType.get(AddonType.data);
        ExtraAddonModel currentDataAddon = getSubscribedAddon(AddonType.data);
        // The price is the bill price plus the difference for each type. Example: bill 30, current
        // data addon 5, chosen data addon 8, gives 33. A type not chosen adds 0 and subtracts the
        // current price, as if removed.
        newPriceValue = newPriceValue + getAddonPrice(dataAddon) - getAddonPrice(currentDataAddon);
        // calls
        ExtraAddonModel callsAddon = addonsByType.get(AddonType.calls);
        ExtraAddonModel currentCallsAddon = getSubscribedAddon(AddonType.calls);
        newPriceValue = newPriceValue + getAddonPrice(callsAddon) - getAddonPrice(currentCallsAddon);
        // sms
        ExtraAddonModel smsAddon = addonsByType.get(AddonType.sms);
        ExtraAddonModel currentSmsAddon = getSubscribedAddon(AddonType.sms);
        newPriceValue = newPriceValue + getAddonPrice(smsAddon) - getAddonPrice(currentSmsAddon);
        // Prefix, postfix and discount are copied from the bill price unchanged; the discount is
        // not applied to the difference.
        return new PriceModel(basePrice.mPrefix, newPriceValue, basePrice.mPostfix, basePrice.mDiscount);
    }

    /**
     * Check if two addons are considered the same.
     *
     * @param srcAddon The addon to check against.
     * @param targetAddon The target addon.
     *
     * @return True if the addons have the same id, or if the source is null and the target is a dummy addon.
     */
    static boolean isSameAddon(ExtraAddonModel srcAddon, ExtraAddonModel targetAddon) {
        // With no subscribed addon, no selection or a "dummy" selection counts as unchanged, so
        // opening the screen shows no change.
        if (srcAddon == null) {
            return isDummyAddon(targetAddon);
        } else if (targetAddon == null) {
            return false;
        }
        // check their ids
        String id1 = srcAddon.mAddonId;
        String id2 = targetAddon.mAddonId;
        // Blank ids never match, even with each other, so two addons without ids count as a
        // change. Case is ignored.
        return !GeneralUtils.isBlank(id1) && !GeneralUtils.isBlank(id2) && id1.equalsIgnoreCase(id2);
    }

    /**
     * Check if an addon is a dummy addon.
     *
     * @param addon The addon to check.
     *
     * @return True if the addon is considered dummy.
     */
    static boolean isDummyAddon(ExtraAddonModel addon) {
        // Null counts as dummy, so isSameAddon(null, null) is true.
        return addon == null || "dummy".equalsIgnoreCase(addon.mAddonId);
    }

    /**
     * Get the user subscribed addon by its type.
     *
     * @param addType The type of addon to get.
     *
     * @return The subscribed addon object.
     */
    final ExtraAddonModel getSubscribedAddon(AddonType addType) {
        // Only data, calls and sms map to a field; other types and a missing subscription give
        // null.
        SubscribedAddon subscribedAddon = data.mUserPlanModel.mSubscribeAddons;
        if (subscribedAddon != null) {
            if (addType == AddonType.data) {
                return subscribedAddon.mDataAddon;
            } else if (addType == AddonType.calls) {
                return subscribedAddon.mCallAddon;
            } else if (addType == AddonType.sms) {
                return subscribedAddon.mSmsAddon;
            }
        }
        return null;
    }

    /**
     * Check if there is extra data primary model.
     *
     * @return True if extra data primary is on.
     */
    public boolean hasExtraDataPrimary() {
        ExtraDataContainer container = data.mExtraDataContainer;
        return (container != null && container.primaryEnabled && container.dataList != null);
    }

    /**
     * Check if there is extra data secondary model.
     *
     * @return True if extra data secondary is on.
     */
    public boolean hasExtraDataSecondary() {
        ExtraDataContainer container = data.mExtraDataContainer;
        return (container != null && container.secondaryEnabled && container.callsList != null);
    }

    /**
     * Check if there is extra data tertiary model.
     *
     * @return True if extra data tertiary is on.
     */
    public boolean hasExtraDataTertiary() {
        ExtraDataContainer container = data.mExtraDataContainer;
        return (container != null && container.tertiaryEnabled && container.smsList != null);
    }

    /**
     * Build the global addon id index from the new user plan model.
     *
     * @param model The new user plan model.
     */
    final void buildAddonIndex(UserPlanModel model) {
        // The index is rebuilt from scratch, so ids gone from the new model are dropped. Addons
        // sharing an id are kept in one list in input order.
        addonsById = new HashMap<>();
        SubscribedAddon subscribedAddon = model.mSubscribeAddons;
        if (subscribedAddon == null) {
            return;
        }
        List<GeneralAddonModel> subAddonGrpList = subscribedAddon.mGeneralAddonList;
        if (subAddonGrpList == null) {
            return;
        }
        String id;
        for (GeneralAddonModel currAddon : subAddonGrpList) {
            id = currAddon.mId;
            if (!addonsById.containsKey(id)) {
                ArrayList<GeneralAddonModel> addons = new ArrayList<>();
                addons.add(currAddon);
                addonsById.put(id, addons);
            } else {
                ArrayList<GeneralAddonModel> addons = addonsById.get(id);
                if (addons != null) {
                    addons.add(currAddon);
                }
            }
        }
    }

    public GeneralAddonModel getGeneralAddon(String mAddonId) {
        if (addonsById == null) {
            return null;
        }
        // Every list entry was stored under its own mId, so in practice the first entry is
        // returned.
        if (!addonsById.containsKey(mAddonId)) {
            return null;
        }
        ArrayList<GeneralAddonModel> subAddons = addonsById.get(mAddonId);
        if (subAddons == null) {
            return null;
        }
        for (GeneralAddonModel subAddon : subAddons) {
            if (subAddon.mId.equals(mAddonId)) {
                return subAddon;
            }
        }
        return null;
    }

    /**
     * Check if the group addon has any sub-addon with a future active date.
     *
     * @param addonId The group id to check.
     *
     * @return True if any subaddon is marked as future.
     */
    public boolean hasFutureAddon(String addonId) {
        if (addonsById != null && addonsById.containsKey(addonId)) {
            ArrayList<GeneralAddonModel> addons = addonsById.get(addonId);
            if (addons == null) {
                return false;
            }
            for (GeneralAddonModel addon : addons) {
                if (addon.future) {
                    return addon.future;
                }
            }
        }
        return false;
    }
    /**
     * Check if the group addon has any sub-addon marked as current.
     *
     * @param addonId The id of the group addon.
     *
     * @return True if any subaddon is marked as current.
     */
    public boolean hasCurrentAddon(String addonId) {
        if (addonsById != null && addonsById.containsKey(addonId)) {
            ArrayList<GeneralAddonModel> addons = addonsById.get(addonId);
            if (addons == null) {
                return false;
            }
            for (GeneralAddonModel addon : addons) {
                if (addon.current) {
                    return addon.current;
                }
            }
        }
        return false;
    }

    /**
     * Check if the group id is present in the available list.
     *
     * @param addonId The group id to check.
     *
     * @return True if the group addon is part of the available list.
     */
    public boolean isAvailableAddon(String addonId) {
        // Plain list membership; case is not ignored here.
        return data.mAvailableAddonIds.contains(addonId);
    }

    /**
     * Get the number value set for an addon type.
     *
     * @param addType The type of addon to check.
     *
     * @return The current set value of the addon.
     */
    public double getAddonValue(AddonType addType) {
        ExtraAddonModel customPlan = addonsByType.get(addType);
        return customPlan != null ? customPlan.mValue : 0;
    }

    /**
     * Get the default value for the provided addon type.
     *
     * @param addType The type of addon to check.
     *
     * @return The base value of the matching addon.
     */
    public int getBasicValue(AddonType addType) {
        BasicPlanModel basicPlan = data.mUserPlanModel.mBasicPlan;
        if (basicPlan != null) {
            BasicDataModel basicData = null;
            if (addType == AddonType.data) {
                basicData = basicPlan.mData;
            } else if (addType == AddonType.calls) {
                basicData = basicPlan.mCalls;
            } else if (addType == AddonType.sms) {
                basicData = basicPlan.mSms;
            }
            // A missing basic plan or an unmapped type gives 0.
            return basicData != null ? basicData.mValue : 0;
        }
        return 0;
    }

    /**
     * Check if add-on actions may be taken now: not while the server's update countdown runs.
     *
     * @return True if no update delay is active.
     */
    public static boolean isActionEnabled() {
        return !AmApplication.getControllerService().getControllers().getSessionView().isUpdateDelayed();
    }

    /**
     * Check if user is postpaid or prepaid.
     *
     * @return True if a postpaid user.
     */
    public static boolean isPostpaid() {
        // The account's user type tells it: a Circles Zero (prepaid) account returns false.
        return !CredentialsPreferences.getInstance()
                               .isCirclesZero();
    }


    /**
     * Retrieve the addon effective date for the given addon group id. The addon will be checked
     * against its current and future addon statuses.
     *
     * @param addonId The id of the sub-addon.
     * @param isCurrent Check against the future or current addon.
     * @param isGroupDate If the date should come from the general group.
     *
     * @return The formatted expiry/start date of the selected addon.
     */
    public String getAddonDate(String addonId, boolean isCurrent, boolean isGroupDate) {
        String subAddonDate = "";
        // Unlike getGeneralAddon, this and the methods below expect addonsById to be set, which
        // the constructor does.
        ArrayList<GeneralAddonModel> subAddons = addonsById.get(addonId);
        if (GeneralUtils.isListEmpty(subAddons)) {
            return subAddonDate;
        }
        // The group date is the expiry of the first sub-addon, whatever its status.
        if (isGroupDate) {
            GeneralAddonModel genSubAddon = subAddons.get(0);
            return genSubAddon != null ? GeneralUtils.formatDayMonth(genSubAddon.expiryDate) : subAddonDate;
        }

        GeneralAddonModel filterAddon = null;
        boolean isFutureSet = false;
        boolean isCurrentSet = false;
        for (GeneralAddonModel subAddon : subAddons) {
            if (!isCurrentSet) {
                isCurrentSet = subAddon.current;
            }
            if (!isFutureSet) {
                isFutureSet = subAddon.future;
            }
            // Once both a current and a future entry have been seen, the result is empty, whatever
            // the later entries are.
            if (isCurrentSet && isFutureSet) {
                return "";
            }
            // The last entry not matching the asked status is kept: not current when isCurrent,
            // not future otherwise.
            if (isCurrent && !subAddon.current) {
                filterAddon = subAddon;
             } else if (!isCurrent && !subAddon.future) {
                filterAddon = subAddon;
                }
        }
        // Only future entries seen: show their start date. Only current seen: show the expiry
        // date. No flagged entry gives "".
        if (!isCurrentSet && isFutureSet && filterAddon != null) {
            subAddonDate = GeneralUtils.formatDayMonth(filterAddon.startDate);
        } else if (isCurrentSet && !isFutureSet && filterAddon != null) {
            subAddonDate = GeneralUtils.formatDayMonth(filterAddon.expiryDate);
        }
        return subAddonDate;
    }
    /**
     * Check if a group id has an inner subaddon.
     *
     * @param addonId The group to check.
     * @param subAddonId The sub addon to check.
     *
     * @return True if the group has the expected subAddonId.
     */
    public boolean hasSubAddon(String addonId, String subAddonId) {
        ArrayList<GeneralAddonModel> subAddons = addonsById.get(addonId);
        if (GeneralUtils.isListEmpty(subAddons)) {
            return false;
        }
        for (GeneralAddonModel subAddon : subAddons) {
            List<GeneralAddonModel> subAddonList = subAddon.mSubAddonList;
            if (GeneralUtils.isListEmpty(subAddonList)) {
                continue;
            }
            for (GeneralAddonModel innerAddon : subAddonList) {
                // The argument is the receiver, so a null subAddonId throws unless the lists are
                // empty.
                if (subAddonId.equalsIgnoreCase(innerAddon.mId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any inner sub-addon of the group is still pending.
     */
    public boolean hasPendingSubAddon(String addonId) {
        ArrayList<GeneralAddonModel> subAddons = addonsById.get(addonId);
        if (GeneralUtils.isListEmpty(subAddons)) {
            return false;
        }
        for (GeneralAddonModel subAddon : subAddons) {
            List<GeneralAddonModel> subAddonList = subAddon.mSubAddonList;
            if (GeneralUtils.isListEmpty(subAddonList)) {
                continue;
            }
            for (GeneralAddonModel innerAddon : subAddonList) {
                if (innerAddon.mIsPending) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get the inner addon subtitle if any.
     *
     * @param addonId The addon group id to check.
     *
     * @return The inner addon subtitle, if any.
     */
    public String getSubAddonSubtitle(String addonId) {
        ArrayList<GeneralAddonModel> subAddons = addonsById.get(addonId);
        if (GeneralUtils.isListEmpty(subAddons)) {
            return "";
        }
        for (GeneralAddonModel subAddon : subAddons) {
            List<GeneralAddonModel> subAddonList = subAddon.mSubAddonList;
            if (GeneralUtils.isListEmpty(subAddonList)) {
                continue;
            }
            // The first non-empty subtitle is returned, in group order then inner order.
            for (GeneralAddonModel innerAddon : subAddonList) {
                String subtitle = innerAddon.mSubtitle;
                if (!TextUtils.isEmpty(subtitle)) {
                    return subtitle;
                }
            }
        }
        return "";
    }

    /**
     * Get the inner addon id if any.
     *
     * @param addonId The addon to check.
     *
     * @return The matching inner subAddon id, if any.
     */
    public String getSubAddonId(String addonId) {
        ArrayList<GeneralAddonModel> subAddons = addonsById.get(addonId);
        if (GeneralUtils.isListEmpty(subAddons)) {
            return "";
        }
        for (GeneralAddonModel subAddon : subAddons) {
            List<GeneralAddonModel> subAddonList = subAddon.mSubAddonList;
            if (GeneralUtils.isListEmpty(subAddonList)) {
                continue;
            }
            // The first non-empty inner id is returned, in the same order as getSubAddonSubtitle.
            for (GeneralAddonModel innerAddon : subAddonList) {
                String id = innerAddon.mId;
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            }
        }
        return "";
    }

    /**
     * Check if the addon id is associated with an addon with sub-addons or not.
     *
     * @param addonId The addon to check.
     *
     * @return True if the addon have sub-addons.
     */
    public boolean hasAddonGroup(String addonId) {
        if (TextUtils.isEmpty(addonId)) {
            return false;
        }
        List<GeneralAddonModel> subAddons = addonsById.get(addonId);
        return !GeneralUtils.isListEmpty(subAddons);
    }

    /**
     * Get the billing start date.
     *
     * @return The billing start date.
     */
    public Date getBillingStartDate() {
        return data.mUserPlanModel.mBillingCycle.mStartDate;
    }

    /**
     * Get the addon price safely.
     *
     * @param addon The addon to check.
     *
     * @return The addon current value.
     */
    static double getAddonPrice(ExtraAddonModel addon) {
        return (addon != null && addon.mPrice != null) ? addon.mPrice.mValue : 0;
    }

    static float getAddonValueFloat(ExtraAddonModel addon) {
        return addon != null ? (float) addon.mValue : 0;
    }
}
