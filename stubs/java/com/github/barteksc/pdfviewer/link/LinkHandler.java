/*
 * Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer), a PDF renderer that Maven
 * Central does not serve.
 */
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

/**
 * Handles a tap on a link in the document.
 */
public interface LinkHandler {

    void handleLink(LinkTapEvent event);
}
