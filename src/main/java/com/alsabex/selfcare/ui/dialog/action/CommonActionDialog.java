/*
 * Shows a configurable action prompt as a dialog-styled activity whose whole setup comes from the
 * static ActionConfig.current, which ActionConfig.show stores just before starting the activity.
 * onCreate reads that config and picks one layout: boost, promo purchase or plain content,
 * optionally overlaid by a roaming country list with add-on buttons. It then wires the buttons to
 * the config's DialogAction objects. A button press either closes the dialog at once or disables
 * the controls through setLoading and waits for a result. Results arrive through responseListener,
 * registered with the session ListenerHub in onCreate and removed in onDestroy, and
 * onResponseReceived either finishes the dialog or shows an error. Config callbacks such as
 * onDismiss, onFinish and onClose are posted on the shared handler with a 300 ms delay.
 */
package com.alsabex.selfcare.ui.dialog.action;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsabex.api.model.account.CreditCardType;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.listeners.ListenerHub;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.activity.CreditCardUpdateActivity;
import com.alsabex.selfcare.ui.adapter.list.PageIndicatorDecoration;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.ui.dialog.CreditCardUpdateDialog;
import com.alsabex.selfcare.ui.dialog.action.actions.BoostOptionAction;
import com.alsabex.selfcare.ui.dialog.action.actions.DialogAction;
import com.alsabex.selfcare.ui.dialog.FullImageDialog;
import com.alsabex.selfcare.ui.dialog.base.BaseDialog;
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher;
import com.alsabex.selfcare.ui.dialog.base.ExpandAnimatorListener;
import com.alsabex.selfcare.ui.widget.CustomGridLayoutManager;
import com.alsabex.selfcare.ui.widget.CustomGroupTextView;
import com.alsabex.selfcare.ui.widget.CustomLinearLayoutManager;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.ViewExpandListener;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.PicassoHolder;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The getters overridden from BaseDialog each read config and fall back to a fixed default when it
 * is null, so they do not throw after onCreate has returned early for a missing config.
 */
public class CommonActionDialog extends BaseDialog {
    /**
     * Used as the log tag in onResponseReceived.
     */
    private static final String TAG = CommonActionDialog.class.getName();

    /**
     * Built in onCreate after the config check, so it stays null if onCreate finished early;
     * setLoading and onResponseReceived use it without a null check.
     */
    DialogViews dialogViews;
    /**
     * Created lazily on the first run of waitViewRunnable and reused afterwards.
     */
    WaitViewHolder waitViewHolder;

    @Override
    public final int getContentLayoutId() {
        return R.layout.common_dialog_layout;
    }

    /**
     * Becomes true only in handleDismiss, when the primary action reports it is still working;
     * nothing in this class sets it back to false.
     */
    private boolean dismissRequested = false;

