/*
 * Callback contracts for help-center article search and article loading, plus a Context provider;
 * SupportManager invokes the two callback types.
 */
package com.alsabex.selfcare.core.support;

import android.content.Context;

import com.zendesk.sdk.model.helpcenter.SearchArticle;

import java.util.List;

public interface SupportCallbacks {
    interface ArticleSearchCallback {
        void onResults(List<SearchArticle> list);

        void onError();
    }

    interface ArticleViewCallback {
        void onArticleLoaded();

        void onArticleError();
    }

    interface ContextProvider {
        Context getContext();
    }
}
