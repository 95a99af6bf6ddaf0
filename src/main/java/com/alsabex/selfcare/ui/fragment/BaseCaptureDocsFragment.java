/*
 * Lets a subclass obtain a document from the camera, the gallery or a file browser, then hands the
 * chosen Uri with its name and size to a CaptureCallback. A chooser click
 * (CaptureOptionsClickListener) first calls prepareTempFile, which points imageUri at a new temp
 * file, and then starts an activity with request code 402, 401 or 403. onActivityResult maps the
 * result back to a Uri, reads that Uri's metadata and passes it through deliverFile's size check
 * to the callback. imageUri is saved in the instance state, so the temp Uri survives the fragment
 * being recreated while the other activity is open.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;

import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.logging.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public abstract class BaseCaptureDocsFragment extends BaseFragment {

    /**
     * Name and size of a picked file, as read from its content provider; size is -1 when the
     * provider gave none, and the public constructor leaves type empty.
     */
    public final class FileInfo {
        public final int size;
        public final String name;
        public final String type;


        private FileInfo(int size, String name, String type) {
            this.size = size;
            this.name = name;
            this.type = type;
        }
        public FileInfo(int size, String name) {

            this(size, name, "");

        }
    }

    public interface CaptureCallback {

        void onFileReady(Uri fileUri, FileInfo fileInfo);
        void onError(Exception e);
    }

    /**
     * Uri of the temp file made by prepareTempFile; it is also the fallback result whenever the
     * returned intent carries no data Uri.
     */
    Uri imageUri;
    private String tempFilePath;

    AlertDialog dialog;

    /**
     * Receives each delivered file and error; while it is null, results and errors are dropped
     * without notice.
     */
    CaptureCallback callback;



    @Override
    public String getFragmentTag() {

        return "BaseCaptureDocsFragment";

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restores the temp Uri under the same "path" key that onSaveInstanceState writes, so a
        // result arriving after recreation can still fall back to that file.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("path");
            if (DEBUG) {
                AppLogger.logDebug("BaseCaptureDocsFragment", "onCreate: restore, mImagePath=" + imageUri);
            }
        }

    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("path", imageUri);
    }

    /**
     * Passes files under 10,000,000 bytes to the callback and turns larger ones into an error. A
     * size of -1 (unknown) passes the check, so a provider that reports no SIZE still delivers its
     * file.
     */
    private void deliverFile(Uri fileUri, FileInfo fileInfo) {

        if (fileInfo.size < 10000000) {

            if (callback != null) {

                callback.onFileReady(fileUri, fileInfo);
            }

        } else {

            reportError(new Exception("File size is too large"));

        }
    }


    final void reportError(Exception e) {

        if (callback != null) {

            callback.onError(e);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled or failed results are ignored without calling the
        // callback.
        if (resultCode == -1) {
            // The request codes match CaptureOptionsClickListener: 401 is the gallery pick, 402
            // the camera and 403 the file browser.
            switch (requestCode) {
                case 401:

                    // Prefers the Uri that the other app returned and falls back to the temp Uri
                    // that was sent as EXTRA_OUTPUT.
                    Uri uri = (data == null || data.getData() == null) ? imageUri : data.getData();

                    if (DEBUG) {
                        AppLogger.logDebug("BaseCaptureDocsFragment", "onActivityResult: REQUEST_CODE_IMAGE_PICK, data = " + data +
                                ", uri = " + uri + ", mImageTempUri = " + imageUri);
                    }
                    if (uri != null) {
                        deliverFile(uri, queryFileInfo(uri));
                    }
                    break;

                case 402:

                    uri = (data == null || data.getData() == null) ? imageUri : data.getData();
                    if (DEBUG) {
                        AppLogger.logDebug("BaseCaptureDocsFragment", "onActivityResult: REQUEST_CODE_IMAGE_CAPTURE, data = " + data +
                                ", uri = " + uri + ", mImageTempUri = " + imageUri);
                    }
                    if (uri != null) {
                        deliverFile(uri, queryFileInfo(uri));
                    }
                    break;

                case 403:

                    uri = (data == null || data.getData() == null) ? imageUri : data.getData();

                    if (DEBUG) {
                        AppLogger.logDebug("BaseCaptureDocsFragment", "onActivityResult: REQUEST_CODE_BROWSE_FILE, data = " + data +
                                ", uri = " + uri + ", mImageTempUri = " + imageUri);
                    }
                    if (uri != null) {
                        // Browsed files use the query without a projection, so the DISPLAY_NAME
                        // and SIZE columns are looked up by name.
                        deliverFile(uri, queryFileInfoWithLog(uri));
                    }

                    break;
            }
        }
    }


    /**
     * Reads DISPLAY_NAME and SIZE by position 0 and 1, the order given in the projection. If the
     * cursor is null or empty, the defaults remain: a timestamped name such as file_<millis>.jpg
     * and size -1.
     */
    private FileInfo queryFileInfo(Uri uri) {

        String name = "file_" + Calendar.getInstance().getTimeInMillis() + ".jpg";

        Cursor returnCursor =
                getActivity().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
        int size = -1;
        try {

            if (returnCursor != null && returnCursor.moveToFirst()) {

                name = returnCursor.getString(0);
                size = returnCursor.getInt(1);

            }

        } finally {

            if (returnCursor != null) {

                returnCursor.close();

            }

        }

        return new FileInfo(size, name);
    }

    /**
     * Gives the same kind of result as queryFileInfo but asks for all columns and finds them by
     * name. It skips a null SIZE so size stays -1, logs both values, and falls back to the name
     * "unknown".
     */
    private FileInfo queryFileInfoWithLog(Uri uri) {

        String displayName = "unknown";
        Cursor returnCursor =
                getActivity().getContentResolver().query(uri, null, null, null, null, null);

        int size = -1;
        try {

            if (returnCursor != null && returnCursor.moveToFirst()) {

                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                displayName = returnCursor.getString(nameIndex);
                Log.i("BaseCaptureDocsFragment", "Display Name: " + displayName);

                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

                if (!returnCursor.isNull(sizeIndex)) {

                    size = returnCursor.getInt(sizeIndex);

                }

                Log.i("BaseCaptureDocsFragment", "Size: " + size);
            }

        } finally {

            if (returnCursor != null) {

                returnCursor.close();

            }
        }

        return new FileInfo(size, displayName);
    }



    static final boolean DEBUG = ServerConfig.loggingEnabled;

    /**
     * Creates the hidden .temp folder under external storage when it is missing, then points
     * imageUri at a not yet written file named with the current millis and a .doc suffix. It must
     * run before the capture activity starts, so that EXTRA_OUTPUT has a target.
     */
    final void prepareTempFile() throws IOException {

        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File tempDir = new File(externalStorageDirectory, "/Circles/Images/.temp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        File tempFile = new File(tempDir, "file" + Calendar.getInstance().getTimeInMillis() + ".doc");
        imageUri = Uri.fromFile(tempFile);
        tempFilePath = tempFile.getAbsolutePath();

    }

}
