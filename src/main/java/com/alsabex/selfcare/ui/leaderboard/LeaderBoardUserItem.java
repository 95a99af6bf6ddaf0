/*
 * Shows one leaderboard row: a rank badge, an avatar with a coloured border, the nickname and an
 * optional monthly bonus. The constructor builds the avatar URL once from user.picture. getView
 * then inflates or reuses the row layout, and populate rebinds the row from the item's fields. A
 * value of -1 for rank or bonus means there is none to show. UserItemHolder reads the rank colour
 * array and fonts once per inflated view and applies the rank style and the avatar border.
 */
package com.alsabex.selfcare.ui.leaderboard;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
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
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import org.apache.commons.httpclient.URIException;

public final class LeaderBoardUserItem extends DashboardItem {
  final Context context;
  private final LeaderUserModel user;
  /**
   * -1 means there is no bonus; populate then hides the bonus text.
   */
  private final double bonusDataGb;
  /**
   * -1 for rows made with the short constructor; the badge keeps its space but is fully
   * transparent.
   */
  private final int rank;
  /**
   * Picks the avatar border colour and the nickname weight through setAvatarBorder, separately
   * from rank.
   */
  private final int position;
  private UserItemHolder holder;
  /**
   * When true, the rank badge is removed from the layout (GONE) instead of just made transparent.
   */
  private boolean hideRank;
  /**
   * Stays null when user is null, the picture is empty, or the URL cannot be built; loadAvatarUrl
   * then receives null.
   */
  private String avatarUrl;

  public LeaderBoardUserItem(Context context, LeaderUserModel user, int position,
                             boolean hideRank) {

    // Rows made this way get rank -1 and bonus -1, so they show neither a rank number nor a bonus.
    this(context, -1, -1, position, user, hideRank);
  }

  public LeaderBoardUserItem(Context context, int rank, double bonusDataGb,
                             int position, LeaderUserModel user, boolean hideRank) {

    this.context = context;
    this.rank = rank;
    this.position = position;
    this.bonusDataGb = bonusDataGb;
    this.user = user;
    this.hideRank = hideRank;

    if (user != null) {
      String picture = user.picture;
      if (!TextUtils.isEmpty(picture)) {
        try {

          // Picture "abc" becomes the path "profile/image/get/abc/", resolved by the transport and
          // returned in escaped form.
          avatarUrl = JsonSessionTransportProvider.getInstance()
              .buildUrl("profile/image/get/" + picture + "/").getEscapedURI();

        } catch (URIException e) {
          // A bad URL only gets a printed stack trace; the item is still built, just without an
          // avatar URL.
          e.printStackTrace();
        }

      }
    }
  }

  @Override
  public View getView(View view, LayoutInflater inflater, ViewGroup parent) {
    // With a null view a fresh root is inflated and populated; a recycled view is repopulated.
    if (view == null) {
      view = inflater.inflate(R.layout.leaderboard_list_item_layout, parent, false);
      holder = new UserItemHolder(view);
      view.setTag(holder);

      populate();
    } else {
      holder = (UserItemHolder) view.getTag();

      populate();
    }

    return holder.root;
  }

  private void populate() {
    if (hideRank) {
      holder.positionLayout.setVisibility(View.GONE);
      // The avatar border still follows position even when the rank badge is hidden.
      holder.setAvatarBorder(position);

    } else {
      holder.setRankStyle(rank);
      holder.setAvatarBorder(position);

      holder.positionLayout.setVisibility(View.VISIBLE);
      // Alpha 0 keeps the badge's space in the row while hiding it, so rows with and without a
      // rank line up.
      holder.positionLayout.setAlpha(rank != -1 ? 1 : 0);
      holder.positionText.setText(String.valueOf(rank));
    }

    // The constructor accepts a null user, but this line dereferences it, so getView needs a
    // non-null user.
    String nickname = user.nickname;
    if (user.self) {
      // No space is added: nickname "abc" is shown as "abc(You)".
      nickname += "(You)";
      // The self row gets a highlight colour; other rows restore the background saved when the
      // holder was created, so a recycled row does not keep the highlight.
      holder.root.setBackgroundResource(R.color.leaderboard_self);
    } else {
      // Other rows get the layout's original background back.
      holder.root.setBackground(holder.defaultBackground);
    }

    holder.nickname.setText(nickname);
    if (bonusDataGb != -1) {

      // The text is the rounded number, " GB" and the monthly postfix. The small-text span runs
      // from the first match of the postfix to the end of that match.
      String value = DisplayFormatter.formatRounded(bonusDataGb, 1);
      String postfix = context.getString(R.string.monthly_postfix);
      value += " GB" + postfix;
      int start = value.indexOf(postfix);
      int end = start + postfix.length();
      SpannableString spannableText = ViewUtils.createSmallText(context, value, start, end);
      holder.bonusText.setText(spannableText);
    }

    // Visibility is set for both cases so a recycled row does not keep an earlier row's bonus.
    holder.bonusText.setVisibility(bonusDataGb != -1 ? View.VISIBLE : View.GONE);
    GeneralUtils.loadAvatarUrl(holder.avatar, avatarUrl);
  }

