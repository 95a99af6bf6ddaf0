/*
 * Renders one bonus history entry as a list row with an icon, title, subtitle, amount and a "new"
 * badge. The entry's BonusType picks the default title, subtitle and placeholder icon. Data from
 * the entry itself (custom title, metadata1, expiry date, leaderboard flag) overrides or extends
 * those defaults. Badge cutoffs are read from NotificationPreferences when the item is built and
 * compared with the entry's added date each time the view is bound. The icon base URL is built
 * once, when the class loads, and is also used by BonusCardView2's referral summary row.
 */
package com.alsabex.selfcare.ui.bonus;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.http.api.lib.builder.RestApiMethodBuilder;
import com.alsabex.api.model.account.BasicDataModel;
import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.api.model.account.BonusType;
import com.alsabex.api.util.ModelParser;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.prefs.NotificationPreferences;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.PicassoHolder;
import com.alsabex.selfcare.util.TextFormatter;

import java.util.Date;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;

public class BonusHistoryItem extends DashboardItem {
    private static final String TAG = "d";
    /**
     * Base URL that icon image ids are appended to; it is empty if the URI could not be built.
     */
    public static final String BASE_ICON_URL;
    private Context context;
    private BonusHistoryModel bonusHistory;
    /**
     * When true, the row shows a referral: a title from metadata1, an "added on" subtitle and the
     * referral badge cutoff.
     */
    private boolean isReferral;

    /**
     * Reassigned on every getView, so it points at the view this item was last bound to.
     */
    protected ItemViewHolder holder;
    
    /**
     * Captured once at construction from the last-viewed times; later changes to those preferences
     * do not move these cutoffs until the item is rebuilt.
     */
    private Date newBadgeCutoff;
    private Date referralCutoff;

    public static final class ItemViewHolder {
        public final ImageView iconView;
        public final ImageView badgeView;
        public final TextView titleView;
        public final TextView subtitleView;
        public final TextView dataView;
        public final View rootView;
        /**
         * Lookups happen once per inflated view, and the title font is also set here so rebinding
         * need not repeat it.
         */
        public ItemViewHolder(View rootView) {
            this.rootView = rootView;
            iconView = (ImageView) rootView.findViewById(R.id.bonus_image);
            badgeView = (ImageView) rootView.findViewById(R.id.bonus_history_list_item_notification_badge);
            titleView = (TextView) rootView.findViewById(R.id.bonus_title);
            subtitleView = (TextView) rootView.findViewById(R.id.bonus_subtitle);
            dataView = (TextView) rootView.findViewById(R.id.bonus_data);
            titleView.setTypeface(GeneralUtils.getAppFont(true));
        }
    }

    public BonusHistoryItem(Context context, BonusHistoryModel bonusHistory) {
        // Ordinary rows use the non-referral badge cutoff and the type-based texts.
        this(context, bonusHistory, false);
    }

    public BonusHistoryItem(Context context, BonusHistoryModel bonusHistory, boolean isReferral) {
        this.context = context;
        this.bonusHistory = bonusHistory;
        this.isReferral = isReferral;
        this.newBadgeCutoff = new Date(NotificationPreferences.getInstance().getBonusHistoryLastViewed());
        this.referralCutoff = new Date(NotificationPreferences.getInstance().getBonusHistoryReferralsLastViewed());
    }

    @Override
    public final int getType() {
        return R.layout.bonus_history_list_item;
    }

    @Override
    public final void bindData(BaseDataModel dataModel) {
        //Nothing here.
    }

    @Override
    public final View getView(View toRecycle, LayoutInflater inflater, ViewGroup container) {
        // With no recycled view, a fresh view is inflated and bound.
        if (toRecycle == null) {
            View rootView = inflater.inflate(R.layout.bonus_history_list_item, container, false);
            this.holder = new ItemViewHolder(rootView);
            rootView.setTag(this.holder);
            bindView();
        } else {
            // A recycled view carries the ItemViewHolder stored in its tag by the inflate branch.
            // Both branches rebind, so no text from an earlier row remains.
            this.holder = (ItemViewHolder) toRecycle.getTag();
            bindView();
        }
        return this.holder.rootView;
    }

    // Base URL for the bonus icons; empty when the URI cannot be built
    static {
        URI targetUri;

        try {
            // Needs the application instance to exist when the class is first loaded; the URL is
            // computed only that one time.
            RestApiMethodBuilder apiBuilder = AmApplication.getInstance().apiBuilder;
            // This sets useBasePath on the shared application builder before building the URL. The
            // flag stays set for any other user of that builder.
            apiBuilder.useBasePath = true;
            targetUri = apiBuilder.setRelativeUrl(true, "/res/account/addon/bonus/history/item/icon/").getTargetUri();
        } catch (URIException e) {
            e.printStackTrace();
            targetUri = null;
        }

        // getEscapedURI gives the percent-escaped form of the built URL.
        BASE_ICON_URL = targetUri != null ? targetUri.getEscapedURI() : "";
    }

