/*
 * Gathers static entry points that pick and launch the app's dialogs and help screens. The
 * identity check chooses a date-of-birth, fingerprint or passcode dialog from stored security
 * toggles and hands the caller's Runnable to whichever launcher it builds. The boost purchase flow
 * first checks a lockdown flag from the session view and then a caller-supplied DFF flag. Only
 * then does it fill a CommonActionDialog.ActionConfig from the addon model and user preferences.
 * The FAQ helpers either open one article screen or fall back to the help center with stored
 * default category and section, and the remaining methods build CustomDialog states for lockdown,
 * DFF and blocked messages.
 */
package com.alsabex.selfcare.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.presenter.SessionView;
import com.alsabex.selfcare.core.support.SupportCallbacks;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.prefs.SecurityDetails;
import com.alsabex.selfcare.data.prefs.SupportDetails;
import com.alsabex.selfcare.faq.article.ArticleDetailsActivity;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.dialog.action.actions.BoostDetailsAction;
import com.alsabex.selfcare.ui.dialog.action.actions.BoostOptionAction;
import com.alsabex.selfcare.ui.dialog.action.actions.BoostPurchaseAction;
import com.alsabex.selfcare.ui.dialog.touchid.UserTouchIdValidateDialog;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

public final class AppDialogs {

    /**
     * Launches the passcode dialog on the application context without consulting any security
     * toggle; showValidation falls back to it when fingerprint checking cannot be used.
     */
    public static void showPasscodeValidation(Runnable callback) {
        Context context = AmApplication.getAppContext();

        UserPasscodeValidateDialog.UserPasscodeValidateDialogLauncher dialog = new UserPasscodeValidateDialog.UserPasscodeValidateDialogLauncher();
        dialog.setCallback(callback);
        dialog.show(context);
    }

    public static void showValidation(Runnable callback) {
        Context context = AmApplication.getAppContext();
        SecurityDetails details = new SecurityDetails(context);
        boolean isDOBEnabled = details.dateOfBirthToggle.isChecked();
        boolean isPasscodeEnabled = details.passcodeToggle.isChecked();
        boolean isIdentityInfo = details.isIdentityInfo();

        // Date of birth wins whenever its toggle is on or no identity info is stored, even if
        // passcode is also enabled. With identity info present and both the DOB and passcode
        // toggles off, neither branch runs, so no dialog is shown and the callback is not handed
        // on.
        if (isDOBEnabled || !isIdentityInfo) {
            context = AmApplication.getAppContext();
            UserDOBValidateDialog.UserDOBValidateDialogLauncher dialog = new UserDOBValidateDialog.UserDOBValidateDialogLauncher();
            dialog.setCallback(callback);
            dialog.show(context);
        } else if (isPasscodeEnabled) {
            boolean isTouchIdEnabled = details.touchIdToggle.isChecked();
            // Fingerprint needs both its toggle and a full connection; for example, toggle on but
            // offline drops to the passcode dialog.
            if (isTouchIdEnabled && GeneralUtils.isFullyConnected()) {
                context = AmApplication.getAppContext();
                UserTouchIdValidateDialog.Launcher dialog = new UserTouchIdValidateDialog.Launcher();
                dialog.setCallback(callback);
                dialog.show(context);
            } else {
                showPasscodeValidation(callback);
            }
        }
    }

