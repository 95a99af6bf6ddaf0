/*
 * Shows a card that lists leaderboard users inside a ListView. getView inflates the card or reuses
 * a recycled one, then populate builds a GroupUserAdapter of user rows, sizes the list to the rows
 * shown and shows or hides the expand action. The three-argument constructor gives full mode:
 * every user gets a row and there is no listener. The other constructor gives compact mode: at
 * most three rows, plus an expand action that calls the listener. The adapter sorts the model's
 * own list in place and moves the self entry to the front, so each populate changes
 * model.leaderUserList.
 */
package com.alsabex.selfcare.ui.leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.LeaderBoardModel;
import com.alsabex.api.model.account.LeaderUserModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.fragment.LeaderboardFragment;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.Collections;
import java.util.List;

public final class LeaderBoardGroupItem extends DashboardItem {

    /**
     * Stays null for cards built with the three-argument constructor; the expand click checks for
     * that.
     */
    LeaderboardFragment.LeaderboardCallback listener;
    LeaderBoardModel model;
    /**
     * Reassigned on every getView call, and read by populate and updateListHeight, so getView has
     * to run before either of them.
     */
    private GroupViewHolder holder;
    private Context context;
    /**
     * True only from the three-argument constructor; then every user gets a row and the expand
     * action is hidden.
     */
    private boolean showAll;
    boolean showRank;

    public LeaderBoardGroupItem(Context context, LeaderBoardModel model,
                                LeaderboardFragment.LeaderboardCallback listener, boolean showRank) {

        this.context = context;
        this.model = model;
        this.listener = listener;
        this.showRank = showRank;
    }

    /**
     * Full-list constructor: listener stays null, which is harmless because the expand action is
     * never visible in this mode.
     */
    public LeaderBoardGroupItem(Context context, LeaderBoardModel model, boolean showRank) {
        this.context = context;
        this.model = model;
        this.showAll = true;
        this.showRank = showRank;
    }

    @Override
    public View getView(View view, LayoutInflater inflater, ViewGroup parent) {
        // A null view inflates and populates a fresh root. Calls with a recycled view reuse that
        // view's holder.
        if (view == null) {
            view = inflater.inflate(R.layout.leaderboard_details_group_cardview, parent, false);
            holder = new GroupViewHolder(view);
            view.setTag(holder);
            populate();
        } else {
            holder = (GroupViewHolder) view.getTag();
            populate();
        }

        return holder.root;
    }

