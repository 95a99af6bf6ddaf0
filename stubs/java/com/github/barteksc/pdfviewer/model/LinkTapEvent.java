/*
 * Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer), a PDF renderer that Maven
 * Central does not serve.
 */
package com.github.barteksc.pdfviewer.model;

import com.shockwave.pdfium.PdfDocument;

/**
 * A tap on a link of the document.
 */
public final class LinkTapEvent {

    private final PdfDocument.Link link;

    public LinkTapEvent(PdfDocument.Link link) {
        this.link = link;
    }

    public PdfDocument.Link getLink() {
        return link;
    }
}
