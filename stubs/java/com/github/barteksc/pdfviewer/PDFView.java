/*
 * Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer), a PDF renderer that Maven
 * Central does not serve.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A view of a PDF document's pages. The stand-in draws the pages with the platform's PdfRenderer
 * where the host renders them, one below the other from the current page; where it does not, it
 * shows the document's name and the number of pages its page objects count.
 */
public class PDFView extends View {

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final List<Bitmap> pages = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPage;
    private String name;
    private int pageCount;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts loading the document at the given URI; load() on the result opens it.
     */
    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /**
     * Moves to the page with the given index (0 is the first page).
     */
    public void jumpTo(int page) {
        currentPage = Math.max(page, 0);
        invalidate();
    }

    /** The number of pages of the loaded document (0 before one is loaded). */
    public int getPageCount() {
        return pageCount;
    }

    /** Opens the document: its pages drawn by PdfRenderer, or else only counted. */
    private void load(Uri uri, int defaultPage) {
        name = uri.getLastPathSegment();
        pages.clear();
        pageCount = 0;
        try (ParcelFileDescriptor file = getContext().getContentResolver().openFileDescriptor(uri, "r");
             PdfRenderer renderer = new PdfRenderer(file)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pages.add(bitmap);
                }
            }
            pageCount = pages.size();
        } catch (Exception | LinkageError e) {
            pages.clear();
        }
        if (pages.isEmpty()) {
            pageCount = countPages(uri);
        }
        jumpTo(defaultPage);
    }

    /** The page objects of the document's file; 0 where it can't be read. */
    private int countPages(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
            int count = 0;
            for (Matcher page = PAGE_OBJECT.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1)); page.find(); ) {
                count++;
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.LTGRAY);
        if (!pages.isEmpty()) {
            float top = 0;
            for (int i = Math.min(currentPage, pages.size() - 1); i < pages.size() && top < getHeight(); i++) {
                canvas.drawBitmap(pages.get(i), 0, top, null);
                top += pages.get(i).getHeight();
            }
        } else if (name != null) {
            float size = 16 * getResources().getDisplayMetrics().density;
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(size);
            canvas.drawText(name, size, 2 * size, textPaint);
            canvas.drawText(pageCount == 1 ? "1 page" : pageCount + " pages", size, 3.5f * size, textPaint);
        }
    }

    /**
     * What to load and how; load() opens it in the view.
     */
    public final class Configurator {

        private final Uri uri;
        private int defaultPage;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        /** The page shown first (0 is the first page). */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Opens the document in the view. */
        public void load() {
            PDFView.this.load(uri, defaultPage);
        }
    }
}
