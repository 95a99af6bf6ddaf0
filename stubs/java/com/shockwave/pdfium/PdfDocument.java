/*
 * Stand-in for PdfiumAndroid (com.github.barteksc:pdfium-android), the PDF engine under
 * AndroidPdfViewer, which Maven Central does not serve.
 */
package com.shockwave.pdfium;

/**
 * A PDF document.
 */
public final class PdfDocument {

    private PdfDocument() {
    }

    /**
     * A link in the document: to a web address or to a page of the document.
     */
    public static final class Link {

        private final Integer destPageIdx;
        private final String uri;

        public Link(Integer destPageIdx, String uri) {
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        /**
         * The target page index, or null for a web link.
         */
        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        /**
         * The web address, or null for a page link.
         */
        public String getUri() {
            return uri;
        }
    }
}
