/*
 * A menu row showing the user's name, formatted phone number and avatar. The preference objects
 * are created once per item, and every bindView reads current values from them, so a redraw picks
 * up changes. Taps on the row, the name or the number all report the item id with null extras.
 */
package com.alsabex.selfcare.ui.adapter.menu;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.util.GeneralUtils;

public final class UserMenuItem extends MenuItem2 {

    private UserPreferences userInfo = new UserPreferences(AmApplication.getAppContext());
    private CredentialsPreferences userProfile = new CredentialsPreferences(AmApplication.getAppContext());
    private TextView name;
    private TextView number;
    private ImageView icon;
    private View avatarBorder;

    public UserMenuItem() {
        super(1002);
    }

    @Override
    public final MenuEnum getType() {
        return MenuEnum.USER;
    }

    @Override
    public final View bindView(View view, LayoutInflater inflater, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(MenuEnum.USER.layoutId, parent, false);
        }

        name = (TextView) view.findViewById(R.id.user_name);
        number = (TextView) view.findViewById(R.id.user_number);
        icon = (ImageView) view.findViewById(R.id.icon);
        avatarBorder = view.findViewById(R.id.avatar_border);
        // The avatar border's background must be a GradientDrawable, or this cast fails. Its
        // stroke is set to white at the width GeneralUtils gives.
        GradientDrawable drawable = (GradientDrawable) avatarBorder.getBackground();

        drawable.setStroke(GeneralUtils.getAvatarBorderWidth(), Color.WHITE);
        avatarBorder.setBackground(drawable);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (UserMenuItem.this.listener != null) {
                    UserMenuItem.this.listener.onItemClick(id, null);
                }
            }
        };
        // Setting the listener on the text views also makes them clickable, so a tap on them
        // reports the same click as a tap on the row.
        view.setOnClickListener(listener);
        name.setOnClickListener(listener);
        number.setOnClickListener(listener);

        // Example: first name "Sam" with an empty last name gives "Sam ", which trim turns into
        // "Sam".
        String userName = userInfo.getFirstName() + " " + userInfo.getLastName();
        userName = userName.trim();
        String userNumberFormatted = userProfile.getFormattedPhoneNumber();

        name.setText(userName);
        number.setText(userNumberFormatted);
        GeneralUtils.loadAvatar(icon);
        return view;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
