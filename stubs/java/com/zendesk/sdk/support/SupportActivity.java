/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. It reads help-centre articles, article searches and the requester's tickets from
 * the replacement help desk (helpdesk.example, whose help centre the app's FAQ screens read too)
 * and sends support requests there.
 */
package com.zendesk.sdk.support;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zendesk.sdk.model.helpcenter.SearchArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * The help screen. It hands the categories and sections given as long-array extras
 * "extra_category_ids" and "extra_section_ids" to {@link #showHelp}; it lists nothing itself (the
 * app's own FAQ screens list the help centre).
 */
public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHelp(new SupportUiConfig(ids("extra_category_ids"), ids("extra_section_ids")));
    }

    /**
     * Shows the help centre for the given categories and sections.
     */
    public void showHelp(SupportUiConfig supportUiConfig) {
    }

    /**
     * Shows the articles found for a search term.
     */
    public void showSearchResults(List<SearchArticle> searchResults, String searchTerm) {
    }

    private List<Long> ids(String extra) {
        List<Long> ids = new ArrayList<>();
        long[] values = getIntent().getLongArrayExtra(extra);
        if (values != null) {
            for (long value : values) {
                ids.add(value);
            }
        }
        return ids;
    }
}
