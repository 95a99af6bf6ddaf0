/*
 * Immutable, serializable account email record: a normalized address, edit and visibility flags, a
 * verification status and a source string.
 */
package com.alsabex.api.model.account;

import android.text.TextUtils;

import java.io.Serializable;

public class EmailModel implements Serializable {
    private static final long serialVersionUID = 1534204800l;

    public final boolean canEdit;
    public final boolean visible;
    public final String value;
    public final EmailVerification status;
    public final String source;

    public EmailModel(final boolean canEdit, final boolean visible, final String email, final EmailVerification status, final String source) {
        this.canEdit = canEdit;
        this.visible = visible;
        this.value = !TextUtils.isEmpty(email) ? email.toLowerCase() : "";
        this.status = status;
        this.source = source;
    }
}
