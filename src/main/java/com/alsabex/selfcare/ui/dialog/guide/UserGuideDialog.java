/*
 * Runs a full-screen user guide: a carousel of guide images over scrollable footer text. Callers
 * fill a GuideLauncher and call show() or loadAndShow(). The launcher stores itself in a static
 * field and starts this activity, which reads that field as it is constructed. onCreate builds the
 * pages from preloaded bitmaps, else from URLs, else a single placeholder page. It then links the
 * pager to its indicator and starts a Timer that advances pages on the main thread. Touching the
 * pager pauses the advance until the finger lifts, and closing records the dismiss key and runs
 * onDismiss after a delay.
 */
package com.alsabex.selfcare.ui.dialog.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.ui.dialog.base.BaseDialog;
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher;
import com.alsabex.selfcare.ui.widget.HorizontalPager;
import com.alsabex.selfcare.ui.widget.PagerController;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.PicassoHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserGuideDialog extends BaseDialog {

    private static final String TAG = "UserGuideDialog";

    /**
     * Built in onCreate and used by the timer and the touch handling.
     */
    GuideViews views;
    /**
     * Read once when the activity is constructed, so show() must set instance before
     * startActivity; a later show replaces it for new dialogs only.
     */
    private GuideLauncher config = GuideLauncher.instance;

    /**
     * Bound to the main looper, so Timer ticks and the delayed onDismiss run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null while auto-advance is stopped. Each start creates a new Timer.
     */
    private Timer autoTimer;

    /**
     * Holds the dialog's configuration; callers fill the public fields and then call show() or
     * loadAndShow().
     */
    public static final class GuideLauncher extends BaseDialogLauncher {
        /**
         * Shared by every launch. The activity reads it as it is constructed.
         */
        public static GuideLauncher instance;
        /**
         * When non-empty, it is passed to UserGuide.addGuideId when the dialog closes.
         */
        public String dismissKey;
        public List<String> imageUrls;
        /**
         * Filled only by loadAndShow. onCreate prefers these bitmaps over imageUrls.
         */
        ArrayList<Bitmap> bitmaps;
        /**
         * Counts finished requests, whether they succeeded or failed, and is compared against the
         * URL count.
         */
        int loadedCount = 0;
        /**
         * Milliseconds between page turns. Zero or a negative value falls back to 1500.
         */
        public int autoScrollInterval;
        public int displayCount;

        public GuideLauncher() {

        }

        @Override
        public final void show(Context context) {
            // Must be set before startActivity, because the new activity copies it in its field
            // initializer.
            instance = this;
            Intent intent = new Intent(context, UserGuideDialog.class);
            // Needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /**
         * Downloads every URL as a bitmap first, then shows the dialog with whatever loaded. For
         * example, with 3 URLs of which one fails, the third callback brings loadedCount to 3 and
         * the dialog opens with 2 bitmaps. Bitmaps are added in the order they finish, not in URL
         * order.
         */
        public final void loadAndShow(final Context context) {
            final ArrayList<Bitmap> loadedBitmaps = new ArrayList<>();
            // A null or empty URL list shows at once with no bitmaps, so onCreate falls through to
            // a single placeholder page.
            if (GeneralUtils.isListEmpty(imageUrls)) {
                show(context, loadedBitmaps);
                return;
            }

            final int total = imageUrls.size();
            // Each request gets its own Target, since a second into() on one Target cancels the first.
            for (String imageUrl : imageUrls) {
                // The dialog is shown once every image has either loaded or failed
                Target loadTarget = new Target() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        AppLogger.logDebug(TAG, "downloadAsyncAndShow: bitmapLoadListener : onLoadComplete");
                        loadedCount++;
                        loadedBitmaps.add(bitmap);
                        if (loadedCount == total)
                            show(context, loadedBitmaps);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        AppLogger.logDebug(TAG, "downloadAsyncAndShow: bitmapLoadListener : onLoadError");
                        loadedCount++;
                        if (loadedCount == total)
                            show(context, loadedBitmaps);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                PicassoHolder.getPicasso().load(Uri.parse(imageUrl)).placeholder(R.drawable.ic_default_guide).into(loadTarget);
            }
        }

        /**
         * Stores the downloaded bitmaps where onCreate will look for them, then launches.
         */
        final void show(Context context, ArrayList<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
            show(context);
        }
    }

    @Override
    public final String getDialogTitle() {
        return config.title;
    }

    @Override
    public final String getDialogSubtitle() {
        return config.subtitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Recreated after the process was gone, the dialog has no settings left and closes.
        if (config == null) {
            // A blank launcher keeps the code below and the title getters free of nulls, because
            // finish() does not end this method.
            config = new GuideLauncher();
            finish();
        }
        super.onCreate(savedInstanceState);

        views = new GuideViews(findViewById(android.R.id.content));

        baseViews.toolbar.setVisibility(View.GONE);
        views.description.setText(config.footerText);

        // Preloaded bitmaps win. With neither bitmaps nor URLs, one page with an empty URL shows
        // only the placeholder drawable.
        if (!GeneralUtils.isListEmpty(config.bitmaps)) {
            for (Bitmap bitmap : config.bitmaps) {
                GuidePage page = new GuidePage(this, bitmap);
                views.pager.addPage(page);
            }
        } else if (!GeneralUtils.isListEmpty(config.imageUrls)) {
            for (String imageUrl : config.imageUrls) {
                GuidePage page = new GuidePage(this, imageUrl);
                views.pager.addPage(page);
            }
        } else {
            GuidePage page = new GuidePage(this, "");
            views.pager.addPage(page);
        }

        // The controller and the pager each hold a reference to the other.
        views.pagerController.setPager(views.pager);
        views.pager.setPagerController(views.pagerController);
        views.pager.setCurrentItem(0);
        // Returning false leaves the swipe to the pager. The listener only pauses and resumes the
        // timer.
        views.pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    stopAutoAdvance();
                } else if (event.getAction() == MotionEvent.ACTION_UP){
                    startAutoAdvance();
                }
                return false;
            }
        });
        startAutoAdvance();
    }

    /**
     * Runs only with more than one page. The first tick comes after one interval and then repeats
     * every interval, so a zero interval gives turns at 1.5 s, 3 s, and so on.
     */
    final void startAutoAdvance() {
        if (views.pager.getPageCount() > 1) {
            int interval = (config.autoScrollInterval > 0) ? config.autoScrollInterval : 1500;
            autoTimer = new Timer();
            autoTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The Timer runs on its own thread, so the page change is posted to the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            HorizontalPager pager = views.pager;
                            int pos = pager.getCurrentPageIndex();
                            int pages = pager.getPageCount();
                            // The page count is checked again at tick time rather than trusted
                            // from when the timer was scheduled.
                            if (pages > 1) {
                                // With 3 pages on index 2, pos becomes 3, which equals pages, so
                                // the pager returns to page 0.
                                pos++;
                                // Wrap around to the first page after the last one
                                pager.setCurrentItem(pos == pages ? 0 : pos, true);
                            }
                        }
                    });
                }
            }, interval, interval);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again. Nulling it makes the next start build a
     * fresh one.
     */
    final void stopAutoAdvance() {
        if (autoTimer != null) {
            autoTimer.cancel();
            autoTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the Timer thread would keep posting page turns after the activity is gone.
        stopAutoAdvance();
    }

    @Override
    public void onDialogClosed(View v) {
        if (!TextUtils.isEmpty(config.dismissKey)) {
            new UserGuide(getApplicationContext()).addGuideId(config.dismissKey);
        }
        if (config.onDismiss != null) {
            // onDismiss runs 400 ms after the close, on the main thread, after
            // super.onDialogClosed has run.
            handler.postDelayed(config.onDismiss, 400);
        }
        super.onDialogClosed(v);
    }

    /**
     * Looks up the dialog's views once and sizes the pager area to the screen width.
     */
    final class GuideViews {
        final View root;
        final TextView description;
        final HorizontalPager pager;
        final PagerController pagerController;
        final View pagerContainer;

        public GuideViews(View root) {
            this.root = root;
            description = (TextView) root.findViewById(R.id.guide_description);
            // Lets footer text that is longer than the view scroll inside it.
            description.setMovementMethod(new ScrollingMovementMethod());
            pager = (HorizontalPager) root.findViewById(R.id.horizontal_pager);
            pagerController = (PagerController) root.findViewById(R.id.pager_controller);
            pagerContainer = root.findViewById(R.id.pager_container);

            // Pager height is 17/30 of the screen width
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
            int width = dm.widthPixels;
            // On a 1080 px wide screen, 1080 * 17 / 30 = 612 px. Integer division drops any
            // remainder.
            int adjustedHeight = (width * 17 / 30);
            ViewGroup.LayoutParams params = pagerContainer.getLayoutParams();
            params.height = adjustedHeight;
            pagerContainer.setLayoutParams(params);
            pagerContainer.requestLayout();
        }
    }

    /**
     * Colours and close icon for the base dialog's chrome. The toolbar itself is hidden in
     * onCreate.
     */
    @Override
    public final int getToolbarColor() {
        return R.color.white;
    }

    @Override
    public final int getTextColorRes() {
        return R.color.black;
    }

    @Override
    public final int getCloseIconRes() {
        return R.drawable.ic_close_dark;
    }

    @Override
    public final boolean isToolbarShown() {
        return false;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.user_guide_dialog_layout;
    }
}
