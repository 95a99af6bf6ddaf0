/*
 * Shows the user's nickname as a single dashboard row. The layout is inflated once, and a view
 * holder lets a recycled row view be bound again with the same lookups. An empty nickname falls
 * back to the not-available string.
 */
package com.alsabex.selfcare.ui.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;

public final class ProfileUserItem
        extends DashboardItem {
    private Context context;
    private UserProfileModel profile;
    private ProfileViewHolder holder;

    public ProfileUserItem(Context context, UserProfileModel profile) {
        this.context = context;
        this.profile = profile;
    }

    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup container) {
        // With no view to recycle, the layout is inflated only on the first call. Later calls with
        // a null view return the cached root as is, without binding again.
        if (convertView == null) {
            if (holder == null) {
                convertView = inflater.inflate(R.layout.profile_user_item_layout, container, false);
                holder = new ProfileViewHolder(convertView);
                convertView.setTag(holder);
                bindNickname();
            }
        } else {
            holder = (ProfileViewHolder) convertView.getTag();
            bindNickname();
        }
        return holder.rootView;
    }

    private void bindNickname() {
        String nickname = profile.mNickName;
        if (TextUtils.isEmpty(nickname)) {
            nickname = context.getString(R.string.not_available);
        }
        holder.valueText.setText(nickname);
    }

    /**
     * The layout id is returned as the type value, so every row of this kind reports the same
     * type.
     */
    @Override
    public final int getType() {
        return R.layout.profile_user_item_layout;
    }

    @Override
    public final void bindData(BaseDataModel model) {
    }

    final class ProfileViewHolder {
        final View rootView;
        final TextView valueText;

        public ProfileViewHolder(View rootView) {
            this.rootView = rootView;
            valueText = (TextView) rootView.findViewById(R.id.value_text);
        }
    }
}