    /**
     * Checks run in a fixed order. A null context ends silently, and lockdown shows the account
     * message even when addonModel is null. A null addon then ends silently, and a DFF block shows
     * the DFF dialog wired to dffDismiss instead of the purchase dialog.
     */
    public static void showBoostPurchaseDialog(Context context, BoostAddonModel addonModel, Runnable dismissTask, Runnable closeTask, boolean isBlockedDFF, Runnable dffDismiss) {
        if (context == null) {
            return;
        }

        if (isBlocked()) {
            showAccountMessage(context);
            return;
        }

        if (addonModel == null) {
            return;
        }

        if (isBlockedDFF) {
            showDffMessageDialog(context, dffDismiss);
            return;
        }

        // Default texts: payment info becomes the disclaimer, the monthly suffix becomes the
        // action text only for recurrent addons, and the adjusted price becomes the pre-text.
        String addonTitle = DisplayFormatter.formatPaymentInfo(addonModel.mPaymentType, false, false, true);

        String id = addonModel.mAddonId;
        String title = addonTitle;
        String description = addonModel.mRecurrent ? context.getString(R.string.monthly_postfix) : "";

        String message = DisplayFormatter.formatPriceAdjusted(addonModel.mPrice, false);

        boolean isFreeBoostExists = !GeneralUtils.isListEmpty(addonModel.freeBoostList);
        String freeBoostId = "";

        // A free boost overrides all three texts and passes only the first id of freeBoostList to
        // the purchase action.
        if (isFreeBoostExists) {
            title = context.getString(R.string.free_boost_purchase_disclaimer);
            description = "";
            message = context.getString(R.string.free);
            freeBoostId = addonModel.freeBoostList.get(0);
        }

        int backgroundResId = R.drawable.selector_button_yellow;
        int colorId = R.color.yellow;

        // Unlimited boosts use purple buttons
        boolean isUnlimited = addonModel.isUnlimited;
        // For unlimited addons the formatted quantity is replaced by the model's subtitle, and
        // this dataMin feeds the purchase action, the details action and the title texts below.
        String dataMin = DisplayFormatter.formatQuantity(addonModel.mValue, addonModel.mUnitType);
        if (isUnlimited) {
            dataMin = addonModel.subTitle;
            backgroundResId = R.drawable.selector_button_purple;
            colorId = R.color.purple;
        }
        final CommonActionDialog.ActionConfig dialogConfig = new CommonActionDialog.ActionConfig();

        BoostPurchaseAction action = new BoostPurchaseAction(id, freeBoostId, addonModel.mPaymentType, isFreeBoostExists, dataMin);
        BoostDetailsAction schedule = new BoostDetailsAction(id, dataMin);
        dialogConfig.primaryAction = action;
        dialogConfig.secondaryAction = schedule;

        dialogConfig.buttonText = context.getString(R.string.boost_dialog_button_title);
        dialogConfig.buttonBackgroundRes = backgroundResId;
        dialogConfig.buttonTextColorRes = colorId;
        dialogConfig.actionText = description;
        dialogConfig.disclaimer = title;
        dialogConfig.preText = message;

        dialogConfig.onClose = closeTask;

        dialogConfig.logoUrl = UserPreferences.getInstance().getPromoPurchaseImageUrl();
        dialogConfig.imageUrl = addonModel.boostImageUrl;
        dialogConfig.cardType = UserPreferences.getInstance().getCreditCardType();
        dialogConfig.cardNumber = UserPreferences.getInstance().getCreditCardNumber();

        boolean isPromoPurchaseAllowed = UserPreferences.getInstance().getBoolean("promo_purchase_allowed", false);
        boolean isCirclesZero = CredentialsPreferences.getInstance().isCirclesZero();

        // Promo purchase needs the stored flag and an account that is not circles zero; for
        // example, flag true with circles zero true gives false, so the promo branch is skipped.
        isPromoPurchaseAllowed = isPromoPurchaseAllowed && !isCirclesZero;

        dialogConfig.hideBottomBar = isPromoPurchaseAllowed && !isUnlimited;
        // The layout is centered whenever any credit card type is stored, independent of the promo
        // decision.
        dialogConfig.centered = !UserPreferences.getInstance().getCreditCardType().isEmpty();

        // Unlimited addons never take the promo branch. Only this branch leaves onDismiss unset
        // and logs a view event whose label joins the bank name and dataMin.
        if (isPromoPurchaseAllowed && !isUnlimited) {
            dialogConfig.title = context.getString(R.string.promo_boost_purchase_dialog_title, dataMin);
            AmApplication.getControllerService().getControllers().getAnalytics()
                    .trackEvent("promoBoostPurchaseDialogViewed", "Boost", "Promo Boost Purchase Dialog Viewed",
                            UserPreferences.getInstance().getBankName() + " - " + dataMin, 0);
        } else {
            // Circles zero counts only for non-unlimited addons: it adds the special flag, a combo
            // or quantity-based title, the option action as tertiary and the short description as
            // message. Otherwise the generic title gets dataMin as its subtitle.
            isCirclesZero = isCirclesZero && !isUnlimited;
            if (isCirclesZero) {
                dialogConfig.plusSpecial = true;
                dialogConfig.title = addonModel.mAddonType == AddonType.combo
                        ? context.getString(R.string.combo_talktime_sms_dialog_title)
                        : dataMin + " " + context.getString(R.string.boost_dialog_title);

                dialogConfig.onDismiss = dismissTask;
                BoostOptionAction tertiaryAction = new BoostOptionAction(id, addonModel.mValue);
                dialogConfig.tertiaryAction = tertiaryAction;
                dialogConfig.message = addonModel.shortDescription;
            } else {
                dialogConfig.title = context.getString(R.string.boost_dialog_title);
                dialogConfig.subtitle = dataMin;
                dialogConfig.onDismiss = dismissTask;
            }

            // Unlimited addons arrive here through the generic branch and still show their short
            // description.
            if (isUnlimited) {
                dialogConfig.message = addonModel.shortDescription;
            }
        }

        dialogConfig.show(context);
    }

