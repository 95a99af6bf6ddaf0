package com.alsabex.selfcare.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alsabex.selfcare.data.prefs.SpecialEventDetails;
import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.support.ViewArticleActivity;

public class CustomViewArticleActivity extends ViewArticleActivity {

    /**
     * Opens the given help center article with the contact us button and article voting turned off.
     *
     * @param context instance can be an activity/context starting the article screen
     */
    public static void start(Context context, Article article) {
        final Intent intent = new Intent(context, CustomViewArticleActivity.class);

        // The extra keys and values must match what the Zendesk article screen reads.
        intent.putExtra("article", article);

        // The contact us button and article voting are both turned off for every article opened
        // this way.
        intent.putExtra("extra_contact_us_button_visibility", false);
        intent.putExtra("article_voting_enabled", false);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialise the special event helper class (updates the activity specials)
        new SpecialEventDetails(getApplicationContext());
    }
}
