/*
 * Lets a subclass get an image from the gallery, the camera or a social account, and reports the
 * outcome through hook methods it can override. showImageOptions offers the choices. Gallery and
 * camera each call createTempImageFile and then start an activity for result, and onActivityResult
 * passes the returned or temp Uri to onImagePicked. The social choices show a progress dialog and
 * hand socialListener to inherited loaders, and its callbacks forward the result and dismiss that
 * dialog. imageUri and imagePath link a launch to its later result, and imageUri is kept in the
 * saved instance state so it survives recreation.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.alsabex.discover.R;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.social.PictureCallback;
import com.alsabex.selfcare.util.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public abstract class ImageCaptureFragment extends ShareFragment {

    /**
     * Gates every log call in this class and is fixed from ServerConfig.loggingEnabled when the
     * class loads.
     */
    static final boolean DEBUG = ServerConfig.loggingEnabled;
    private static final String TAG = "ImageCaptureFragment";

    /**
     * These two request codes tell the launched activities apart in onActivityResult; results with
     * any other code fall through the switch unhandled.
     */
    private static final int REQUEST_CODE_IMAGE_PICK = 401;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 402;
    private static final String KEY_PATH = "path";

    private AlertDialog pickerDialog;
    /**
     * Set together with imageUri by createTempImageFile; after a restore it holds the file Uri's
     * path instead.
     */
    private String imagePath;
    Uri imageUri;

    private ProgressDialog progressDialog = null;

    /**
     * Set true only by the remove option and never cleared here, so a subclass can tell a removal
     * apart from other onImagePicked calls.
     */
    public boolean removeRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the temp Uri under KEY_PATH so a result that arrives after the fragment is
            // recreated can still fall back to it; imagePath is rebuilt from that file Uri.
            imageUri = savedInstanceState.getParcelable(KEY_PATH);
            imagePath = imageUri != null ? imageUri.getPath() : null;
            if (DEBUG) {
                AppLogger.logDebug(TAG, "onCreate: restore, mImagePath=" + imageUri);
            }
        }

        // Runs on every creation, after any saved state has been restored.
        initShareProviders();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // imageUri may still be null here if no pick or capture was started; onCreate handles that
        // case.
        outState.putParcelable(KEY_PATH, imageUri);
    }

    /**
     * Any existing dialog is dismissed first, so at most one is held; show false only dismisses.
     * If the activity is gone, nothing happens and the field keeps any old dialog.
     */
    private void showProgress(boolean show) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (show) {
            progressDialog = DialogHelper.updatingProgress(activity);
            progressDialog.show();
        }
    }

    /**
     * Every callback returns early when the activity is missing or finishing, and in that case the
     * progress dialog is not dismissed.
     */
    private PictureCallback socialListener = new PictureCallback() {
        @Override
        public void onImageReady(final Uri imageUri) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // The path comes straight from the Uri the loader delivered.
            onImagePicked(imageUri, imageUri.getPath());
            showProgress(false);
        }

        @Override
        public void onProfileReady(final Uri imageUri, String firstName, String lastName) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            imageUri.getPath();
            onSocialImage(imageUri, firstName, lastName);
            showProgress(false);
        }

        @Override
        public void onImageFailed() {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            showProgress(false);
        }

        @Override
        public void onProfileFailed() {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            showProgress(false);
        }
    };

    /**
     * Public entry point using the primary loader; the private dialog entry below uses the
     * secondary one, and both show progress first so the callback can dismiss it.
     */
    public final void loadFacebookImage() {
        showProgress(true);
        loadPrimaryImage(socialListener);
    }

    // Used by the "facebook" entry of the image options dialog
    private void importFacebookImage() {
        showProgress(true);
        loadSecondaryImage(socialListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results end here silently, without calling onImageError.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri imageUri;
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_PICK:
                // Some pickers return no data Intent or no data Uri, so the temp Uri created
                // before launch is the fallback; when the picker returns its own Uri, the path is
                // taken from that Uri instead of the temp file.
                imageUri = (data == null || data.getData() == null) ? this.imageUri : data.getData();
                if (DEBUG) {
                    AppLogger.logDebug(TAG, "onActivityResult: REQUEST_CODE_IMAGE_PICK, data = " + data + ", uri = "
                            + imageUri + ", mImageTempUri = " + this.imageUri);
                }
                // The check is by reference: only the fallback gives back the very same object, so
                // only then is the stored file path used.
                onImagePicked(imageUri, imageUri == this.imageUri ? imagePath : imageUri.getPath());
                break;
            case REQUEST_CODE_IMAGE_CAPTURE:
                imageUri = (data == null || data.getData() == null) ? this.imageUri : data.getData();
                if (DEBUG) {
                    AppLogger.logDebug(TAG, "onActivityResult: REQUEST_CODE_IMAGE_CAPTURE, data = " + data + ", uri = "
                            + imageUri + ", mImageTempUri = " + this.imageUri);
                }
                // Capture always reports the temp file path, even when the camera returned its own
                // Uri.
                onImagePicked(imageUri, imagePath);
                break;
        }
    }

    /**
     * Only the directory is created; the file is just named as img_ plus the current time in
     * milliseconds plus .jpg. Each call replaces imageUri and imagePath, so a new launch drops any
     * earlier pending target.
     */
    final void createTempImageFile() throws IOException {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/Circles/Images/.temp");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        File file = new File(mediaStorageDir, "img_" + Calendar.getInstance().getTimeInMillis() + ".jpg");
        imageUri = Uri.fromFile(file);
        imagePath = file.getAbsolutePath();
    }

    /**
     * Empty default; onImagePicked(null, null) is how a removal request arrives.
     */
    public void onImagePicked(Uri uri, String path) {

    }

    public void onSocialImage(Uri uri, String firstName, String lastName) {

    }

    /**
     * Called only when preparing or launching a gallery or camera intent throws.
     */
    public void onImageError(Exception exception) {

    }

    public final void showImageOptions(boolean includeRemove) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // List order sets the option index used in onClick: 0 gallery, 1 camera, 2 social import,
        // and 3 remove, which exists only when includeRemove is true.
        builder.setItems(
                includeRemove ? new String[]{
                        getString(R.string.gallery),
                        getString(R.string.camera),
                        getString(R.string.facebook),
                        getString(R.string.remove)} : new String[]{getString(R.string.gallery), getString(R.string.camera),
                        getString(R.string.facebook)},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int option) {
                        if (option == 0) {
                            pickImage("image/*");
                        } else if (option == 1) {
                            captureImage();
                        } else if (option == 2) {
                            importFacebookImage();
                        } else if (option == 3) {
                            removeRequested = true;
                            onImagePicked(null, null);
                        }
                    }
                });
        pickerDialog = builder.create();
        pickerDialog.show();
    }

    private void pickImage(String type) {
        try {
            createTempImageFile();

            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType(type);
            // The temp Uri goes to the picker as the output target too, matching the fallback in
            // onActivityResult.
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(i, REQUEST_CODE_IMAGE_PICK);
            if (DEBUG) {
                AppLogger.logDebug(TAG, "pickImage: mImageTempUri=" + imageUri + ", type=" + type);
            }
        } catch (Exception e) {
            if (DEBUG) {
                AppLogger.logException(TAG, "pickImage: e=" + e.getMessage(), e);
            }
            onImageError(e);
        }
    }

    private void captureImage() {
        try {
            createTempImageFile();

            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra("android.intent.extras.CAMERA_FACING", 1);
            i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(i, REQUEST_CODE_IMAGE_CAPTURE);
            if (DEBUG) {
                AppLogger.logDebug(TAG, "captureImage: mImageTempUri=" + imageUri);
            }
        } catch (Exception e) {
            if (DEBUG) {
                AppLogger.logException(TAG, "captureImage: e=" + e.getMessage(), e);
            }
            onImageError(e);
        }
    }

    @Override
    public String getScreenName() {
        // The screen is reported under the same constant used as the log tag.
        return TAG;
    }

}
