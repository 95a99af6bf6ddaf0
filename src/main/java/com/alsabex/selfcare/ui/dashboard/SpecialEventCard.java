/*
 * Shows a special-event image card whose image and theme color come from the SpecialEventDetails
 * preferences. bindView reuses the saved preview file when its path is set, the file exists and
 * the preview URL has not changed. Otherwise it downloads the preview into an external-storage
 * folder, saves the path, clears the changed flag and, after a delay, shows the image with an
 * expand animation. Tapping the image opens the full theme image in a dialog.
 */
package com.alsabex.selfcare.ui.dashboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.prefs.SpecialEventDetails;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dialog.FullImageDialog;
import com.alsabex.selfcare.ui.widget.CustomImageView;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ImageDownloadTask;
import com.alsabex.selfcare.util.ViewUtils;

import java.io.File;

public final class SpecialEventCard extends DashboardCard {

    /**
     * Created in bindView and read by showImage, so showImage needs bindView to have run first.
     */
    SpecialEventViewHolder spacialEventHolder;
    /**
     * Called when the preview download fails; while it is null, a failed download changes nothing
     * on screen.
     */
    OnImageFailedListener callback;

    @Override
    public final boolean isAlwaysVisible() {
        return false;
    }

    protected final boolean isEventCard() {
        return true;
    }

    @Override
    public final String getTitle() {
        return "";
    }

    @Override
    public final int getLayoutId() {
        return R.layout.spacial_event_card_layout;
    }

    @Override
    public final void bindData(BaseDataModel model) {
        // nothing
    }

    @Override
    public final void bindView(View rootView) {

        this.spacialEventHolder = new SpecialEventViewHolder(rootView.
                findViewById(R.id.spacial_event_layout));
        final SpecialEventDetails eventDetails = new SpecialEventDetails(context);

        spacialEventHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String downloadedDirectory = eventDetails.getThemeImageFull();
                FullImageDialog dialog = new FullImageDialog();
                dialog.showImage(context, downloadedDirectory, "", "");
            }
        });

        // Tints the action icon with the theme header color, or with the fallback that
        // parseColorOrDefault returns when that color cannot be parsed.
        int color = GeneralUtils.parseColorOrDefault(eventDetails.getThemeHeaderPrimaryColor());
        spacialEventHolder.nextActionIcon.setColorFilter(color);

        String filePath = eventDetails.getPreviewImageFilePath();
        boolean previewUrlChanged = eventDetails.isPreviewUrlChanged();
        Uri filePathUri = null;
        if (!TextUtils.isEmpty(filePath) && !previewUrlChanged) {
        // If a valid local file path exists and the url has not changed
        // get URI from File Path
            File imagePathFile = new File(filePath);
            if (imagePathFile.exists()) {
                filePathUri = Uri.fromFile(imagePathFile);
            }
        }

        // Reached when no usable cached file exists: an empty saved path, a changed preview URL,
        // or a saved file that no longer exists.
        if (filePathUri == null) {

            String imageUrl = eventDetails.getThemeImagePreview();
            // Create the appropriate directory if necessary.
            File dirFile = new File(Environment.getExternalStorageDirectory(), "/Nimbus/Images/.temp");
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // The file name is fixed, so each download writes to the same file as the previous
            // preview.
            File imagePathFile = new File(dirFile , "event_preview_image.jpg");

            ImageDownloadTask task = new ImageDownloadTask(imageUrl, imagePathFile, context,
                    new ImageDownloadTask.DownloadListener() {
                        @Override
                        public void onDownloaded(Uri downloadedUri) {

                            final String absoluteImageFilePath = downloadedUri.getPath();
                            // An empty path leaves the saved path and the changed flag as they
                            // were, so the next bind attempts the download again.
                            if (TextUtils.isEmpty(absoluteImageFilePath)) {
                                return;
                            }
                            eventDetails.putString(
                                    SpecialEventDetails.previewImageFilePath,
                                    absoluteImageFilePath);

                            // Clearing the flag after storing the path lets the next bind take the
                            // cached branch and skip the download.
                            eventDetails.setPreviewUrlChanged(false);
                            // A downloaded image is shown after a delay and with the expand
                            // animation, while a cached one is shown at once without it.
                            spacialEventHolder.root.postDelayed(new Runnable(){
                                @Override
                                public void run(){
                                    showImage(absoluteImageFilePath, true);
                                }
                            }, 1300L);
                        }

                        @Override
                        public void onFailed() {
                            if (callback != null) {
                                callback.onImageFailed();
                            }
                        }
                    });
            task.execute();
        } else {
            showImage(filePath, false);
        }
    }

    /**
     * A null path or an undecodable file leaves the card unchanged. Height is width times aspect
     * ratio when the image is narrow (ratio below 0.6), otherwise a third of the width. Example: a
     * 1080 px screen and 36 px of padding give a width of 1044; a 600×1200 image (ratio 0.5) gets
     * height 522, and a 1200×600 image gets 348.
     */
    final void showImage(final String imageFilePath, boolean performAnimation) {
        if (imageFilePath == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap resultImage = BitmapFactory.decodeFile(imageFilePath, options);
        if (resultImage == null) {
            return;
        }

        int screenWidth = ViewUtils.getScreenWidth(context);
        int hPadding = ViewUtils.dpToPx(context,12);
        int width = screenWidth - hPadding;
        float aspectRatio = (float) resultImage.getWidth() / resultImage.getHeight();
        int height;
        if (aspectRatio < 0.6) {
            height = (int) (width * aspectRatio);
        } else {
            height = width / 3;
        }
        ViewGroup.LayoutParams layoutParams = spacialEventHolder.image.getLayoutParams();
        layoutParams.height = height;
        spacialEventHolder.image.setLayoutParams(layoutParams);
        spacialEventHolder.image.setImageBitmap(resultImage);

        if (performAnimation) {
            expandCard(spacialEventHolder.smallView, spacialEventHolder.largeView);
        }
        spacialEventHolder.nextActionIcon.setVisibility(View.VISIBLE);
    }

    public final class SpecialEventViewHolder {

        final View root;
        final View smallView;
        final View largeView;
        final CustomImageView image;
        final ImageView nextActionIcon;

        public SpecialEventViewHolder(View root) {

            this.root = root;
            smallView = root.findViewById(R.id.small_view);
            largeView = root.findViewById(R.id.large_view);
            this.image = (CustomImageView) root.findViewById(R.id.spacial_event_image);
            this.nextActionIcon = (ImageView) root.findViewById(R.id.next_action);
        }
    }

    protected SpecialEventCard() {
        super(null);
    }

    /**
     * Receives the download failure through the callback field; the card itself only forwards the
     * event.
     */
    public interface OnImageFailedListener {

        void onImageFailed();
    }
}
