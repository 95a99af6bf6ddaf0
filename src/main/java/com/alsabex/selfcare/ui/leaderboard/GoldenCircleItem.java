/*
 * Renders one leaderboard row: a position badge, an avatar with a rank-colored ring, the nickname
 * and an optional ticket count. All data is fixed at construction, and the avatar URL is built
 * there once from the user's picture id. getView inflates or reuses a row, attaches a ViewHolder
 * through the view tag, and bindItem rewrites every field each time so a reused row carries
 * nothing over. -1 marks a missing position or ticket count, and ranks 1 to 3 take their color
 * from the leaderboard color array, falling back to the default border color when the array is too
 * short.
 */
package com.alsabex.selfcare.ui.leaderboard;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.http.transport.JsonSessionTransportProvider;
import com.alsabex.api.model.account.LeaderUserModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.GeneralUtils;

import org.apache.commons.httpclient.URIException;

public final class GoldenCircleItem extends DashboardItem {
    final Context context;
    private final int position;
    private final int rank;
    private final int ticketCount;
    private final LeaderUserModel user;
    /**
     * Stays null when the user has no picture or the URL cannot be escaped.
     */
    private String avatarUrl;
    private boolean isGoldenCircle;
    /**
     * Points at the holder of the view most recently bound by getView.
     */
    private ViewHolder viewHolder;

