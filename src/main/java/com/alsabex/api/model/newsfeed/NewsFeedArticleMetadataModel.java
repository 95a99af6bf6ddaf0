/*
 * Java-serializable like data for an article: a like count, whether it is liked, and a list of
 * ContactFriend entries. friendLikes is neither final nor copied, so holders of an instance can
 * replace it or change the list.
 */
package com.alsabex.api.model.newsfeed;

import com.alsabex.api.http.ContactFriend;

import java.io.Serializable;
import java.util.List;

public class NewsFeedArticleMetadataModel implements Serializable {
    public final int likes;
    public final boolean isLiked;
    public List<ContactFriend> friendLikes;

    public NewsFeedArticleMetadataModel(int likes, boolean isLiked,
                                        List<ContactFriend> friendLikes) {
        this.likes = likes;
        this.isLiked = isLiked;
        this.friendLikes = friendLikes;
    }
}