  @Override
  public int getType() {
    return R.layout.leaderboard_list_item_layout;
  }

  @Override
  public void bindData(BaseDataModel dataModel) {

  }

  /**
   * Built once per inflated row. Besides the view lookups, it reads colours, fonts and the border
   * width once instead of on every bind.
   */
  final class UserItemHolder {
    final View root;
    final Drawable defaultBackground;
    final View positionLayout;
    final TextView positionText;
    final ImageView avatar;
    final TextView nickname;
    final TextView bonusText;
    final View avatarBorder;
    final int borderColor;
    final int[] rankColors;
    final Typeface boldTypeface;
    final Typeface normalTypeface;
    final int strokeWidth;

    public UserItemHolder(View view) {
      root = view;
      // Captured before populate can apply the self highlight, so it holds the layout's own
      // background.
      defaultBackground = view.getBackground();
      positionLayout = root.findViewById(R.id.position_layout);
      positionText = (TextView) root.findViewById(R.id.position);
      avatar = (ImageView) root.findViewById(R.id.avatar);
      nickname = (TextView) root.findViewById(R.id.nickname);
      bonusText = (TextView) root.findViewById(R.id.bonus_data);
      avatarBorder = root.findViewById(R.id.avatar_border);

      borderColor = context.getResources().getColor(R.color.avatar_border);
      boldTypeface = GeneralUtils.getAppFont(true);
      normalTypeface = GeneralUtils.getAppFont(false);
      // Indexed by rank minus one: entry 0 colours rank 1.
      rankColors = context.getResources().getIntArray(R.array.leaderboard_color_array);
      strokeWidth = GeneralUtils.getAvatarBorderWidth();
    }

    /**
     * The parameter receives rank. Rank 2 gives a yellow circle tinted rankColors[1] with white
     * bold 18sp text. Rank 0 or 5 gives no background and 14sp primary-colour text. -1 leaves the
     * current style as it is.
     */
    final void setRankStyle(int position) {
      if (position == -1) {
        return;
      }

      if (position <= 0 || position >= 4) {
        positionLayout.setBackground(null);
        positionText.setTextSize(14);
        positionText.setTextColor(context.getResources().getColor(R.color.primary_text_color));
        return;
      }

      positionLayout.setBackgroundResource(R.drawable.circle_shape_yellow);
      int color;
      // Falls back to borderColor when the colour array has no entry for this rank.
      if (rankColors.length > 0 && (rankColors.length > position - 1)) {
        color = rankColors[position - 1];
      } else {
        color = borderColor;
      }
      // Relies on circle_shape_yellow being a GradientDrawable so it can be tinted with setColor.
      final GradientDrawable border = (GradientDrawable) positionLayout.getBackground();
      border.setColor(color);
      positionLayout.setBackground(border);
      positionText.setTextColor(context.getResources().getColor(R.color.white));
      positionText.setTypeface(GeneralUtils.getAppFont(true));
      positionText.setTextSize(18);
    }

    /**
     * Position 3 or lower uses the matching rank colour and a bold name. For position 0 or below,
     * there is no matching rank colour, so borderColor is used. Higher
     * positions use the default stroke colour and the normal font.
     */
    public void setAvatarBorder(int position) {
      final GradientDrawable border;
      if (position <= 3) {
        int color;
        if (position > 0 && rankColors.length > position - 1) {
          color = rankColors[position - 1];
        } else {
          color = borderColor;
        }
        border = (GradientDrawable) avatarBorder.getBackground();
        border.setStroke(strokeWidth, color);
        avatarBorder.setBackground(border);
        avatarBorder.setVisibility(View.VISIBLE);
        nickname.setTypeface(this.boldTypeface);

        return;
      }

      // Positions 4 and up get a normal-weight name and the default border colour.
      nickname.setTypeface(this.normalTypeface);
      border = (GradientDrawable) avatarBorder.getBackground();
      border.setStroke(strokeWidth, this.borderColor);
      avatarBorder.setBackground(border);
    }
  }
}
