/*
 * Kinds of action on an article; the constant names are lowercase, so name() returns them exactly
 * as written.
 */
package com.alsabex.api.model.newsfeed;

public enum ArticleActionType {
    view,
    like,
    unlike,
    purchase,
    reminder,
    share
}
