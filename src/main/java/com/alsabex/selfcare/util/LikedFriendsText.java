/*
 * Fills a text view with who liked an item: up to two first names, a count of the remaining
 * friends, then a liked-this phrase, all built from string resources. The view stays hidden for a
 * null or empty list.
 */
package com.alsabex.selfcare.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alsabex.api.http.ContactFriend;
import com.alsabex.discover.R;

import java.util.List;

public final class LikedFriendsText {
    public static void showLikedBy(Context context, TextView likedByText, List<ContactFriend> likeList) {
        likedByText.setVisibility(View.GONE);
        if (likeList != null && !likeList.isEmpty()) {
            StringBuilder text = new StringBuilder();
            int total = likeList.size();
            int count = 1;
            // Appends two names at most, with a comma after the first only when the list holds two
            // or more. Example: five likes give two names joined by a comma, then the others
            // string formatted with 3 and the plural word.
            for (ContactFriend fr : likeList) {
                text.append(fr.firstName);
                if (++count > 2) {
                    break;
                }
                if (2 <= total) {
                    text.append(", ");
                }
            }
            if (total > 0) {
                if (total > 2) {
                    total -= 2;
                    text.append(" " + context.getString(R.string.ncl_friends_others, new Object[]{String.valueOf(total), context.getString(total == 1 ? R.string.ncl_friend : R.string.ncl_friends)}));
                }
                text.append(" " + context.getString(R.string.ncl_friends_liked_this));
            }
            if (!text.toString().trim().isEmpty()) {
                likedByText.setVisibility(View.VISIBLE);
                likedByText.setText(text.toString());
            }
        }
    }
}