    /**
     * Delegates to SupportManager, which reports the article result through the given callback.
     */
    public static void loadAddon(Context context, long articleId, SupportCallbacks.ArticleViewCallback callback) {
        SupportManager.getInstance().openArticle(context, articleId, callback);
    }

    /**
     * Passes the article id as text in the slot where openFaqFromBundle passes a category, with an
     * empty section.
     */
    public static void openAddon(Context context, long articleId) {
        SupportManager.getInstance();
        SupportManager.openHelpCenter(context, String.valueOf(articleId), "");
    }

    public static void openFaqFromBundle(Context context, Bundle faqBundle) {
        SupportDetails supportDetails = new SupportDetails(context);

        // A null bundle yields null for all three keys, which leads to the help center with the
        // stored defaults.
        String category = faqBundle == null ? null : faqBundle.getString("category");
        String section = faqBundle == null ? null : faqBundle.getString("section");
        String article = faqBundle == null ? null : faqBundle.getString("article");
        long articleId = -1;
        // A non-numeric article logs the stack trace and keeps -1. Only ids above zero open the
        // article screen, so "42" opens article 42 while "0" or "abc" falls back to the help
        // center.
        if (!TextUtils.isEmpty(article)) {
            try {
                articleId = Long.parseLong(article);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (articleId > 0) {
            Intent intent = new Intent(context, ArticleDetailsActivity.class);
            intent.putExtra("articleId", articleId);
            context.startActivity(intent);
        } else {
            // Each empty value falls back on its own, so a bundle with only a section keeps that
            // section and takes the stored category.
            category = TextUtils.isEmpty(category) ? supportDetails.getFaqCategory() : category;
            section = TextUtils.isEmpty(section) ? supportDetails.getFaqSection() : section;
            SupportManager.getInstance();
            SupportManager.openHelpCenter(context, category, section);
        }
    }

    public static void showAccountMessage(Context context) {
        if (context == null) {
            return;
        }
        // Title and body both come from the session view's lockdown data, the same source
        // isBlocked reads.
        SessionView sessionView = AmApplication.getControllerService().getControllers().getSessionView();

        String message = sessionView.getLockdownDescription();
        String title = sessionView.getLockdownTitle();
        CustomDialog.CustomDialogState state = new CustomDialog.CustomDialogState();

        state.dialogTitle = title;
        state.dialogBody = message;
        state.show(context);
    }

    public static boolean isBlocked() {
        SessionView sessionView = AmApplication.getControllerService().getControllers().getSessionView();
        return sessionView.isLockdownEnabled();
    }

    /**
     * Context is dereferenced for strings without a check, so callers must pass a non-null one;
     * the task becomes the primary action only when non-null.
     */
    public static void showDffMessageDialog(Context context, Runnable task) {
        CustomDialog.CustomDialogState dialog = new CustomDialog.CustomDialogState();
        dialog.buttonsEnabled = true;
        dialog.centerText = true;
        dialog.closeIconRes = R.drawable.ic_close_dark;
        dialog.backgroundColorRes = R.color.ncl_toolbar_bg_color;
        dialog.textColorRes = R.color.ncl_textColorPrimary;

        dialog.dialogTitle = context.getString(R.string.dialog_dff_message_title);
        dialog.dialogBody = context.getString(R.string.dialog_dff_message_header);
        dialog.title = context.getString(R.string.dialog_dff_message_share);
        if(task != null) {
            dialog.setPrimaryAction(task);
        }
        dialog.show(context);
    }

    public static void showBlockedDialog(Context context, String title, String header, String reason, String link) {

        // A header is composed only when none is given and a link exists. For example, an empty
        // header with a link and a reason gives the formatted message plus the details suffix.
        // With neither header nor link, the body stays as passed.
        if (TextUtils.isEmpty(header) && !TextUtils.isEmpty(link)) {
            header = context.getString(R.string.blocked_dialog_message, link, title);
            if (!TextUtils.isEmpty(reason)) {
                header += context.getString(R.string.blocked_dialog_details, reason);
            }
        }

        CustomDialog.CustomDialogState dialog = new CustomDialog.CustomDialogState();
        dialog.centerText = true;
        // No action buttons are shown; the positive string goes into the title field.
        dialog.buttonsEnabled = false;
        dialog.backgroundColorRes = R.color.ncl_toolbar_bg_color;
        dialog.textColorRes = R.color.ncl_textColorPrimary;

        dialog.dialogTitle = context.getString(R.string.blocked_dialog_title, title);

        dialog.dialogBody = header;

        dialog.title = context.getString(R.string.blocked_dialog_positive);
        dialog.show(context);
    }
}