    public GoldenCircleItem(Context context, int position, int ticketCount, int rank, LeaderUserModel user, boolean isGoldenCircle) {
        this.context = context;
        this.position = position;
        this.rank = rank;
        this.ticketCount = ticketCount;
        this.user = user;
        this.isGoldenCircle = isGoldenCircle;
        // A null user skips URL building, but bindItem reads user.nickname, so a row must have a
        // non-null user to be shown.
        if(this.user != null) {
            String picture = this.user.picture;
            if(!TextUtils.isEmpty(picture)) {
                try {
                    // The session transport builds the URL from the path
                    // profile/image/get/<picture>/ and escapes it; on URIException the stack trace
                    // is printed and avatarUrl stays null.
                    avatarUrl = JsonSessionTransportProvider.getInstance().buildUrl("profile/image/get/" + picture + "/").getEscapedURI();
                } catch (URIException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public GoldenCircleItem(Context context, LeaderUserModel topReferralUserModel, int rank, boolean isGoldenCircle) {
        // Passes -1 for position and ticket count: outside golden-circle mode the badge is kept
        // but made fully transparent, and the ticket views are hidden.
        this(context, -1, -1, rank, topReferralUserModel, isGoldenCircle);
    }

    @Override
    public final View getView(View view, LayoutInflater inflater, ViewGroup container) {
        // Both branches rebind, because a recycled row still shows the previous item's data.
        if (view == null) {
            view = inflater.inflate(R.layout.leaderboard_golden_circle_list_item_layout, container, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
            bindItem();
        } else {
            viewHolder = (ViewHolder) view.getTag();
            bindItem();
        }
        return viewHolder.root;
    }

    private void bindItem() {
        // Golden-circle rows hide the position badge; in both modes the avatar ring is colored by
        // rank, not by position.
        if (isGoldenCircle) {
            viewHolder.positionLayout.setVisibility(View.GONE);
            viewHolder.setBorder(rank);
        } else {
            viewHolder.setPosition(position);
            viewHolder.setBorder(rank);
            viewHolder.positionLayout.setVisibility(View.VISIBLE);
            // Alpha 0 hides the badge while it stays VISIBLE and keeps its space in the layout.
            viewHolder.positionLayout.setAlpha(position == -1 ? 0.0F : 1.0F);
            viewHolder.positionText.setText(String.valueOf(position));
        }

        String nickname = user.nickname;
        // The self row gets its own background; other rows get the layout's original one back.
        if(user.self) {
            // The nickname is passed as the format argument of the leaderboard_self string.
            nickname = context.getString(R.string.leaderboard_self, new Object[]{
                    nickname
            });
            viewHolder.root.setBackgroundResource(R.color.leaderboard_self);
        } else {
            viewHolder.root.setBackground(viewHolder.defaultBackground);
        }
        viewHolder.nicknameText.setText(nickname);
        viewHolder.ticketIcon.setVisibility(ticketCount != -1 ? View.VISIBLE : View.GONE);
        viewHolder.ticketCountText.setVisibility(ticketCount != -1 ? View.VISIBLE : View.GONE);
        // With ticketCount 7 the text reads "x 7"; with -1 the text is still set, but the view is
        // gone.
        viewHolder.ticketCountText.setText("x " + ticketCount);
        int visibility = ticketCount != -1 ? View.VISIBLE : View.GONE;
        viewHolder.ticketCountText.setVisibility(visibility);
        // Called even when avatarUrl is null, so a recycled avatar view is always given the
        // current row's URL.
        GeneralUtils.loadAvatarUrl(viewHolder.avatarView, avatarUrl);
    }

    /**
     * Caches child views and resource lookups once per inflated row, so rebinding a recycled row
     * skips findViewById and resource reads.
     */
    final class ViewHolder {
        final View root;
        final Drawable defaultBackground;
        final View positionLayout;
        final TextView positionText;
        final ImageView avatarView;
        final TextView nicknameText;
        final TextView ticketCountText;
        final ImageView ticketIcon;
        final View avatarBorder;
        final int borderColor;
        final Typeface boldTypeface;
        final Typeface regularTypeface;
        final int[] rankColors;
        final int borderWidth;

        public ViewHolder(View view) {
            root = view;
            // Saved before any binding so the self-row highlight can be undone when the row is
            // reused.
            defaultBackground = view.getBackground();
            positionLayout = view.findViewById(R.id.position_layout);
            positionText = view.findViewById(R.id.position);
            avatarView = view.findViewById(R.id.avatar);
            nicknameText = view.findViewById(R.id.nickname);
            ticketCountText = view.findViewById(R.id.leaderboard_golden_circle_list_item_ticket_count_textview);
            ticketIcon = view.findViewById(R.id.leaderboard_golden_circle_list_item_ticket_imageview);
            avatarBorder = view.findViewById(R.id.avatar_border);
            borderColor = GoldenCircleItem.this.context.getResources().getColor(R.color.avatar_border);
            boldTypeface = GeneralUtils.getAppFont(true);
            regularTypeface = GeneralUtils.getAppFont(false);
            rankColors = GoldenCircleItem.this.context.getResources().getIntArray(R.array.leaderboard_color_array);
            borderWidth = GeneralUtils.getAvatarBorderWidth();
        }

        /**
         * Example: position 2 with a three-color array uses rankColors[1] on the circle with white
         * bold 18sp text, and position 7 removes the background and uses 14sp primary text; -1
         * leaves the badge as it was.
         */
        final void setPosition(int position) {
            if (position != -1) {
                if(position > 0 && position < 4) {
                    positionLayout.setBackgroundResource(R.drawable.circle_shape_yellow);
                    int color = borderColor;
                    if(rankColors.length > position - 1)
                        color = rankColors[position - 1];
                    // The cast requires circle_shape_yellow to load as a GradientDrawable.
                    GradientDrawable background = (GradientDrawable)positionLayout.getBackground();
                    background.setColor(color);
                    positionLayout.setBackground(background);
                    positionText.setTextColor(GoldenCircleItem.this.context.getResources().getColor(R.color.white));
                    positionText.setTypeface(GeneralUtils.getAppFont(true));
                    positionText.setTextSize(18.0F);
                } else {
                    positionLayout.setBackground(null);
                    positionText.setTextSize(14.0F);
                    positionText.setTextColor(GoldenCircleItem.this.context.getResources().getColor(R.color.primary_text_color));
                }
            }
        }

        /**
         * Takes the rank: 1 to 3 color the avatar ring and bold the nickname, and anything else
         * restores the default ring color and regular weight; both branches cast the border
         * background to GradientDrawable.
         */
        public final void setBorder(int position) {
            if(position <= 3 && position > 0) {
                int color = borderColor;
                if(rankColors.length > position - 1)
                    color = rankColors[position - 1];
                GradientDrawable background = (GradientDrawable)avatarBorder.getBackground();
                background.setStroke(borderWidth, color);
                avatarBorder.setBackground(background);
                avatarBorder.setVisibility(View.VISIBLE);
                nicknameText.setTypeface(boldTypeface);
            } else {
                nicknameText.setTypeface(regularTypeface);
                GradientDrawable background = (GradientDrawable)avatarBorder.getBackground();
                background.setStroke(borderWidth, borderColor);
                avatarBorder.setBackground(background);
            }
        }
    }

    /**
     * The data is fixed at construction, so binding a model does nothing.
     */
    @Override
    public final void bindData(BaseDataModel baseDataModel) {}

    /**
     * Returns the layout id as the item type, so every row of this class reports the same type.
     */
    @Override
    public final int getType() {
        return R.layout.leaderboard_golden_circle_list_item_layout;
    }
}