    private void bindView() {
        BonusType type = bonusHistory.bonusType;

        // The icon URL is the base plus the entry's image id, and the type's drawable shows until
        // the image loads.
        PicassoHolder.getPicasso()
                .load(Uri.parse(BASE_ICON_URL + bonusHistory.bonusImageId))
                .placeholder(getIconRes(type))
                .into(this.holder.iconView, null);

        // Title precedence: a referral row shows the formatted metadata1 name; otherwise the
        // entry's own title is used, falling back to the type's default title when it is empty.
        String title = isReferral ? getSubtitle(BonusType.referral) :
                !TextUtils.isEmpty(bonusHistory.bonusTitle) ? bonusHistory.bonusTitle
                        : getTitle(type);

        holder.titleView.setText(title);

        boolean showBadge = false;

        // The badge needs a stored last-viewed time above 0 and an added date strictly after the
        // cutoff, so with no stored time no entry is marked new. Example: a cutoff of 1000 ms and
        // an added time of 2000 ms show the badge; an added time of exactly 1000 ms does not.
        if(isReferral) {
            if (NotificationPreferences.getInstance().getBonusHistoryReferralsLastViewed() > 0L
                    && bonusHistory.bonusAddedDate.compareTo(referralCutoff) > 0) {
                showBadge = true;
            }
        } else {
            if (NotificationPreferences.getInstance().getBonusHistoryLastViewed() > 0L
                    && bonusHistory.bonusAddedDate.compareTo(newBadgeCutoff) > 0) {
                showBadge = true;
            }
        }

        if(showBadge) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }

        String subtitle;

        // Referral rows show the added date as dd/MM/yyyy; other rows take the type-based
        // subtitle.
        if(isReferral) {
            subtitle = context.getString(R.string.bonus_history_list_referrals_added_on,
                    ModelParser.formatDate(bonusHistory.bonusAddedDate, false, "dd/MM/yyyy"));
        } else {
            subtitle = getSubtitle(type);
        }

        // Visibility is decided before the expiry override. The line is hidden only when the
        // subtitle is empty and there is no expiry date, because an expiry date always gives it
        // text.
        this.holder.subtitleView.setVisibility(TextUtils.isEmpty(subtitle) && bonusHistory.bonusExpiryDate == null ? View.GONE : View.VISIBLE);

        // An expiry date replaces whatever subtitle was chosen above, including the referral
        // added-on date.
        if(bonusHistory.bonusExpiryDate != null) {
            String expiryDate = ModelParser.formatDate(bonusHistory.bonusExpiryDate, false, "dd/MM/yyyy");
            subtitle = context.getString(R.string.bonus_history_list_expiry, expiryDate);
        }

        this.holder.subtitleView.setText(subtitle);

