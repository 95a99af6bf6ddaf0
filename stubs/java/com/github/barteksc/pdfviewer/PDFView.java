/*
 * Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer), a PDF renderer that Maven
 * Central does not serve.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view of a PDF document's pages; the stand-in renders nothing and only keeps the current page.
 */
public class PDFView extends View {

    private int currentPage;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves to the page with the given index (0 is the first page).
     */
    public void jumpTo(int page) {
        currentPage = Math.max(page, 0);
        invalidate();
    }
}
