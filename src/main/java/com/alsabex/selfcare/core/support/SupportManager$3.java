package com.alsabex.selfcare.core.support;

import com.alsabex.selfcare.logging.AppLogger;
import com.zendesk.sdk.model.helpcenter.SearchArticle;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

/**
 * Forwards help-center search results to an optional caller callback.
 */
public final class SupportManager$3 extends ZendeskCallback<List<SearchArticle>> {
    final SupportManager this$0;
    final SupportCallbacks.ArticleSearchCallback val$callback;

    public SupportManager$3(SupportManager supportManager, SupportCallbacks.ArticleSearchCallback articleSearchCallback) {
        this.this$0 = supportManager;
        this.val$callback = articleSearchCallback;
    }

    @Override
    public final void onSuccess(List<SearchArticle> list) {
        // A null callback means results are dropped; the search itself still runs.
        if (this.val$callback != null) {
            this.val$callback.onResults(list);
        }
    }

    @Override
    public final void onError(ErrorResponse errorResponse) {
        if (this.val$callback != null) {
            this.val$callback.onError();
        }
        // The failure is logged whether or not a callback was supplied.
        AppLogger.logDebug("ZendeskManager", "Not able to load searched articles");
    }
}
