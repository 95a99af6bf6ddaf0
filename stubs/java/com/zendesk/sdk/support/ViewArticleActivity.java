/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. It reads help-centre articles, article searches and the requester's tickets from
 * the replacement help desk (helpdesk.example, whose help centre the app's FAQ screens read too)
 * and sends support requests there.
 */
package com.zendesk.sdk.support;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import com.zendesk.sdk.model.helpcenter.Article;

/**
 * Shows the help-centre article given as the "article" extra: its title, and its text.
 */
public class ViewArticleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Article article = (Article) getIntent().getSerializableExtra("article");
        if (article != null) {
            setTitle(article.getTitle());
            TextView text = new TextView(this);
            text.setText(Html.fromHtml(article.getTitle() + "<br>" + article.getBody(), Html.FROM_HTML_MODE_LEGACY));
            setContentView(text);
        }
    }
}
