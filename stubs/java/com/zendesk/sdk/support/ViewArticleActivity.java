/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. No help centre is reached: help-centre requests report an error.
 */
package com.zendesk.sdk.support;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zendesk.sdk.model.helpcenter.Article;

/**
 * Shows the help-centre article given as the "article" extra, by its title.
 */
public class ViewArticleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Article article = (Article) getIntent().getSerializableExtra("article");
        if (article != null) {
            setTitle(article.getTitle());
        }
    }
}