    private void populate() {
        // With no users, populate returns before touching any view, so no adapter is set and the
        // height and expand action are not updated.
        if (GeneralUtils.isListEmpty(model.leaderUserList)) {
            return;
        }

        // Compact mode shows at most three rows; GroupUserAdapter also lowers this to the list
        // size when there are fewer users.
        int displayCount = 3;
        int listSize = model.leaderUserList.size();

        // overwrite compress layout
        if (showAll) {
            displayCount = listSize;
        }
        final GroupUserAdapter adapter =
                new GroupUserAdapter(context, model, displayCount, showAll, showRank);
        holder.list.setAdapter(adapter);

        // Gets the full list size, not displayCount; updateListHeight applies the three-row cap
        // itself in compact mode.
        updateListHeight(listSize, showAll);

        // For example, 5 users in compact mode show the expand action, 3 users do not, and full
        // mode never does.
        boolean showExpand = (listSize > 3) && !showAll;
        holder.expandAction.setVisibility(showExpand ? View.VISIBLE : View.GONE);
        // Passes the whole model and showRank to the callback.
        holder.expandAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeaderSelected(model, showRank);
                }
            }
        });
    }

    /**
     * Sets the list height to rows times 72 dp plus one divider between each pair of rows. In
     * compact mode with 5 users, heightLimit stays 3, the label offers 2 more, and the height is 3
     * × 72 dp + 2 dividers. With 2 users, heightLimit drops to 2 and the label count is 0.
     */
    private void updateListHeight(int listSize, boolean isFull) {
        int heightLimit = 3;
        final ListView list = holder.list;

        ViewGroup.LayoutParams lp = list.getLayoutParams();
        if (!isFull) {
            if (listSize <= heightLimit) {
                heightLimit = listSize;
            }

            String more = context.getString(R.string.leaderboard_show_more,
                    String.valueOf(listSize - heightLimit));
            // When called from populate, heightLimit is at least 1, because empty lists return
            // earlier.
            if (heightLimit > 0) {
                holder.expandText.setText(more);
            }
        } else {
            heightLimit = listSize;
        }

        // There are heightLimit - 1 dividers because dividers sit only between rows.
        lp.height = ViewUtils.dpToPx(context, 72) * heightLimit
                + list.getDividerHeight() * (heightLimit - 1);

        list.setLayoutParams(lp);
    }

    @Override
    public int getType() {
        return R.layout.leaderboard_details_group_cardview;
    }

    /**
     * Does nothing; the card takes everything from the model given to its constructor.
     */
    @Override
    public void bindData(BaseDataModel dataModel) {

    }

    /**
     * Caches the card's child views; it is stored as the root view's tag so recycled cards skip
     * the lookups.
     */
    final class GroupViewHolder {
        final View root;
        final ListView list;
        final View expandAction;
        final TextView expandText;

        public GroupViewHolder(View view) {
            root = view;
            list = (ListView) root.findViewById(R.id.leaders_group_list_view);
            expandAction = root.findViewById(R.id.group_expand_action);
            expandText = (TextView) root.findViewById(R.id.group_expand_action_text);
        }
    }

    /**
     * Builds one row item per displayed user. The first row also carries the model's position and
     * either its ticket count or its bonus.
     */
    public final class GroupUserAdapter extends DashboardListAdapter {

        public GroupUserAdapter(Context context, LeaderBoardModel model,
                                int displayCount, boolean showAll, boolean showRank) {

            super(context);

            final List<LeaderUserModel> userList = model.leaderUserList;
            if (GeneralUtils.isListEmpty(userList)) {
                return;
            }

            // Uses LeaderUserModel's natural ordering and sorts the model's own list, not a copy.
            Collections.sort(userList);

            final int position = model.position;
            final double bonus = model.bonusDataGb;
            final int userCount = userList.size();

            int selfPosition = -1;
            // find the self position if exists
            if (userCount > 1) {
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i).self) {
                        selfPosition = i;
                        break;
                    }
                }
            }

            if (selfPosition != -1) {
                // Example: sorted [A, B, self, D] becomes [self, A, B, D]; the size stays the
                // same, so displayCount still fits.
                userList.add(0, userList.remove(selfPosition)); // move self to first
            }

            // With 2 users in compact mode, displayCount drops from 3 to 2, so get(i) stays in
            // range.
            if (userCount < displayCount) {
                displayCount = userCount;
            }

            if (showRank) {
                int i = 0;
                while (i < displayCount) {
                    LeaderUserModel user = userList.get(i);
                    if (i == 0) {
                        addItem(new GoldenCircleItem(context, position,
                                model.ticketCount, position, user, showAll));
                    } else {
                        addItem(new GoldenCircleItem(context, user, position, showAll));
                    }
                    i++;
                }
            } else {
                int i = 0;
                while (i < displayCount) {
                    final LeaderUserModel user = userList.get(i);
                    if (i == 0) {
                        // The last argument becomes LeaderBoardUserItem's hideRank, so rows hide
                        // the rank badge in full mode and show it in compact mode.
                        addItem(new LeaderBoardUserItem(context,
                                position, bonus, position, user, showAll));
                    } else {
                        // The short constructor sets rank and bonus to -1, so these rows get an
                        // invisible rank badge and no bonus text.
                        addItem(new LeaderBoardUserItem(context, user, position, showAll));
                    }

                    i++;
                }
            }

        }
    }
}