        // With no bonus data the amount stays empty but is still wrapped in the added_data_label
        // text. Leaderboard entries get a "*", which matches the disclaimer shown by
        // BonusCardView2.
        String dataValue = "";
        BasicDataModel resourceData = bonusHistory.bonusData;
        if(resourceData != null) {
            dataValue = DisplayFormatter.formatQuantity(resourceData.mValue, resourceData.mUnit);
            if(bonusHistory.leaderboardIncluded) {
                dataValue += "*";
            }
        }
        String data = context.getString(R.string.added_data_label, dataValue);
        holder.dataView.setText(data);
    }

    private String getSubtitle(BonusType type) {
        // The uppercased metadata1, or "" when it is null, is the subtitle for every type not
        // handled below.
        String subtitle = bonusHistory.metadata1 != null ? bonusHistory.metadata1.toUpperCase() : "";
        if (type == BonusType.referral) {
            // For referrals, metadata1 is formatted as a name instead of being uppercased.
            subtitle = TextFormatter.formatName(bonusHistory.metadata1);
        } else if (type == BonusType.loyalty) {
            String months = bonusHistory.metadata1;
            // An empty or null months value defaults to "6", so the loyalty subtitle always has a
            // number.
            if(TextUtils.isEmpty(months)) {
                months = "6";
            }
            subtitle = context.getString(R.string.bonus_history_loyalty_subtitle, months);
        } else if (type == BonusType.selfcare_install) {
            subtitle = context.getString(R.string.bonus_history_app_circlescare_subtitle);
        } else if (type == BonusType.gentwo_install) {
            subtitle = context.getString(R.string.bonus_history_app_circlestalk_subtitle);
        }
        return subtitle;
    }

    /**
     * Maps each known type to its string resource; a null or unlisted type falls back to the
     * "other" title. Both install types share one activation title.
     */
    private String getTitle(BonusType type) {
        String title;
        if (type == BonusType.birthday) {
            title = context.getString(R.string.bonus_history_birthday_title);
        } else if (type == BonusType.referral) {
            title = context.getString(R.string.bonus_history_referral_title);
        } else if (type == BonusType.surprise) {
            title = context.getString(R.string.bonus_history_surprise_title);
        } else if (type == BonusType.promo) {
            title = context.getString(R.string.bonus_history_promo_title);
        } else if (type == BonusType.promo_zalora) {
            title = context.getString(R.string.bonus_history_promo_zalora_title);
        } else if (type == BonusType.promo_grab) {
            title = context.getString(R.string.bonus_history_promo_grab_title);
        } else if (type == BonusType.promo_grab_rewards) {
            title = context.getString(R.string.bonus_history_promo_grab_rewards_title);
        } else if (type == BonusType.promo_nrod) {
            title = context.getString(R.string.bonus_history_promo_nrod);
        } else if (type == BonusType.promo_national_day) {
            title = context.getString(R.string.bonus_history_promo_national_day_title);
        } else if (type == BonusType.loyalty) {
            title = context.getString(R.string.bonus_history_loyalty_title);
        } else if (type == BonusType.portin) {
            title = context.getString(R.string.bonus_history_portin_title);
        } else if (type == BonusType.selfcare_install) {
            title = context.getString(R.string.bonus_history_app_activation_title);
        } else if (type == BonusType.gentwo_install) {
            title = context.getString(R.string.bonus_history_app_activation_title);
        } else if (type == BonusType.other) {
            title = context.getString(R.string.bonus_history_other_title);
        } else if (type == BonusType.promo_lazada) {
            title = context.getString(R.string.bonus_history_promo_lazada);
        } else if (type == BonusType.promo_contract_buster) {
            title = context.getString(R.string.bonus_history_contract_buster_title);
        } else if (type == BonusType.promo_gumtree) {
            title = context.getString(R.string.bonus_history_promo_gumtree);
        } else if (type == BonusType.promo_new_year) {
            title = context.getString(R.string.bonus_history_promo_new_year);
        } else if (type == BonusType.promo_uber_driver) {
            title = context.getString(R.string.bonus_history_promo_uber_driver);
        } else {
            title = context.getString(R.string.bonus_history_other_title);
        }
        return title;
    }

    /**
     * Placeholder drawable for a type. Both install types use the app icon, and a null or unlisted
     * type gets the "others" icon; the initial value is replaced in every branch.
     */
    public static int getIconRes(BonusType type) {
        int res = R.drawable.ic_bonus_history_app;

        if (type == BonusType.birthday) {
            res = R.drawable.ic_bonus_history_birthday;
        } else if (type == BonusType.referral) {
            res = R.drawable.ic_bonus_history_referral;
        } else if (type == BonusType.promo) {
            res = R.drawable.ic_bonus_history_promo;
        } else if (type == BonusType.promo_zalora) {
            res = R.drawable.ic_bonus_history_promo_zalora;
        } else if (type == BonusType.promo_nrod) {
            res = R.drawable.ic_bonus_history_promo_nrod;
        } else if (type == BonusType.promo_grab) {
            res = R.drawable.ic_bonus_history_promo_grab;
        } else if (type == BonusType.promo_grab_rewards) {
            res = R.drawable.ic_bonus_history_promo_grab_rewards;
        } else if (type == BonusType.promo_national_day) {
            res = R.drawable.ic_bonus_history_promo_national_day;
        } else if (type == BonusType.surprise) {
            res = R.drawable.ic_bonus_history_surprise;
        } else if (type == BonusType.loyalty) {
            res = R.drawable.ic_bonus_history_loyalty;
        } else if (type == BonusType.portin) {
            res = R.drawable.ic_bonus_history_porting;
        } else if (type == BonusType.selfcare_install) {
            res = R.drawable.ic_bonus_history_app;
        } else if (type == BonusType.gentwo_install) {
            res = R.drawable.ic_bonus_history_app;
        } else if (type == BonusType.other) {
            res = R.drawable.ic_bonus_history_others;
        } else if (type == BonusType.promo_lazada) {
            res = R.drawable.ic_bonus_history_promo_lazada;
        } else if (type == BonusType.promo_contract_buster) {
            res = R.drawable.ic_contract_buster;
        } else if (type == BonusType.promo_gumtree) {
            res = R.drawable.ic_bonus_history_promo_gumtree;
        } else if (type == BonusType.promo_new_year) {
            res = R.drawable.ic_bonus_history_promo_new_year;
        } else if (type == BonusType.promo_uber_driver) {
            res = R.drawable.ic_bonus_history_uber_drivre;
        } else {
            res = R.drawable.ic_bonus_history_others;
        }

        return res;
    }
}
