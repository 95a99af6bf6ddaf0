/*
 * Extends the Zendesk help center screen so that what the user browses is forwarded to the app's
 * support chat manager. A search term is passed to the chat service before the results are shown.
 * When help opens for a category or section, its name is fetched from the help center provider and
 * sent as a chat message.
 */
package com.alsabex.selfcare.ui.activity;

import android.os.Bundle;

import com.alsabex.selfcare.data.prefs.SpecialEventDetails;
import com.alsabex.selfcare.ui.support.SupportChatManager;
import com.zendesk.sdk.model.helpcenter.Category;
import com.zendesk.sdk.model.helpcenter.SearchArticle;
import com.zendesk.sdk.model.helpcenter.Section;
import com.zendesk.sdk.network.HelpCenterProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.support.SupportActivity;
import com.zendesk.sdk.support.SupportUiConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

/**
 * Help center screen, extending the Zendesk support activity.
 */
public class CustomSupportActivity extends SupportActivity {

    /**
     * Fetched in onCreate and fetched again in every showHelp call before it is used.
     */
    private HelpCenterProvider helpCenterProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialise the special event helper class (updates the activity specials)
        new SpecialEventDetails(getApplicationContext());

        // instantiate our help center provider (external service)
        helpCenterProvider = ZendeskConfig.INSTANCE.provider().helpCenterProvider();
    }

    @Override
    public void showSearchResults(List<SearchArticle> searchResults, String searchTerm) {
        // The term goes to the chat service first, and then the stock results list is shown.
        SupportChatManager.getInstance().chatService.onNameChanged(searchTerm);
        super.showSearchResults(searchResults, searchTerm);
    }

    @Override
    public void showHelp(SupportUiConfig supportUiConfig) {
        super.showHelp(supportUiConfig);

        List<Long> categoryIds = supportUiConfig.getCategoryIds();
        List<Long> sectionsIds = supportUiConfig.getSectionIds();

        helpCenterProvider = ZendeskConfig.INSTANCE.provider().helpCenterProvider();

        // Only the first id is used, and categories win over sections. With category ids [12, 40]
        // and section ids [7], only category 12 is looked up. With both lists empty, nothing is
        // sent. The lookups are asynchronous, and a failed one is dropped without sending a
        // message.
        if (!categoryIds.isEmpty()) {

            helpCenterProvider.getCategory (
                    categoryIds.get(0),
                    new ZendeskCallback<Category>() {

                        @Override
                        public final void onSuccess(Category category) {
                            SupportChatManager.getInstance().sendMessage(category.getName());
                        }

                        @Override
                        public final void onError(ErrorResponse errorResponse) {
                        }
                    }
            );
        } else if (!sectionsIds.isEmpty()) {

            helpCenterProvider.getSection(
                    sectionsIds.get(0),
                    new ZendeskCallback<Section>() {

                        @Override
                        public final void onSuccess(Section section) {
                            SupportChatManager.getInstance().sendMessage(section.getName());
                        }

                        @Override
                        public final void onError(ErrorResponse errorResponse) {
                        }
                    }
            );
        }
    }
}
