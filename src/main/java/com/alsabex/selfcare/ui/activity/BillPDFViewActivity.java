package com.alsabex.selfcare.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alsabex.discover.R;
import com.github.barteksc.pdfviewer.PDFView;

/**
 * Shows a bill PDF that the bills timeline saved to a file: a back button above the PDF view of
 * the file whose URI the starting intent carries under getFileUriExtraKey(). Without a URI there is
 * nothing to show and the activity finishes.
 */
public class BillPDFViewActivity extends BaseActivity {

    private static final String FILE_URI_EXTRA_KEY = "bill_pdf_file_uri";

    /** The intent extra holding the PDF file's URI as a string. */
    public static String getFileUriExtraKey() {
        return FILE_URI_EXTRA_KEY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String uri = getIntent().getStringExtra(FILE_URI_EXTRA_KEY);
        if (TextUtils.isEmpty(uri)) {
            finish();
            return;
        }
        setTitle(R.string.billing_charged_button);
        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final ImageButton backButton = new ImageButton(this);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setOnClickListener(new BackButtonListener(this));
        root.addView(backButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final PDFView pdfView = new PDFView(this);
        root.addView(pdfView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        pdfView.fromUri(Uri.parse(uri)).defaultPage(0).load();
    }
}
