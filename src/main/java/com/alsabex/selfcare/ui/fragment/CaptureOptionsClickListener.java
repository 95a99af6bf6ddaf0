/*
 * Handles the three choices of the capture dialog for a BaseCaptureDocsFragment: index 0 takes a
 * photo, 1 picks an image and 2 browses for any openable file, while other indexes do nothing.
 * Each choice first calls prepareTempFile so that the fragment's imageUri names a new temp file.
 * It then passes that Uri as EXTRA_OUTPUT and starts the activity with the request code that
 * onActivityResult maps back: 402, 401 or 403. Any exception, whether from creating the temp file
 * or from starting the activity, is logged when DEBUG is set and reported through the fragment's
 * callback.
 */
package com.alsabex.selfcare.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.alsabex.selfcare.logging.AppLogger;

final class CaptureOptionsClickListener implements DialogInterface.OnClickListener {


    final BaseCaptureDocsFragment fragment;

    CaptureOptionsClickListener(BaseCaptureDocsFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Camera: the picture is requested at imageUri, which onActivityResult falls back to when
        // the camera returns no data Uri.
        if (which == 0) {

            BaseCaptureDocsFragment fragment = this.fragment;

            try {

                fragment.prepareTempFile();

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
                fragment.startActivityForResult(intent, 402);
                if (BaseCaptureDocsFragment.DEBUG) {
                    AppLogger.logDebug("BaseCaptureDocsFragment", "captureImage: mImageTempUri=" + fragment.imageUri);
                }
            } catch (Exception e) {
                if (BaseCaptureDocsFragment.DEBUG) {
                    AppLogger.logException("BaseCaptureDocsFragment", "captureImage: e=" + e.getMessage(), e);
                }
                fragment.reportError(e);
            }

        } else if (which == 1) {

            BaseCaptureDocsFragment fragment = this.fragment;

            try {
                fragment.prepareTempFile();

                // Gallery: only image types are offered; the temp Uri is passed as well, so it
                // serves as the fallback result.
                String type = "image/*";
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(type);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
                fragment.startActivityForResult(intent, 401);
                if (BaseCaptureDocsFragment.DEBUG) {
                    AppLogger.logDebug("BaseCaptureDocsFragment", "pickImage: mImageTempUri=" + fragment.imageUri + ", type=" + type);
                }
            } catch (Exception e) {
                if (BaseCaptureDocsFragment.DEBUG) {
                    AppLogger.logException("BaseCaptureDocsFragment", "pickImage: e=" + e.getMessage(), e);
                }
                fragment.reportError(e);
            }

        }
        else if ( which == 2) {

            BaseCaptureDocsFragment fragment = this.fragment;

            try {
                fragment.prepareTempFile();

                // File browser: any MIME type is accepted, limited to openable content so that its
                // name and size can be queried.
                String type = "*/*";
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(type);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
                fragment.startActivityForResult(intent, 403);
                if (BaseCaptureDocsFragment.DEBUG) {
                    AppLogger.logDebug("BaseCaptureDocsFragment", "browseFromFiles: mImageTempUri=" + fragment.imageUri);
                }
            } catch (Exception e) {
                if (BaseCaptureDocsFragment.DEBUG) {
                    AppLogger.logException("BaseCaptureDocsFragment", "browseFromFiles: e=" + e.getMessage(), e);
                }
                fragment.reportError(e);
            }


        }

    }
}
