package com.alsabex.selfcare.ui.dialog.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsabex.discover.R;

/**
 * Activity shown as a dialog: a title bar with icon, title, subtitle, badge and close button, a
 * message, the subclass's own content layout, and a bottom area with hint, disclaimer, footer
 * text and footer image. Subclasses fill it through the hooks below, usually from the static
 * state their {@link BaseDialogLauncher} stored before starting them.
 */
public abstract class BaseDialog extends AppCompatActivity {

    protected BaseViews baseViews;
    private boolean closable = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_layout);
        baseViews = new BaseViews(findViewById(R.id.base_dialog_root));
        getLayoutInflater().inflate(getContentLayoutId(), baseViews.contentContainer, true);
        setFinishOnTouchOutside(isCancelable() && isDismissible());
        bindBaseViews();
    }

    private void bindBaseViews() {
        final BaseViews views = baseViews;
        views.rootView.setBackgroundColor(ContextCompat.getColor(this, getBackgroundColorRes()));
        final int textColor = ContextCompat.getColor(this, getTextColorRes());

        views.toolbar.setVisibility(isToolbarShown() && !isTitleHidden() ? View.VISIBLE : View.GONE);
        if (getToolbarColor() > 0) {
            views.toolbar.setBackgroundColor(ContextCompat.getColor(this, getToolbarColor()));
        } else if (getPrimaryColor() > 0) {
            views.toolbar.setBackgroundColor(ContextCompat.getColor(this, getPrimaryColor()));
        }
        setText(views.titleText, getDialogTitle());
        setText(views.subtitleText, getDialogSubtitle());
        setText(views.badgeText, getBadgeText());
        views.titleText.setTextColor(textColor);
        views.subtitleText.setTextColor(textColor);

        final int iconRes = getIconRes() > 0 ? getIconRes() : getCardIconRes();
        if (iconRes > 0) {
            views.iconImage.setImageResource(iconRes);
            views.iconImage.setVisibility(View.VISIBLE);
        } else {
            views.iconImage.setVisibility(View.GONE);
        }

        views.closeButton.setImageResource(getCloseIconRes());
        views.closeButton.setVisibility(areButtonsEnabled() ? View.VISIBLE : View.GONE);
        views.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (closable) {
                    onDialogClosed(v);
                }
            }
        });

        final Spannable spannable = getSpannableMessage();
        if (spannable != null) {
            views.messageText.setText(spannable);
            views.messageText.setVisibility(View.VISIBLE);
        } else {
            setText(views.messageText, getDialogMessage());
        }
        views.messageText.setTextColor(textColor);
        setText(views.extraInfoText, getExtraInfo());

        if (usesAlternativeStyle() || isCentered()) {
            views.titleContainer.setGravity(Gravity.CENTER);
            views.titleText.setGravity(Gravity.CENTER);
            views.messageText.setGravity(Gravity.CENTER);
        }

        setText(views.hintText, getHint());
        setText(views.disclaimerText, getDisclaimerText());
        setText(views.footerText, getFooterText());
        views.footerImage.setVisibility(hasImage() ? View.VISIBLE : View.GONE);
        if (getSecondaryColor() > 0) {
            views.bottomContainer.setBackgroundResource(getSecondaryColor());
        }
        final boolean bottomShown = views.disclaimerText.getVisibility() == View.VISIBLE
                || views.footerText.getVisibility() == View.VISIBLE || hasImage();
        views.bottomContainer.setVisibility(bottomShown ? View.VISIBLE : View.GONE);

        views.progress.setVisibility(isProgressShown() ? View.VISIBLE : View.GONE);
    }

    private static void setText(final TextView view, final CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Called when the close button is tapped; closes the dialog and runs nothing else.
     */
    public void onDialogClosed(final View view) {
        finish();
    }

    /**
     * While not closable, neither the close button nor the back key closes the dialog; the back
     * key also does nothing while a dismiss request is pending.
     */
    public void setClosable(final boolean closable) {
        this.closable = closable;
        baseViews.closeButton.setEnabled(closable);
        baseViews.closeButton.setAlpha(closable ? 1f : 0.4f);
    }

    @Override
    public void onBackPressed() {
        if (closable && isCancelable() && !isDismissRequested()) {
            super.onBackPressed();
        }
    }

    /** The layout inflated into the dialog's content area. */
    public abstract int getContentLayoutId();

    public String getDialogTitle() {
        return null;
    }

    public String getDialogSubtitle() {
        return null;
    }

    public String getDialogMessage() {
        return null;
    }

    /** Shown instead of {@link #getDialogMessage()} when not null. */
    public Spannable getSpannableMessage() {
        return null;
    }

    public String getExtraInfo() {
        return null;
    }

    public String getDisclaimerText() {
        return null;
    }

    public String getBadgeText() {
        return null;
    }

    public String getHint() {
        return null;
    }

    public String getFooterText() {
        return null;
    }

    public int getIconRes() {
        return 0;
    }

    /** Used as the title icon when {@link #getIconRes()} gives none. */
    public int getCardIconRes() {
        return 0;
    }

    public int getCloseIconRes() {
        return R.drawable.ic_close_dark;
    }

    public int getBackgroundColorRes() {
        return R.color.white;
    }

    public int getTextColorRes() {
        return R.color.primary_text_color;
    }

    /** Title bar colour; 0 keeps the primary colour or the layout's. */
    public int getToolbarColor() {
        return 0;
    }

    public int getPrimaryColor() {
        return 0;
    }

    /** Background resource of the bottom area; 0 keeps the layout's. */
    public int getSecondaryColor() {
        return 0;
    }

    /** Whether the dialog's own close button is shown. */
    public boolean areButtonsEnabled() {
        return true;
    }

    public boolean isProgressShown() {
        return false;
    }

    public boolean isToolbarShown() {
        return true;
    }

    public boolean isTitleHidden() {
        return false;
    }

    public boolean usesAlternativeStyle() {
        return false;
    }

    public boolean isCentered() {
        return false;
    }

    /** Whether the footer image is shown. */
    public boolean hasImage() {
        return false;
    }

    /** Whether the back key closes the dialog. */
    public boolean isCancelable() {
        return true;
    }

    /** Whether a touch outside the dialog closes it (only while cancelable). */
    public boolean isDismissible() {
        return false;
    }

    /** Whether the dialog has sent its action and waits for the response. */
    public boolean isDismissRequested() {
        return false;
    }

    /**
     * The views of the dialog frame.
     */
    public static final class BaseViews {
        public final View rootView;
        public final ViewGroup toolbar;
        public final LinearLayout titleContainer;
        public final ImageView iconImage;
        public final TextView titleText;
        public final TextView subtitleText;
        public final TextView badgeText;
        public final ImageView closeButton;
        public final TextView messageText;
        public final TextView extraInfoText;
        public final ViewGroup contentContainer;
        public final TextView hintText;
        public final ProgressBar progress;
        public final ViewGroup bottomContainer;
        public final TextView disclaimerText;
        public final TextView footerText;
        public final ImageView footerImage;

        public BaseViews(final View root) {
            rootView = root;
            toolbar = (ViewGroup) root.findViewById(R.id.base_dialog_toolbar);
            titleContainer = (LinearLayout) root.findViewById(R.id.base_dialog_title_container);
            iconImage = (ImageView) root.findViewById(R.id.base_dialog_icon);
            titleText = (TextView) root.findViewById(R.id.base_dialog_title);
            subtitleText = (TextView) root.findViewById(R.id.base_dialog_subtitle);
            badgeText = (TextView) root.findViewById(R.id.base_dialog_badge);
            closeButton = (ImageView) root.findViewById(R.id.base_dialog_close);
            messageText = (TextView) root.findViewById(R.id.base_dialog_message);
            extraInfoText = (TextView) root.findViewById(R.id.base_dialog_extra_info);
            contentContainer = (ViewGroup) root.findViewById(R.id.base_dialog_content);
            hintText = (TextView) root.findViewById(R.id.base_dialog_hint);
            progress = (ProgressBar) root.findViewById(R.id.base_dialog_progress);
            bottomContainer = (ViewGroup) root.findViewById(R.id.base_dialog_bottom_container);
            disclaimerText = (TextView) root.findViewById(R.id.base_dialog_disclaimer);
            footerText = (TextView) root.findViewById(R.id.base_dialog_footer);
            footerImage = (ImageView) root.findViewById(R.id.base_dialog_footer_image);
        }
    }
}
