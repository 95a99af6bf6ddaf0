package com.alsabex.api.model.account;

import android.net.Uri;

/**
 * One document picked for a port-in request: its document key (e.g. id_front), file name and
 * content uri.
 */
public final class DocsUriModel {

    public final String key;
    public final String name;
    public final Uri uri;

    public DocsUriModel(String key, String name, Uri uri) {
        this.key = key;
        this.name = name;
        this.uri = uri;
    }
}
