package com.github.barteksc.pdfviewer.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;

/**
 * Default implementation of {@link LinkHandler} interface.
 * <p>
 * Any link that contains Uri will be handled by opening it in an activity that can view it, Page links will trigger
 * view navigation.
 * </p>
 *
 * @see LinkHandler
 */
public class DefaultLinkHandler implements LinkHandler {
    private static final String logTag = "a";

    private PDFView pdfView;

    public DefaultLinkHandler(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    /**
     * A non-empty URI takes precedence over a page destination. A link with neither is ignored.
     */
    @Override
    public final void handleLink(LinkTapEvent ev) {
        final String uri = ev.getLink().getUri();
        final Integer page = ev.getLink().getDestPageIdx();

        if (uri != null && !uri.isEmpty()) {
            handleUri(uri);
        } else if (page != null) {
            handlePage(page);
        }
    }

    private void handleUri(final String uri) {
        Uri parsedUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, parsedUri);
        Context context = pdfView.getContext();

        // Checking for a handling activity first avoids ActivityNotFoundException from
        // startActivity. Without one, the tap is only logged.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Log.w(logTag, "No activity found for URI: " + uri);
        }
    }

    private void handlePage(final int page) {
        // The destination page index is passed to the view unchanged.
        pdfView.jumpTo(page);
    }
}