    /**
     * Posted 2000 ms after handleDismiss starts waiting for a response and removed at the start of
     * onResponseReceived, so the wait view appears only when no response arrives within that
     * delay.
     */
    private Runnable waitViewRunnable = new Runnable() {
        @Override
        public final void run() {
            // The wait view is looked up from the base root view on first use, not in DialogViews.
            if (waitViewHolder == null) {
                View waitView = baseViews.rootView.findViewById(R.id.dialog_wait_view);
                waitViewHolder = new WaitViewHolder(waitView);
            }
            waitViewHolder.loadingImage.setFreezesAnimation(true);
            View v = waitViewHolder.container;
            v.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int viewHeight = v.getMeasuredHeight();
            ViewGroup.LayoutParams l = v.getLayoutParams();
            // The container is collapsed to zero height and made fully transparent before being
            // made visible, so the expansion animation starts from nothing instead of flashing at
            // full size.
            l.height = 0;
            v.setLayoutParams(l);
            v.setAlpha(0f);
            v.setVisibility(View.VISIBLE);
            AppLogger.logDebug("AnimationUtils", "animateViewExpand : startHeight : " + 0 + " endHeight : " + viewHeight);
            // The animated value runs to fifty times the measured height rather than the height
            // itself; ViewExpandListener receives this scaled range, so changing the factor
            // changes how the value maps onto the view height.
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, viewHeight * 50);
            // ViewExpandListener applies each animated value to v; the range it receives is the
            // scaled one described above.
            ViewExpandListener updateListener = new ViewExpandListener(v);
            valueAnimator.addUpdateListener(updateListener);
            valueAnimator.setInterpolator(new LinearInterpolator());
            // The 500 ms start delay comes on top of the 2000 ms post delay, so the wait view
            // begins growing about 2.5 s after the action started.
            valueAnimator.setStartDelay(500);
            // setFrameDelay is a static ValueAnimator setting, so this 20 ms frame delay applies
            // to every ValueAnimator in the process, not only this one.
            ValueAnimator.setFrameDelay(20);
            valueAnimator.start();
            // The end-of-animation listener is attached after start(); because of the 500 ms start
            // delay it is still registered before any frame runs.
            valueAnimator.addListener(new ExpandAnimatorListener(CommonActionDialog.this, v));
        }

    };

    @Override
    public final boolean isDismissRequested() {
        return dismissRequested;
    }

    /**
     * Runs after a successful card update and reads all three card values from UserPreferences
     * rather than from config, so the boost summary shows the card that was just saved.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            // config is null when the activity was recreated without a launch through
            // ActionConfig.show.
            if (config == null) {
                return;
            }
            final boolean hasCreditCard = UserPreferences.getInstance().hasCreditCard();
            final String cardNumber = UserPreferences.getInstance().getCreditCardNumber();
            String cardType = UserPreferences.getInstance().getCreditCardType();
            updateCardSummary(hasCreditCard, cardNumber, cardType);
        }
    };

    /**
     * Handed to a BoostOptionAction by the no-card button in the boost layout. Both outcomes are
     * posted 300 ms later on the shared handler.
     */
    CreditCardUpdateActivity.CardUpdateCallback creditCardListener = new CreditCardUpdateActivity.CardUpdateCallback() {
        @Override
        public final void onSuccess() {
            // Success only refreshes the card summary; the dialog stays open so the user can then
            // press the boost button.
            handler.postDelayed(refreshRunnable, 300);
        }

        @Override
        public final void onFailure(final String title, final String message) {
            // On failure a non-cancelable message dialog shows the title and message passed in by
            // the card update flow.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    AlertDialog alertDialog = DialogHelper.createMessageDialog(CommonActionDialog.this, title, message);
                    alertDialog.show();
                    alertDialog.setCancelable(false);
                }
            }, 300);
        }
    };


    public interface ActionListener {
        void onDismissed();
    }

    /**
     * Posted with zero delay on a successful response. It swaps the boost progress and button for
     * the success container, but only in the boost layout; other layouts are left untouched.
     */
    private Runnable fallbackRunnable = new Runnable() {
        @Override
        public final void run() {
            // config is read without a null check; this runs only from onResponseReceived, which
            // is reached after onCreate registered the listener with a non-null config.
            if (config.plusSpecial) {
                dialogViews.boostProgress.setVisibility(View.GONE);
                dialogViews.boostButtonView.setVisibility(View.GONE);

                dialogViews.boostSuccessContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Every callback forwards to onResponseReceived, so any kind of account update ends the
     * loading state. While the listener is registered this happens whether or not this dialog
     * started an action.
     */
    private ScreenView.ScreenViewAdapter responseListener = new ScreenView.ScreenViewAdapter() {
        @Override
        public final void refreshView(InternalOperationResult responseCode) {
            onResponseReceived(responseCode);
        }

        @Override
        public final void showHistory(InternalOperationResult responseCode) {
            onResponseReceived(responseCode);
        }

        @Override
        public final void showEmpty(InternalOperationResult responseCode) {
            onResponseReceived(responseCode);
        }

        @Override
        public final void showData(InternalOperationResult responseCode) {
            onResponseReceived(responseCode);
        }

        @Override
        public final void showNotice(InternalOperationResult responseCode) {
            onResponseReceived(responseCode);
        }

        // This variant handles the result first and then, on success, opens the returned URL
        // outside the app.
        @Override
        public final void refreshView(InternalOperationResult responseCode, String url) {
            onResponseReceived(responseCode);

            // This checks the success flag, while onResponseReceived decides by status; both are
            // read from the same result object.
            if (responseCode.success) {
                // Open the returned URL in a browser.
                Uri paymentUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, paymentUri);
                PackageManager packageManager = getPackageManager();

                // resolveActivity returns null when no installed app can handle the VIEW intent;
                // calling startActivity then would throw ActivityNotFoundException, so a toast is
                // shown instead.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(CommonActionDialog.this, R.string.circles_webpage_no_browser_installed,
                            Toast.LENGTH_LONG).show();
                }

            }
        }
    };

    /**
     * Given to AppDialogs.showValidation by the buttons whose action requires validation, so
     * handleDismiss is run from there rather than directly by the click.
     */
    Runnable dismissRunnable = new Runnable() {
        @Override
        public final void run() {
            handleDismiss();
        }
    };

    /**
     * Field initialisers run when the activity object is created, on the main thread, so this
     * handler posts to the main looper. Every delayed callback in this class goes through it.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * A snapshot of the shared static slot taken when the activity is instantiated; a later
     * ActionConfig.show replaces current but not this instance's field.
     */
    protected ActionConfig config = ActionConfig.current;

    /**
     * Layout selection runs in a fixed order: boost (plusSpecial) wins over promo purchase
     * (hideBottomBar), and the roaming block runs afterwards and can hide containers again. Shared
     * button, message and footer setup then applies to whichever layout is shown.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Recreated after the process died: the static config is gone, so the dialog closes.
        if (config == null) {
            finish();
            return;
        }
        // DialogViews must exist before any branch below, since each one reads its views.
        dialogViews = new DialogViews(findViewById(R.id.common_action_layout));

        // This local copy shadows the field and is the same object; the main button listener
        // further down captures it.
        final ActionConfig config = this.config;
        String addonPrice = config.preText;
        // preText equal to the localised "free" string, ignoring case, gets green; any other text,
        // including null, gets blue.
        if (getString(R.string.free).equalsIgnoreCase(addonPrice)) {
            dialogViews.addonPrice.setPreTextColorRes(R.color.green);
        } else {
            dialogViews.addonPrice.setPreTextColorRes(R.color.blue);
        }
        dialogViews.addonPrice.setPreText(addonPrice);

        // When preText is the free text, neither the boost nor the promo branch runs, so the plain
        // content layout is used even if plusSpecial or hideBottomBar is set.
        if (config.plusSpecial && !getString(R.string.free).equalsIgnoreCase(addonPrice)) {
            baseViews.titleContainer.setVisibility(View.GONE);
            baseViews.bottomContainer.setVisibility(View.GONE);
            dialogViews.contentContainer.setVisibility(View.GONE);
            dialogViews.promoPurchaseContainer.setVisibility(View.GONE);
            dialogViews.boostSpecialContainer.setVisibility(View.VISIBLE);

            // Only the primary action is run here; with no primary action the button does nothing.
            dialogViews.boostButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, but it never changes after construction, so
                    // this is the same config as the local copy.
                    if (CommonActionDialog.this.config.primaryAction != null) {
                        if (CommonActionDialog.this.config.primaryAction.requiresValidation()) {
                            AppDialogs.showValidation(dismissRunnable);
                        } else {
                            handleDismiss();
                        }
                    }
                }
            });

            // The no-card button runs the tertiary action instead, for adding a card first.
            dialogViews.boostNoCardButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonActionDialog.this.config.tertiaryAction != null) {
                        // A BoostOptionAction is given this activity and creditCardListener before
                        // perform, so the card update result comes back here and refreshes the
                        // summary; any other action type is just performed.
                        if (CommonActionDialog.this.config.tertiaryAction instanceof BoostOptionAction) {
                            BoostOptionAction boostOptionAction = (BoostOptionAction) CommonActionDialog.this.config.tertiaryAction;
                            boostOptionAction.activity = CommonActionDialog.this;
                            boostOptionAction.callback = creditCardListener;
                        }
                        CommonActionDialog.this.config.tertiaryAction.perform();
                    }
                }
            });


            // The first summary takes card presence from UserPreferences but number and type from
            // config; refreshRunnable later reads all three from UserPreferences.
            final boolean hasCreditCard = UserPreferences.getInstance().hasCreditCard();
            final String cardNumber = config.cardNumber;
            String cardType = config.cardType;
            updateCardSummary(hasCreditCard, cardNumber, cardType);

            dialogViews.boostText.setText(config.message);
            dialogViews.boostPrice.setText(addonPrice);

            String addonImage = config.imageUrl;
            // An empty URL is turned into null because Picasso rejects an empty path, while a null
            // path shows the placeholder.
            PicassoHolder.getPicasso()
                    .load(!TextUtils.isEmpty(addonImage) ? addonImage : null)
                    .placeholder(R.drawable.promo_boost_purchase_primary_image_placeholder)
                    .into(dialogViews.boostImage, null);

            // Both special layouts widen the window to 90% of the screen width.
            setDialogWidth();
        } else if (config.hideBottomBar && !getString(R.string.free).equalsIgnoreCase(addonPrice)) {
            // When a bank name is stored, it is upper-cased into both texts; a blank name selects
            // the generic strings.
            final String bankName = UserPreferences.getInstance().getBankName();
            String paywith_card_text = !GeneralUtils.isBlank(bankName) ?
                    getString(R.string.promo_purchase_dialog_pay_with_points, bankName.toUpperCase()) :
                    getString(R.string.promo_purchase_dialog_pay_with_rewards);

            String browser_text = !GeneralUtils.isBlank(bankName) ?
                    getString(R.string.promo_purchase_dialog_opens_browser_specific, bankName.toUpperCase()) :
                    getString(R.string.promo_purchase_dialog_opens_browser);
            dialogViews.promoPayText.setText(paywith_card_text);
            dialogViews.promoPaySubText.setText(browser_text);

            baseViews.bottomContainer.setVisibility(View.GONE);
            dialogViews.contentContainer.setVisibility(View.GONE);
            dialogViews.promoPurchaseContainer.setVisibility(View.VISIBLE);
            // Same rule as the main button: validation first when required, else handleDismiss.
            dialogViews.payWithCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonActionDialog.this.config.primaryAction != null) {
                        if (CommonActionDialog.this.config.primaryAction.requiresValidation()) {
                            AppDialogs.showValidation(dismissRunnable);
                        } else {
                            handleDismiss();
                        }
                    }
                }
            });

            // The secondary action is not run on the click itself; a confirmation dialog must be
            // accepted first, and declining runs the empty runnable, so nothing further happens.
            dialogViews.payWithPromoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonActionDialog.this.config.secondaryAction != null) {

                        // The positive runnable repeats the validation-or-perform choice inside
                        // the dialog; the titles and button labels all come from string resources.
                        final AlertDialog dialog = DialogHelper.createConfirmDialog(CommonActionDialog.this,
                                getString(R.string.promo_purchase_dialog_pre_browser_dialog_title),
                                getString(R.string.promo_purchase_dialog_pre_browser_dialog_message), new Runnable() {
                                    @Override
                                    public void run() {
                                        // With validation, dismissRunnable leads to handleDismiss,
                                        // which performs the primary action, not the secondary
                                        // one.
                                        if (CommonActionDialog.this.config.secondaryAction.requiresValidation()) {
                                            AppDialogs.showValidation(dismissRunnable);
                                        } else {
                                            if (CommonActionDialog.this.config.secondaryAction != null) {
                                                if (!CommonActionDialog.this.config.secondaryAction.perform()) {
                                                    finish();
                                                    runOnDismiss();
                                                }
                                            }
                                            // Passing false disables the controls and shows the
                                            // promo spinner rather than the card spinner. This
                                            // also runs after finish() when perform returned
                                            // false.
                                            dialogViews.setLoading(false);
                                        }
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }, getString(R.string.promo_purchase_dialog_pre_browser_dialog_button_positive),
                                getString(R.string.promo_purchase_dialog_pre_browser_dialog_button_negative));
                        dialog.show();

                    }
                }
            });


            // The promo price shows preText, the same value as the addon price label.
            dialogViews.promoPriceText.setText(addonPrice);

            String addonImage = config.imageUrl;
            PicassoHolder.getPicasso()
                    .load(!TextUtils.isEmpty(addonImage) ? addonImage : null)
                    .placeholder(R.drawable.promo_boost_purchase_primary_image_placeholder)
                    .into(dialogViews.promoImage, null);

            String addonLogoImage = config.logoUrl;
            PicassoHolder.getPicasso()
                    .load(!TextUtils.isEmpty(addonLogoImage) ? addonLogoImage : null)
                    .placeholder(R.drawable.promo_boost_purchase_logo_image_placeholder)
                    .into(dialogViews.promoPayImage, null);

            // config.cardNumber must be non-null here, since length() is called on it. Only the
            // last eight characters are shown, for example "abcdefghijkl" becomes "efghijkl";
            // numbers of eight characters or fewer leave the layout's text unchanged.
            final String cardNumber = config.cardNumber;
            // The check is strictly greater than 8, so a number of exactly eight characters is not
            // shown.
            if (cardNumber.length() > 8) {
                dialogViews.cardNumberText.setText(cardNumber.substring(cardNumber.length() - 8, cardNumber.length()));
            }
            CreditCardType type = null;
            String cardType = config.cardType;
            // An unknown type name throws IllegalArgumentException, which is caught and leaves the
            // icon unset. Enum.valueOf throws NullPointerException for null, which this catch does
            // not cover, so cardType must be set in this branch.
            try {
                type = CreditCardType.valueOf(cardType);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (type != null) {
                final int cardIconRes = CreditCardUpdateDialog.getCardIconRes(type);
                dialogViews.cardTypeImage.setImageResource(cardIconRes);
            }

            setDialogWidth();
        } else {
            dialogViews.contentContainer.setVisibility(View.VISIBLE);
            dialogViews.promoPurchaseContainer.setVisibility(View.GONE);
            dialogViews.boostSpecialContainer.setVisibility(View.GONE);
        }

        // The roaming block is independent of the branch above and runs after it; when its flag is
        // set it hides the title, bottom bar and content that the earlier branch may have left
        // visible.
        if (this.config.whatsAppRoaming) {
            baseViews.titleContainer.setVisibility(View.GONE);
            baseViews.bottomContainer.setVisibility(View.GONE);
            dialogViews.contentContainer.setVisibility(View.GONE);
            dialogViews.plusSpecialContainer.setVisibility(View.VISIBLE);

            dialogViews.plusPriceDescription.setText(this.config.message);
            dialogViews.plusPriceDisclaimer.setText(getString(R.string.whatsapp_roaming_disclaimer));

            // The flag, telco and country arrays are read by the same index, so they must be in
            // the same order; the loop length comes from the flags array, and a shorter name array
            // would throw ArrayIndexOutOfBoundsException.
            final TypedArray countriesFlags = getResources().obtainTypedArray(R.array.whatsapp_roaming_flag_images);
            final String[] countriesTelcoNames = getResources().getStringArray(R.array.whatsapp_roaming_telco_names);
            final String[] countriesNames = getResources().getStringArray(R.array.whatsapp_roaming_country_names);
            List<CountryItem> countries = new ArrayList<>();
            // getResourceId returns -1 for an entry that is not a resource reference, and that
            // value is then given to setImageResource in the adapter.
            for (int i = 0; i < countriesFlags.length(); i++) {
                countries.add(new CountryItem(countriesFlags.getResourceId(i, -1), countriesTelcoNames[i], countriesNames[i]));
            }

            // Two rows laid out horizontally; PageIndicatorDecoration draws on top of the paged
            // list.
            dialogViews.telcoCountriesList.setLayoutManager(new CustomGridLayoutManager(this, 2, LinearLayoutManager.HORIZONTAL, false, 3));
            dialogViews.telcoCountriesList.addItemDecoration(new PageIndicatorDecoration(getApplicationContext()));
            dialogViews.telcoCountriesList.setAdapter(new CountryAdapter(countries));
            // setAddons sets the roaming flag even for a null list; in that case the button list
            // gets no layout manager or adapter and shows nothing.
            if (this.config.addons != null) {
                dialogViews.plusButtonList.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false, 3));
                dialogViews.plusButtonList.setAdapter(new AddonAdapter(this.config.addons));
            }
            setDialogWidth();
        } else {
            dialogViews.plusSpecialContainer.setVisibility(View.GONE);
        }

        // When preText is the localised "maybe later" text, the label is smaller, not bold and
        // closes the dialog when tapped instead of showing a price.
        if (getString(R.string.plus_sub_effect_nonprorated_maybe_later).equalsIgnoreCase(addonPrice)) {
            dialogViews.addonPrice.preTextView.setTextSize(14);
            dialogViews.addonPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            dialogViews.addonPrice.setPreTextBold(false);
        } else {
            dialogViews.addonPrice.setPreTextBold(true);
        }

        // actionText replaces the label's main text only when it is not blank; otherwise the
        // layout's text stays.
        if (!GeneralUtils.isBlank(config.actionText)) {
            dialogViews.addonPrice.setText(config.actionText);
        }

        // The message is hidden only when it is empty and a custom view replaces it; an empty
        // message without a custom view stays visible.
        boolean noMessage = TextUtils.isEmpty(config.message) && config.customView != null;
        if (noMessage) {
            baseViews.messageText.setVisibility(View.GONE);
        }

        if (config.customView != null) {
            dialogViews.viewContainer.setVisibility(View.VISIBLE);
            dialogViews.viewContainer.addView(config.customView);
        }
        // Resource ids of zero or below are treated as unset, so the button keeps its layout
        // colour and background.
        if (config.buttonTextColorRes > 0) {
            dialogViews.dialogButton.setTextColor(getResources().getColor(config.buttonTextColorRes));
        }
        if (config.buttonBackgroundRes > 0) {
            dialogViews.dialogButton.setBackgroundResource(config.buttonBackgroundRes);
        }
        // hideMessage hides the button row, not the message text.
        if (config.hideMessage) {
            dialogViews.buttonLayout.setVisibility(View.GONE);
        }
        dialogViews.dialogButton.setText(config.buttonText);
        // The label is set from buttonText even when it is null. Clicking with no primary action
        // does nothing.
        dialogViews.dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.primaryAction != null) {
                    if (config.primaryAction.requiresValidation()) {
                        AppDialogs.showValidation(dismissRunnable);
                    } else {
                        handleDismiss();
                    }
                }
            }
        });

        // New layout params replace the old ones completely, so any rules or margins given in XML
        // are dropped and only horizontal centring remains.
        if (config.centerLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            dialogViews.buttonLayout.setLayoutParams(layoutParams);
        }

        // The footer image loads from footerImageUrl, while tapping it opens footerImage, which is
        // a separate field; the tap listener is set only when footerImage is not empty.
        final boolean imageSet = hasImage();
        if (imageSet) {
            final String imageUrl = config.footerImageUrl;
            PicassoHolder.getPicasso().load(TextUtils.isEmpty(imageUrl) ? null : imageUrl)
                    .into(baseViews.footerImage, null);
            if (!TextUtils.isEmpty(config.footerImage)) {
                baseViews.footerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new FullImageDialog().showImage(CommonActionDialog.this, config.footerImage, null, null);
                    }
                });
            }

            // Worked example with a 1080 px screen at density 3: 80% gives 864, minus two 16 dp
            // paddings (96 px) gives 768, minus the 20 dp margin (60 px) gives 708, and halving
            // gives a 354 px button. Integer division drops any remainder at each step.
            int dialogMargin = ViewUtils.getScreenWidth(getApplicationContext()) * 80 / 100;
            int padding = 2 * ViewUtils.dpToPx(getApplicationContext(), 16f);
            dialogMargin -= padding;
            int margin = ViewUtils.dpToPx(getApplicationContext(), 20f);
            dialogMargin -= margin;

            // The button takes half of the remaining content width.
            final TextView view = dialogViews.dialogButton;
            dialogMargin = dialogMargin / 2;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = dialogMargin;
            view.setLayoutParams(layoutParams);
        }
        // Registration happens only when onCreate reaches this point with a config; onDestroy
        // removes the listener in every case.
        setResponseListening(true);
    }

    /**
     * The footer counts as present only when its URL is non-empty; footerImage alone does not
     * count.
     */
    @Override
    public final boolean hasImage() {
        return config != null && !TextUtils.isEmpty(config.footerImageUrl);
    }

    /**
     * The fixed fallback strings are returned only when config is null.
     */
    @Override
    public final String getDialogTitle() {
        if (config != null) {
            return config.title;
        }
        return "Title";
    }

    @Override
    public final int getIconRes() {
        if (config != null) {
            return config.iconRes;
        }
        return 0;
    }

    /** Zero or negative resource ids mean "unset" and keep the defaults. */
    @Override
    public final int getCloseIconRes() {
        return config != null && config.closeIconRes > 0 ? config.closeIconRes : super.getCloseIconRes();
    }

    @Override
    public final int getTextColorRes() {
        return config != null && config.textColorRes > 0 ? config.textColorRes : super.getTextColorRes();
    }

    @Override
    public final String getDialogSubtitle() {
        if (config != null) {
            return config.subtitle;
        }
        return "SubTitle";
    }

    @Override
    public final String getDialogMessage() {
        if (config != null) {
            return config.message;
        }
        return "Message";
    }

    @Override
    public final String getDisclaimerText() {
        if (config != null) {
            return config.disclaimer;
        }
        return "Disclaimer";
    }

    /**
     * With no config the dialog stays cancelable; otherwise nonCancelable turns cancelling off.
     */
    @Override
    public final boolean isCancelable() {
        return config == null || !config.nonCancelable;
    }


    @Override
    public final int getPrimaryColor() {
        return config != null ? config.primaryColor : 0;
    }

    @Override
    public final int getSecondaryColor() {
        return config != null ? config.secondaryColor : 0;
    }

    @Override
    public final boolean isTitleHidden() {
        return config != null && config.hideTitleBar;
    }

    @Override
    public final boolean isCentered() {
        return config != null && config.centered;
    }


    /**
     * Both a missing config and a null card type end in the caught NullPointerException, and an
     * unknown name ends in IllegalArgumentException; all of these return 0 instead of an icon.
     */
    @Override
    public final int getCardIconRes() {
        CreditCardType type = null;
        try {
            type = CreditCardType.valueOf(config.cardType);
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        return type != null ?
                CreditCardUpdateDialog.getCardIconRes(type) :
                0;
    }


    /**
     * The listener is removed so no result reaches this activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        setResponseListening(false);
    }

    /**
     * config is used without a null check here, unlike the getters above.
     */
    @Override
    public void onDialogClosed(View v) {
        if (config.onClose != null) {
            handler.postDelayed(config.onClose, 300);
        }
        super.onDialogClosed(v);
    }

    /**
     * Replacing the exit transition keeps the dialog's own disappear animation; the enter side is
     * set in ActionConfig.show.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_disappear_animation);
        // When finish is followed by runOnDismiss, onFinish is posted first with the same 300 ms
        // delay, so it runs before onDismiss.
        if (config != null && config.onFinish != null) {
            handler.postDelayed(config.onFinish, 300);
        }
    }

    /**
     * Example: a 1080 px wide screen gives a 972 px window; the height wraps its content.
     */
    private void setDialogWidth() {
        int futureWidth = (ViewUtils.getScreenWidth(this) * 90) / 100;
        getWindow().setLayout(futureWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The same handler is passed with the listener, so the hub can deliver results through it.
     */
    private void setResponseListening(boolean register) {
        ListenerHub hub = AmApplication.getInstance().getControllerService().getInternalSender()
                .getSessionService();
        if (register) {
            hub.addAccountListener(responseListener, handler);
        } else {
            hub.removeAccountListener(responseListener);
        }
    }

    /**
     * Runs the primary action once and decides by its return value: false means it finished at
     * once, true means a result will come back through responseListener.
     */
    final void handleDismiss() {
        // perform() is called only in this first condition; the else-if does not call it a second
        // time.
        if (config.primaryAction != null && !config.primaryAction.perform()) {
            finish();
            runOnDismiss();
        } else if (config.primaryAction != null) {
            // A response is awaited: the wait view expands if it takes long.
            dismissRequested = true;
            handler.postDelayed(waitViewRunnable, 2000);
        }
        // setLoading(true) runs on every path, even right after finish(), and picks the boost or
        // card spinner.
        this.dialogViews.setLoading(true);
    }

    /**
     * onDismiss is optional; when set it runs 300 ms later on the shared handler.
     */
    final void runOnDismiss() {
        if (config.onDismiss != null) {
            handler.postDelayed(config.onDismiss, 300);
        }
    }

    @Override
    public final Spannable getSpannableMessage() {
        if (config != null) {
            return config.spannableMessage;
        }
        return null;
    }

    /**
     * The update is posted with zero delay, so it runs on a later pass of the main loop, after the
     * current onCreate or callback has returned.
     */
    private void updateCardSummary(final boolean hasCreditCard, final String cardNumber, final String cardType) {
        // cardNumber must be non-null, since its length is read in this runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (hasCreditCard) {
                    dialogViews.boostNoCardButtonView.setVisibility(View.GONE);
                    dialogViews.boostButtonView.setVisibility(View.VISIBLE);
                } else {
                    dialogViews.boostButtonView.setVisibility(View.GONE);
                    dialogViews.boostNoCardButtonView.setVisibility(View.VISIBLE);
                }
                // Same rule as the promo card text: only the last eight characters are shown, and
                // only for numbers longer than eight.
                if (cardNumber.length() > 8) {
                    dialogViews.boostCardNumber.setText(cardNumber.substring(cardNumber.length() - 8, cardNumber.length()));
                }
                CreditCardType type = null;

                // An unknown type name is caught and leaves the icon as it was; a null type is not
                // caught here.
                try {
                    type = CreditCardType.valueOf(cardType);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if (type != null) {
                    final int cardIconRes = CreditCardUpdateDialog.getCardIconRes(type);
                    dialogViews.boostCardTypeImage.setImageResource(cardIconRes);
                }
            }
        }, 0);
    }

    /**
     * Every callback from responseListener ends here, so the pending wait view is cancelled first,
     * whichever way the result went.
     */
    private void onResponseReceived(InternalOperationResult responseCode) {
        handler.removeCallbacks(waitViewRunnable);
        AppLogger.logDebug(TAG, "onResponseReceived: responseCode : " + responseCode);
        // Status 0 means the operation succeeded.
        if (responseCode.status == 0) {
            // Success re-enables every control, then finishes after 400 ms. In between,
            // fallbackRunnable runs with zero delay, so the boost success container is visible for
            // about 400 ms before the activity closes.
            baseViews.closeButton.setEnabled(true);
            baseViews.closeButton.animate().setDuration(500).alpha(1);
            dialogViews.dialogButton.setVisibility(View.GONE);
            dialogViews.actionStatus.setVisibility(View.VISIBLE);
            dialogViews.progress.setVisibility(View.GONE);

            // The 400 ms delay lets the status text and fades show before the activity closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 400);
            dialogViews.payWithPromoView.setEnabled(true);
            dialogViews.payWithPromoView.animate().setDuration(500).alpha(1);

            dialogViews.promoLoading.setVisibility(View.GONE);
            dialogViews.payWithCardView.setEnabled(true);
            dialogViews.payWithCardView.animate().setDuration(500).alpha(1);

            dialogViews.cardLoading.setVisibility(View.GONE);
            dialogViews.boostButtonView.setEnabled(true);
            dialogViews.boostButtonView.animate().setDuration(500).alpha(1);

            dialogViews.boostProgress.setVisibility(View.GONE);

            // onDismiss is posted here, and finish() later posts onFinish, so onDismiss runs first
            // on success.
            handler.postDelayed(fallbackRunnable, 0);
            runOnDismiss();
        } else {
            // On failure the controls are restored at full opacity and the main button is shown
            // again, so the user can retry; the error dialog is built from the result's exception.
            baseViews.closeButton.setEnabled(true);
            baseViews.closeButton.animate().setDuration(500).alpha(1);
            dialogViews.dialogButton.animate().setDuration(500).alpha(1);
            dialogViews.actionStatus.setVisibility(View.GONE);
            dialogViews.progress.setVisibility(View.GONE);
            dialogViews.dialogButton.setVisibility(View.VISIBLE);
            dialogViews.dialogButton.setEnabled(true);

            dialogViews.payWithPromoView.setEnabled(true);
            dialogViews.payWithPromoView.animate().setDuration(500).alpha(1);

            dialogViews.promoLoading.setVisibility(View.GONE);
            dialogViews.payWithCardView.setEnabled(true);
            dialogViews.payWithCardView.animate().setDuration(500).alpha(1);

            dialogViews.cardLoading.setVisibility(View.GONE);
            dialogViews.boostButtonView.setEnabled(true);
            dialogViews.boostButtonView.animate().setDuration(500).alpha(1);

            dialogViews.boostProgress.setVisibility(View.GONE);
            DialogHelper.createExceptionDialog(CommonActionDialog.this, responseCode.exception).show();
        }
    }

    @Override
    public final String getBadgeText() {
        if (config != null) {
            return config.badgeText;
        }
        return "";
    }

    /**
     * Returns the messageFlag set through ActionConfig.setMessage(String, boolean).
     */
    @Override
    public final boolean isDismissible() {
        return config != null && config.messageFlag;
    }

    @Override
    public final boolean isProgressShown() {
        return config != null && config.progressShown;
    }

    public interface ActionCallback {
        void onAction();
    }

    /**
     * A builder that carries the whole setup into the activity. Its setters return this, so calls
     * can be chained before show(). Message, title, subtitle and the callbacks are inherited from
     * BaseDialogLauncher.
     */
    public static final class ActionConfig extends BaseDialogLauncher {
        public DialogAction primaryAction;
        public DialogAction secondaryAction;
        public DialogAction tertiaryAction;
        public boolean nonCancelable;
        public String buttonText;
        public int buttonTextColorRes;
        public int buttonBackgroundRes;
        public View customView;
        public String preText;
        public String actionText;
        public boolean centerLayout;
        public boolean hideTitleBar;
        public boolean centered;
        public int primaryColor;
        public int secondaryColor;
        public boolean hideBottomBar;
        public String imageUrl;
        public String logoUrl;
        public String cardNumber;
        public String cardType;
        public boolean plusSpecial;
        public int closeIconRes;
        public int textColorRes;

        boolean whatsAppRoaming;
        List<AddonItem> addons;
        boolean hideMessage;

        /**
         * The only channel from launcher to activity; showing a second config before the first
         * dialog's activity is created would make that activity read the second one.
         */
        public static ActionConfig current;

        /**
         * Stores this config as current before starting the activity, because the activity reads
         * current while it is being constructed.
         */
        @Override
        public final void show(final Context c) {
            ActionConfig.current = this;
            Intent intent = new Intent(c, CommonActionDialog.class);
            // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a context that is
            // not an Activity, and it is added here in every case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only an Activity context can set the enter transition, so other contexts start
            // without it.
            if (c instanceof Activity) {
                final Activity activity = (Activity) c;
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.dialog_appear_animation, 0);
            } else {
                c.startActivity(intent);
            }
        }

        @Override
        public final BaseDialogLauncher setOnDismissCallback(Runnable runnable) {
            onDismiss = runnable;
            return this;
        }

        @Override
        public final BaseDialogLauncher setMessage(String m) {
            message = m;
            return this;
        }

        @Override
        public final BaseDialogLauncher setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        @Override
        public final BaseDialogLauncher setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The boolean is stored as messageFlag, which isDismissible returns.
         */
        public final ActionConfig setMessage(String m, boolean hide) {
            message = m;
            this.messageFlag = hide;
            return this;
        }

        /**
         * Setting add-ons also switches on the roaming layout, even when the list is null.
         */
        public final ActionConfig setAddons(List<AddonItem> addons) {
            whatsAppRoaming = true;
            this.addons = addons;
            return this;
        }
    }

    /**
     * An inner class: the first group of views is looked up under v, while the later calls to
     * findViewById without a receiver use the activity's window.
     */
    final class DialogViews {
        final TextView actionStatus;
        final TextView disclaimerText;
        final View disclaimerContainer;
        final ProgressBar progress;
        final TextView dialogButton;
        final TextView viewButton;
        final CustomGroupTextView addonPrice;
        final View rootView;
        final RelativeLayout actionDialogLayout;
        final RelativeLayout viewContainer;
        final RelativeLayout buttonLayout;

        final ViewGroup contentContainer;
        final ViewGroup promoPurchaseContainer;
        final ViewGroup plusSpecialContainer;
        final View payWithCardView;
        final View payWithPromoView;
        final TextView promoPriceText;
        final ImageView promoImage;
        final ImageView promoPayImage;
        final TextView promoPayText;
        final TextView promoPaySubText;
        final ImageView cardTypeImage;
        final TextView cardNumberText;
        final ProgressBar promoLoading;
        final ProgressBar cardLoading;

        final ViewGroup boostSpecialContainer;
        final ImageView boostImage;
        final TextView boostPrice;
        final TextView boostText;
        final ImageView boostCardTypeImage;
        final TextView boostCardNumber;
        final TextView boostNoCardButton;
        final TextView boostButtonText;
        final ProgressBar boostProgress;
        final ViewGroup boostSuccessContainer;
        final View boostButtonView;
        final View boostNoCardButtonView;
        final TextView plusPriceDescription;
        final TextView plusPriceDisclaimer;
        final RecyclerView telcoCountriesList;
        final RecyclerView plusButtonList;

        public DialogViews(final View v) {
            rootView = v;

            addonPrice = (CustomGroupTextView) v.findViewById(R.id.addon_price);
            dialogButton = (TextView) v.findViewById(R.id.dialog_button);
            actionDialogLayout = (RelativeLayout) v.findViewById(R.id.action_dialog_layout);

            disclaimerContainer = v.findViewById(R.id.base_dialog_layout_disclaimer_container);
            disclaimerText = (TextView) v.findViewById(R.id.disclaimer_text);

            actionStatus = (TextView) v.findViewById(R.id.dialog_action_status);
            progress = (ProgressBar) v.findViewById(R.id.dialog_progress);
            viewContainer = (RelativeLayout) v.findViewById(R.id.view_container);
            buttonLayout = (RelativeLayout) v.findViewById(R.id.button_layout);
            viewButton = (TextView) v.findViewById(R.id.view_button);

            // These lookups are the activity's findViewById and search the whole window, not only
            // v.
            this.contentContainer = (ViewGroup) findViewById(R.id.cc_common_dialog_content);
            this.promoPurchaseContainer = (ViewGroup) findViewById(R.id.cc_common_dialog_promopurchase_content);
            this.payWithCardView = findViewById(R.id.cc_dialog_promopurchase_paywithcard_view);
            this.payWithPromoView = findViewById(R.id.cc_dialog_promopurchase_paywithpromo_view);
            this.promoPriceText = (TextView) findViewById(R.id.cc_dialog_promopurchase_price_textview);
            this.promoImage = (ImageView) findViewById(R.id.cc_dialog_promopurchase_imageview);
            this.promoPayImage = (ImageView) findViewById(R.id.cc_dialog_promopurchase_paywithpromo_view_imageview);
            this.promoPayText = (TextView) findViewById(R.id.cc_dialog_promopurchase_paywithpromo_view_text);
            this.promoPaySubText = (TextView) findViewById(R.id.cc_dialog_promopurchase_paywithpromo_view_text_sub);
            this.cardTypeImage = (ImageView) findViewById(R.id.cc_dialog_promopurchase_paywithcard_view_cardtype_imageview);
            this.cardNumberText = (TextView) findViewById(R.id.cc_dialog_promopurchase_paywithcard_view_cardnumber_text);
            this.promoLoading = (ProgressBar) findViewById(R.id.cc_dialog_promopurchase_paywithpromo_loading);
            this.cardLoading = (ProgressBar) findViewById(R.id.cc_dialog_promopurchase_paywithcard_loading);

            this.plusSpecialContainer = (ViewGroup) findViewById(R.id.cc_common_dialog_plus_special_subscribe_content);
            this.plusPriceDescription = (TextView) findViewById(R.id.cc_dialog_plus_special_subscribe_price_description_textview);
            this.telcoCountriesList = (RecyclerView) findViewById(R.id.cc_dialog_plus_special_subscribe_telco_countries_list);
            this.plusPriceDisclaimer = (TextView) findViewById(R.id.cc_dialog_plus_special_subscribe_price_disclaimer_textview);
            this.plusButtonList = (RecyclerView) findViewById(R.id.cc_dialog_plus_special_subscribe_button_list);


            this.boostSpecialContainer = (ViewGroup) findViewById(R.id.cc_common_dialog_boost_special_content);
            this.boostImage = (ImageView) findViewById(R.id.cc_dialog_boost_special_imageview);
            this.boostPrice = (TextView) findViewById(R.id.cc_dialog_boost_special_price);
            this.boostText = (TextView) findViewById(R.id.cc_dialog_boost_special_text);
            this.boostProgress = (ProgressBar) findViewById(R.id.cc_dialog_boost_special_progressbar);
            this.boostNoCardButtonView = findViewById(R.id.cc_dialog_boost_special_button_nocard_view);
            this.boostNoCardButton = (TextView) findViewById(R.id.cc_dialog_boost_special_button_nocard);
            this.boostButtonView = findViewById(R.id.cc_dialog_boost_special_button_view);
            this.boostCardTypeImage = (ImageView) findViewById(R.id.cc_dialog_boost_special_cardtype_imageview);
            this.boostCardNumber = (TextView) findViewById(R.id.cc_dialog_boost_special_cardnumber_text);
            this.boostButtonText = (TextView) findViewById(R.id.cc_dialog_boost_special_button_text);
            this.boostSuccessContainer = (ViewGroup) findViewById(R.id.cc_dialog_boost_special_purchase_success_container);
        }

        /**
         * Disables the close, main, promo, card and boost buttons and fades them to 0.4 opacity;
         * onResponseReceived restores them to 1. The flag chooses the spinner: true shows the
         * boost spinner when plusSpecial is set and the card spinner otherwise, and false shows
         * the promo spinner.
         */
        public final void setLoading(final boolean success) {
            baseViews.closeButton.setEnabled(false);
            baseViews.closeButton.animate()
                    .setDuration(500)
                    .alpha(0.4f);

            dialogViews.dialogButton.setEnabled(false);
            dialogViews.dialogButton.animate()
                    .setDuration(500)
                    .alpha(0.4f);

            dialogViews.progress.setVisibility(View.VISIBLE);

            dialogViews.payWithPromoView.setEnabled(false);
            dialogViews.payWithPromoView.animate()
                    .setDuration(500)
                    .alpha(0.4f);

            dialogViews.payWithCardView.setEnabled(false);
            dialogViews.payWithCardView.animate()
                    .setDuration(500)
                    .alpha(0.4f);

            dialogViews.boostButtonView.setEnabled(false);
            dialogViews.boostButtonView.animate()
                    .setDuration(500)
                    .alpha(0.4f);

            // The flag only selects which spinner appears; it does not describe the result of the
            // action.
            if (success) {
                if (config.plusSpecial) {
                    dialogViews.boostProgress.setVisibility(View.VISIBLE);
                } else {
                    dialogViews.cardLoading.setVisibility(View.VISIBLE);
                }
            } else {
                dialogViews.promoLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the flag, telco and country views of one roaming list row.
     */
    static final class CountryViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final ImageView flagImage;
        public final TextView telcoNameText;
        public final TextView countryNameText;

        public CountryViewHolder(View v) {
            super(v);
            itemView = v;
            flagImage = (ImageView) v.findViewById(R.id.roaming_country_image);
            telcoNameText = (TextView) v.findViewById(R.id.roaming_telco_name);
            countryNameText = (TextView) v.findViewById(R.id.roaming_country_name);
        }

    }

    /**
     * flagResId may be -1 when the flags array entry was not a resource reference.
     */
    final class CountryItem {
        int flagResId;
        String telcoName;
        String countryName;

        public CountryItem(int resId, String telcoNameRes, String countryNameRes) {
            this.flagResId = resId;
            this.telcoName = telcoNameRes;
            this.countryName = countryNameRes;
        }
    }

    /**
     * Binds the fixed roaming country list; items are cast to CountryViewHolder, so only holders
     * created by this adapter may be passed in.
     */
    static final class CountryAdapter extends RecyclerView.Adapter {
        List<CountryItem> countries;

        public CountryAdapter(List<CountryItem> countries) {
            this.countries = countries;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CountryViewHolder countryHolder = (CountryViewHolder) holder;
            CountryItem item = countries.get(position);
            countryHolder.flagImage.setImageResource(item.flagResId);
            // The telco name is made visible on every bind, since recycled holders may come from
            // any row.
            countryHolder.telcoNameText.setVisibility(View.VISIBLE);
            countryHolder.telcoNameText.setText(item.telcoName);
            countryHolder.countryNameText.setTypeface(GeneralUtils.getAppFont(false));
            countryHolder.countryNameText.setText(item.countryName);
        }

        @Override
        public final int getItemCount() {
            // A null list shows as empty instead of throwing.
            return countries != null ? countries.size() : 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.roaming_country_item_holder,
                            parent,
                            false);
            return new CountryViewHolder(v);
        }
    }

    final static class AddonViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final TextView actionButton;
        public final TextView actualPriceText;
        public final TextView priceText;

        public AddonViewHolder(View v) {
            super(v);
            itemView = v;
            actionButton = (TextView) v.findViewById(R.id.cc_plus_special_list_button);
            actualPriceText = (TextView) v.findViewById(R.id.cc_plus_special_list_actual_price);
            priceText = (TextView) v.findViewById(R.id.cc_plus_special_list_price);
        }

    }

    /**
     * Pairs an add-on model with the action its button runs; callback must be non-null, since the
     * click runs it without a check.
     */
    public static final class AddonItem {
        public GeneralAddonModel addon;
        public Runnable callback;

        public AddonItem(GeneralAddonModel addon, Runnable callback) {
            this.addon = addon;
            this.callback = callback;
        }
    }

    /**
     * Shows one button per add-on, with a struck-through original price when a discount is
     * present.
     */
    final static class AddonAdapter extends RecyclerView.Adapter {
        List<AddonItem> addons;

        public AddonAdapter(List<AddonItem> addons) {
            this.addons = addons;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AddonViewHolder addonViewHolder = (AddonViewHolder) holder;

            final AddonItem item = addons.get(position);
            addonViewHolder.actionButton.setText(item.addon.mSubtitle);
            // The click runs only the item's own callback; the dialog is not closed or put into
            // loading state here.
            addonViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.callback.run();
                }
            });

            // mPrice may be null; then no original price is shown, and the null model is still
            // passed to the price formatter below.
            PriceModel priceModel = item.addon.mPrice;
            // A NaN discount means no discount, so the struck-through price stays hidden.
            if (priceModel != null && !Double.isNaN(priceModel.mDiscount)) {
                addonViewHolder.actualPriceText.setVisibility(View.VISIBLE);
                addonViewHolder.actualPriceText.setText(DisplayFormatter.formatPriceAdjusted(priceModel, false));
                // The strike-through flag is OR-ed into the existing paint flags, so other flags
                // on the text are kept.
                addonViewHolder.actualPriceText.setPaintFlags(addonViewHolder.actualPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // The same model is formatted twice, with false for the struck-through price above and
            // true for the price shown here.
            addonViewHolder.priceText.setText(DisplayFormatter.formatPriceAdjusted(priceModel, true));
        }

        @Override
        public final int getItemCount() {
            return addons != null ? addons.size() : 0;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cc_plus_special_list_item,
                            parent,
                            false);
            return new AddonViewHolder(v);
        }
    }

}
