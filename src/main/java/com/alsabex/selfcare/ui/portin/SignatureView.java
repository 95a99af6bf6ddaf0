/*
 * Wraps an inflated signature area and passes taps on its image to a PortInForm.PortInListener as
 * onDocumentPicked(fieldKey, index). getSignatureBitmap() returns the bitmap the image currently
 * shows, or null when it has no drawable.
 */
package com.alsabex.selfcare.ui.portin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.discover.R;

public final class SignatureView {
    final Context context;
    final View view;
    final ImageView signatureImage;
    final TextView signHereText;

    /**
     * view must contain imgSignature and txtSignHere. listener must be non-null, because the click
     * handler calls it without a check.
     */
    SignatureView(Context context, View view, final String fieldKey, final int index, final PortInForm.PortInListener listener) {
        this.context = context;
        this.view = view;
        this.signatureImage = (ImageView) this.view.findViewById(R.id.imgSignature);
        this.signHereText = (TextView) this.view.findViewById(R.id.txtSignHere);
        this.signatureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDocumentPicked(fieldKey, index);
            }
        });
    }

    /**
     * The drawable is cast to BitmapDrawable, so any other drawable type on the image throws
     * ClassCastException.
     */
    public final Bitmap getSignatureBitmap() {
        return this.signatureImage.getDrawable() != null ? ((BitmapDrawable) this.signatureImage.getDrawable()).getBitmap() : null;
    }
}
