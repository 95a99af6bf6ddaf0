/*
 * Shows a rating prompt in a Dialog, records a "view" answer when it opens, and records a "submit"
 * answer carrying the chosen 0 to 10 score and comment. After a submit it switches to a thank-you
 * screen or shows an error dialog, depending on the result. show() inflates the layout, sizes the
 * window, registers analyticsListener with the session service and wires every button, radio group
 * and the comment watcher. The three radio groups act as one scale: a check in one clears the
 * other two, guarded by the enabled flags, and maps the button's index to selectedRating.
 * drawConnectors paints lines from each group label to its end buttons into a bitmap shown by the
 * canvas ImageView, posted so it runs after layout. trackEvent sets submitted, the only flag that
 * lets analyticsListener react, so only replies after a submit change the screen.
 */
package com.alsabex.selfcare.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alsabex.api.model.analytics.AnalyticsAnswer;
import com.alsabex.api.model.analytics.AppAnalyticsModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.util.ActivityUtils;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.ViewUtils;

/**
 * Holds all state for one prompt; show() must run before any other member except isShowing, since
 * every field the handlers read is set there.
 */
public class RatingDialog {

    private static String TAG = "com.alsabex.selfcare.ui.dialog.b";


    /**
     * Built on the thread that calls show(); delayed dismissals run on its looper, and it is
     * passed with analyticsListener to the session service.
     */
    private Handler handler;
    private Dialog dialog;
    private View rootView;
    /**
     * Canvas over the bitmap from the most recent drawConnectors run; it stays null until the
     * first posted drawing has run.
     */
    private Canvas canvas;
    private RatingDialogViews views;
    /**
     * Set by the first rating pick so the comment box, keyboard and submit button are revealed
     * once per show(); show() resets it to false.
     */
    private boolean commentShown;
    /**
     * Number the comment counter counts down from; show() sets it to 160.
     */
    private int commentLimit;
    private RadioButton rating0Button;
    private RadioButton rating3Button;
    private RadioButton rating4Button;
    private RadioButton rating5Button;
    private RadioButton rating6Button;
    private RadioButton rating7Button;
    private RadioButton rating8Button;
    private RadioButton rating9Button;
    private RadioButton rating10Button;
    private TextView unlikelyLabel;
    private TextView mehLabel;
    private TextView awesomeLabel;
    private Paint blackPaint;
    private Paint whitePaint;
    /**
     * Score sent on submit, 0 to 10; each group maps its child index to its own range, and the
     * value stays as it was when an index falls outside the switch cases.
     */
    private int selectedRating;
    /**
     * Kept so analyticsListener can show an error dialog, which it does only when this is an
     * Activity that has not finished.
     */
    private Context context;
    private AppAnalyticsModel analyticsModel;
    /**
     * Text colour given to the labels of the two groups not picked.
     */
    private int disabledColor;

    /**
     * Dialog width as a percentage of screen width, and height as width times aspectRatio; with
     * 16/9 the dialog is taller than it is wide.
     */
    protected float widthPercent = 97;
    protected float aspectRatio = 16f / 9f;

    /**
     * Each flag is set false while its group is cleared by another group's handler, so those
     * clearCheck callbacks cannot change the selection; all are set back to true afterwards.
     */
    private boolean unlikelyEnabled = true;
    private boolean mehEnabled = true;
    private boolean awesomeEnabled = true;

    /**
     * True only after trackEvent sends a "submit"; analyticsListener ignores every notice until
     * then, including the reply to the "view" event.
     */
    private boolean submitted = false;
    /**
     * Final window size in pixels, as chosen in show().
     */
    int dialogWidth;
    int dialogHeight;

    /**
     * Session service callback: on success it switches to the thank-you screen, and on failure it
     * shows an error dialog and lets the user submit again.
     */
    private ScreenView analyticsListener = new ScreenView.ScreenViewAdapter() {

        @Override
        public final void showNotice(InternalOperationResult result, String errorMsg) {
            if (submitted) {
                // Success needs both the success flag and a status of 0; anything else takes the
                // error path.
                if (!(result.success && (result.status == 0))) {
                    // The error dialog needs a live Activity; for a null or other context the
                    // notice is dropped and the progress bar and disabled submit button are left
                    // as they are.
                    if (context == null || (!(context instanceof Activity)) || (ActivityUtils.isActivityFinishedOrNull((Activity) context))) {
                        return;
                    }

                    DialogHelper.createErrorDialogForCode(context, result.status).show();
                    // The condition is constant, so this hides the progress bar.
                    views.submitProgressBar.setVisibility((!(false)) ? View.GONE : View.VISIBLE);
                    views.submitButton.setEnabled(true);
                } else {
                    // drawConnectors is posted, so this white repaint runs after the visibility
                    // changes below.
                    drawConnectors(whitePaint);
                    rootView.findViewById(R.id.rating_screen).setVisibility(View.GONE);
                    rootView.findViewById(R.id.canvas).setVisibility(View.GONE);
                    views.commentView.setVisibility(View.GONE);
                    views.submitButton.setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.thank_you_screen).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.done_button).setVisibility(View.VISIBLE);
                    views.submitProgressBar.setVisibility(View.GONE);

                    // A non-empty message from the service replaces the thank-you text; otherwise
                    // the layout's text stays.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        views.thanksText.setText(errorMsg);
                    }
                }

            }
        }
    };

    /** Whether the prompt is on screen. */
    public boolean isShowing() {
        // False before show() has been called.
        return dialog != null && dialog.isShowing();
    }

    /**
     * Must run on a thread with a Looper, since the Handler is built from Looper.myLooper();
     * calling it again replaces the dialog and every view this object holds.
     */
    public void show(Context ctx, AppAnalyticsModel appAnalyticsModel) {
        handler = new Handler(Looper.myLooper());
        dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog);
        // Window features must be requested before setContentView, which is why this comes first.
        dialog.getWindow().requestFeature(1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflated with no parent; setContentView below attaches it to the dialog.
        rootView = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_analytics_rating_dialog_layout, null);
        context = ctx;
        rootView.setActivated(true);

        analyticsModel = appAnalyticsModel;

        dialog.setContentView(rootView);

        // Worked example: a width of 1080 gives (int)(1080*97)/100 = 1047 and a height of
        // (int)(1047*16/9) = 1861; if 34 dp is 102 px on a 1920 px screen, the usable height is
        // 1818.
        final int screenWidth = ViewUtils.getScreenWidth(ctx);
        int screenHeight = ViewUtils.getScreenHeight(ctx) - ViewUtils.dpToPx(ctx, 34.0F);
        int displayWidth = (int) (screenWidth * widthPercent) / 100;
        int displayHeight = (int) (displayWidth * aspectRatio);

        // If the scaled height does not fit, use the available height and narrow the width instead
        if (screenHeight < displayHeight) {
            // Continuing the example, 1818 < 1861, so the width becomes (int)(1818/(16/9)) = 1022
            // and the height 1818, keeping the ratio.
            displayWidth = (int) (screenHeight / aspectRatio);
            displayHeight = screenHeight;
        }

        dialog.getWindow().setLayout(displayWidth, displayHeight);
        dialogHeight = displayHeight;
        dialogWidth = displayWidth;
        dialog.show();
        
        // The listener is registered before the "view" answer is sent, so no callback is missed.
        // It is removed again by the close and done buttons and whenever the dialog is dismissed.
        AmApplication.getControllerService().getInternalSender().getSessionService().addAccountListener(analyticsListener, handler);
        // A dismissal from any path, including cancel, unregisters the listener; after a close or
        // done click it is removed a second time.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AmApplication.getControllerService().getInternalSender().getSessionService().removeAccountListener(analyticsListener);
            }
        });

        // Sends the "view" answer with rating 0 and an empty comment; this leaves submitted false,
        // so its reply is ignored.
        trackEvent(true, 0, "");

        // Views are looked up only after setContentView, from the inflated root.
        views = new RatingDialogViews(rootView);
        commentShown = false;
        commentLimit = 160;

        // A null model or empty text keeps the layout's default question; the comment title below
        // works the same way.
        if (analyticsModel != null && !TextUtils.isEmpty(analyticsModel.mQuestion)) {
            views.chooseRatingText.setText(analyticsModel.mQuestion);
        }

        if (analyticsModel != null && !TextUtils.isEmpty(analyticsModel.mQuestionComment)) {
            views.commentTitle.setText(analyticsModel.mQuestionComment);
        }

        // Only these buttons are ends of connector lines; the rest of the scale is reached through
        // the groups' indexes.
        rating0Button = (RadioButton) rootView.findViewById(R.id.rating_0);
        rating3Button = (RadioButton) rootView.findViewById(R.id.rating_3);
        rating4Button = (RadioButton) rootView.findViewById(R.id.rating_4);
        rating5Button = (RadioButton) rootView.findViewById(R.id.rating_5);
        rating6Button = (RadioButton) rootView.findViewById(R.id.rating_6);
        rating7Button = (RadioButton) rootView.findViewById(R.id.rating_7);
        rating8Button = (RadioButton) rootView.findViewById(R.id.rating_8);
        rating9Button = (RadioButton) rootView.findViewById(R.id.rating_9);
        rating10Button = (RadioButton) rootView.findViewById(R.id.rating_10);
        unlikelyLabel = (TextView) rootView.findViewById(R.id.unlikely_textview);
        mehLabel = (TextView) rootView.findViewById(R.id.meh_textview);
        awesomeLabel = (TextView) rootView.findViewById(R.id.awesome_textview);

        // Black paint draws the connectors while rating; the white paint is used once a submit
        // succeeds.
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStrokeWidth(2);

        disabledColor = ContextCompat.getColor(ctx, R.color.gray_disabled);

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(2);

        // This first drawing is posted, so it happens after the dialog has been laid out and sizes
        // are known.
        drawConnectors(blackPaint);

        // The listener is removed at once so no late result updates the closing dialog; the
        // dismissal itself follows 500 ms later.
        views.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (dialog != null) {
                    AmApplication.getControllerService().getInternalSender().getSessionService().removeAccountListener(analyticsListener);
                    handler.postDelayed(new DismissDialogRunnable(RatingDialog.this, dialog), 500);
                }
            }
        });

        // Same path as the close button; this code makes the done button visible only after a
        // successful submit.
        views.doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (dialog != null) {
                    AmApplication.getControllerService().getInternalSender().getSessionService().removeAccountListener(analyticsListener);
                    handler.postDelayed(new DismissDialogRunnable(RatingDialog.this, dialog), 500);
                }
            }
        });

        // Shows progress and disables the button until analyticsListener re-enables it on failure
        // or hides it on success.
        views.submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                views.submitProgressBar.setVisibility(View.VISIBLE);
                views.submitButton.setEnabled(false);
                int rating = selectedRating;
                String commentText = views.commentBox.getText().toString();
                trackEvent(false, rating, commentText);
            }
        });

        TextWatcher commentWatcher = new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
              // Counts down from commentLimit: 25 typed characters display 135, and typing past
              // the limit shows a negative number, e.g. 170 characters display -10.
              int length = commentLimit - s.length();
              views.commentCount.setText(String.valueOf(length));
            }
        };

        views.commentBox.addTextChangedListener(commentWatcher);

        // A pick in this group clears the other two, whose listeners then fire with -1 and are
        // stopped by the id check and by their enabled flags.
        views.unlikelyGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Runs for every callback, including the -1 ones caused by clearCheck.
                rootView.setActivated(false);
                View radioButton = views.unlikelyGroup.findViewById(checkedId);
                // The index is the position among the group's children; with checkedId -1 no
                // button is found and the index is not used.
                int index = views.unlikelyGroup.indexOfChild(radioButton);

                if (checkedId != -1 && unlikelyEnabled) {
                    views.submitButton.setEnabled(true);
                    views.submitButton.setAlpha(1.0f);
                    // Turned off before clearCheck because those calls run the other groups'
                    // listeners synchronously.
                    mehEnabled = false;
                    awesomeEnabled = false;
                    views.mehGroup.clearCheck();
                    views.awesomeGroup.clearCheck();
                    awesomeLabel.setTextColor(disabledColor);
                    mehLabel.setTextColor(disabledColor);
                    unlikelyLabel.setTextColor(Color.BLACK);
                    // Indexes 0 to 6 map straight to ratings 0 to 6; any other index leaves
                    // selectedRating unchanged.
                    switch (index) {
                        case 0:
                            selectedRating = 0;
                            break;
                        case 1:
                            selectedRating = 1;
                            break;
                        case 2:
                            selectedRating = 2;
                            break;
                        case 3:
                            selectedRating = 3;
                            break;
                        case 4:
                            selectedRating = 4;
                            break;
                        case 5:
                            selectedRating = 5;
                            break;
                        case 6:
                            selectedRating = 6;
                            break;
                    }

                    // Re-enabled only after clearing, so later taps in the other groups are
                    // handled again.
                    mehEnabled = true;
                    awesomeEnabled = true;

                    // First pick only: reveal the comment box and submit button, focus the box,
                    // ask for the keyboard, then wipe and redraw the connectors.
                    if (!commentShown) {
                        commentShown = true;
                        views.commentView.setVisibility(View.VISIBLE);
                        views.commentBox.requestFocus();
                       
                        InputMethodManager imm = (InputMethodManager)views.commentBox.getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(views.commentBox, 0);
                        
                        // Clears the bitmap from the previous drawConnectors run before a fresh
                        // one is posted.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        views.submitButton.setVisibility(View.VISIBLE);
                        drawConnectors(blackPaint);
                    }

                }
            }
        });

        // Same steps as the unlikely handler, for the middle of the scale.
        views.mehGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rootView.setActivated(false);
                View radioButton = views.mehGroup.findViewById(checkedId);
                int index = views.mehGroup.indexOfChild(radioButton);

                if (checkedId != -1 && mehEnabled) {
                    views.submitButton.setEnabled(true);
                    views.submitButton.setAlpha(1.0f);
                    unlikelyEnabled = false;
                    awesomeEnabled = false;
                    views.unlikelyGroup.clearCheck();
                    views.awesomeGroup.clearCheck();
                    unlikelyLabel.setTextColor(disabledColor);
                    awesomeLabel.setTextColor(disabledColor);
                    mehLabel.setTextColor(Color.BLACK);

                    // Index 0 gives 7 and index 1 gives 8; other indexes keep the previous rating.
                    switch (index) {
                        case 0:
                            selectedRating = 7;
                            break;
                        case 1:
                            selectedRating = 8;
                            break;
                    }

                    unlikelyEnabled = true;
                    awesomeEnabled = true;

                    if (!commentShown) {
                        commentShown = true;
                        views.commentView.setVisibility(View.VISIBLE);
                        views.commentBox.requestFocus();
                        InputMethodManager imm = (InputMethodManager)views.commentBox.getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(views.commentBox, 0);
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        views.submitButton.setVisibility(View.VISIBLE);
                        drawConnectors(blackPaint);
                    }
                }

            }
        });

        // Same steps as the other handlers, for the top of the scale.
        views.awesomeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rootView.setActivated(false);
                View radioButton = views.awesomeGroup.findViewById(checkedId);
                int index = views.awesomeGroup.indexOfChild(radioButton);

                if (checkedId != -1 && awesomeEnabled) {
                    views.submitButton.setEnabled(true);
                    views.submitButton.setAlpha(1.0f);
                    unlikelyEnabled = false;
                    mehEnabled = false;
                    views.unlikelyGroup.clearCheck();
                    views.mehGroup.clearCheck();
                    unlikelyLabel.setTextColor(disabledColor);
                    mehLabel.setTextColor(disabledColor);
                    awesomeLabel.setTextColor(Color.BLACK);

                    // Index 0 gives 9 and index 1 gives 10.
                    switch (index) {
                        case 0:
                            selectedRating = 9;
                            break;
                        case 1:
                            selectedRating = 10;
                            break;
                    }

                    unlikelyEnabled = true;
                    mehEnabled = true;

                    if (!commentShown) {
                        commentShown = true;
                        views.commentView.setVisibility(View.VISIBLE);
                        views.commentBox.requestFocus();
                        InputMethodManager imm = (InputMethodManager) views.commentBox.getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(views.commentBox, 0);
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        views.submitButton.setVisibility(View.VISIBLE);
                        drawConnectors(blackPaint);
                    }

                }

            }
        });
    }

    /**
     * A true viewShown sends "view" and leaves submitted false; false sends "submit" and sets
     * submitted. Because the flag is set before the send, any reply that comes afterwards already
     * sees it.
     */
    private void trackEvent(boolean viewShown, int rating, String comment) {
        submitted = !viewShown;
        String action = viewShown ? "view" : "submit";
        AnalyticsAnswer ans = new AnalyticsAnswer(analyticsModel, action, rating, comment);
        AmApplication.getControllerService().getControllers().getAccountController().trackEvent(ans);
    }

    /**
     * Redraws all six label-to-button connectors with the given paint into a new bitmap the size
     * of rootView and shows it in the canvas ImageView. It is posted to rootView so that positions
     * and sizes are read after layout.
     */
    private void drawConnectors(final Paint paint) {
        rootView.post(new Runnable() {
            @Override
            public final void run() {
                // Makes a fresh ARGB_8888 bitmap on each run; rootView must have a non-zero size
                // by now, or createBitmap throws.
                Bitmap offscreenBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(offscreenBitmap);

                View view = rootView.findViewById(R.id.canvas);
                // Copies the ImageView's current content in first, so the new lines are drawn over
                // it.
                view.draw(canvas);

                // Unlikely label to rating 0: horizontal line left of the label, then down to the button
                {
                    // Positions are window coordinates from getLocationInWindow, with index 0 for
                    // x and index 1 for y.
                    int[] labelXY = new int[2];
                    int[] buttonXY = new int[2];
                    unlikelyLabel.getLocationInWindow(labelXY);
                    rating0Button.getLocationInWindow(buttonXY);

                    // Example: a button at x=120 with width 60, and a label at x=300, y=100 with
                    // height 40, give startX=150 (half width by integer division), midX=300 and
                    // y=120.
                    float startX = buttonXY[0] + rating0Button.getWidth() / 2;
                    float midX = labelXY[0];
                    float startY = labelXY[1] + unlikelyLabel.getHeight() / 2;
                    float midY = labelXY[1] + unlikelyLabel.getHeight() / 2;

                    // Drawn only when the button centre lies left of the label's left edge; in the
                    // example, a line from 150 to 300 at y=120.
                    if (startX < midX) {
                        canvas.drawLine(startX, startY, midX, midY, paint);
                    }

                    startX = buttonXY[0] + rating0Button.getWidth() / 2;
                    midX = buttonXY[0] + rating0Button.getWidth() / 2;
                    startY = labelXY[1] + unlikelyLabel.getHeight() / 2;
                    // The vertical segment runs from the label's middle height down to the top of
                    // the button; in the example, from y=120 to a button top at y=200.
                    midY = buttonXY[1];

                    // Drawn only when the button top lies below the label's middle.
                    if (startY < midY) {
                        canvas.drawLine(startX, startY, midX, midY, paint);
                    }
                }

                // Unlikely label to rating 6: horizontal line right of the label, then down to the button
                {
                    int[] labelXY = new int[2];
                    int[] buttonXY = new int[2];
                    unlikelyLabel.getLocationInWindow(labelXY);
                    rating6Button.getLocationInWindow(buttonXY);

                    // Right-hand connectors start at the label's right edge and end at the button
                    // centre, so they are drawn only when the button is right of the label.
                    float startX = labelXY[0] + unlikelyLabel.getWidth();
                    float midX = buttonXY[0] + rating6Button.getWidth() / 2;
                    float startY = labelXY[1] + unlikelyLabel.getHeight() / 2;
                    float midY = labelXY[1] + unlikelyLabel.getHeight() / 2;

                    if (startX < midX) {
                        canvas.drawLine(startX, startY, midX, midY, paint);
                    }

                    startX = buttonXY[0] + rating6Button.getWidth() / 2;
                    midX = buttonXY[0] + rating6Button.getWidth() / 2;
                    startY = labelXY[1] + unlikelyLabel.getHeight() / 2;
                    midY = buttonXY[1];

                    if (startY < midY) {
                        canvas.drawLine(startX, startY, midX, midY, paint);
                    }
                }

                // Meh label to rating 7
                {
                    // Left end of the meh label, built like the rating 0 connector.
                    int[] labelXY = new int[2];
                    int[] buttonXY = new int[2];
                    mehLabel.getLocationInWindow(labelXY);
                    rating7Button.getLocationInWindow(buttonXY);

                    float startX = buttonXY[0] + rating7Button.getWidth() / 2;
                    float midX = labelXY[0];
                    float startY = labelXY[1] + mehLabel.getHeight() / 2;
                    float midY = labelXY[1] + mehLabel.getHeight() / 2;

                    if (startX < midX) {
                        canvas.drawLine(startX, startY, midX, midY, paint);
                    }

                    startX = buttonXY[0] + rating7Button.getWidth() / 2;
                    midX = buttonXY[0] + rating7Button.getWidth() / 2;
                    startY = labelXY[1] + mehLabel.getHeight() / 2;
                    midY = buttonXY[1];

                    if (startY < midY) {
                        canvas.drawLine(startX, startY, midX, midY, paint);
                    }
                }

                // Meh label to rating 8
                {
                    // Right end of the meh label, built like the rating 6 connector.
                    int[] labelXY = new int[2];
                    int[] buttonXY = new int[2];
                    mehLabel.getLocationInWindow(labelXY);
                    rating8Button.getLocationInWindow(buttonXY);

                    float startX = labelXY[0] + mehLabel.getWidth();
                    float midX = buttonXY[0] + rating8Button.getWidth() / 2;
                    float startY = labelXY[1] + mehLabel.getHeight() / 2;
                    float midY = labelXY[1] + mehLabel.getHeight() / 2;

                    if (startX < midX) {
                        canvas.drawLine(startX, startY, midX, midY, paint);
                    }

                    startX = buttonXY[0] + rating8Button.getWidth() / 2;
                    midX = buttonXY[0] + rating8Button.getWidth() / 2;
                    startY = labelXY[1] + mehLabel.getHeight() / 2;
                    midY = buttonXY[1];

                    if (startY < midY) {
                        canvas.drawLine(startX, startY, midX, midY, paint);
                    }
                }

                // Awesome label to rating 9
                {
                    // Left end of the awesome label, built like the rating 0 connector.
                    int[] labelXY = new int[2];
                    int[] buttonXY = new int[2];
                    awesomeLabel.getLocationInWindow(labelXY);
                    rating9Button.getLocationInWindow(buttonXY);

                    float startX = buttonXY[0] + rating9Button.getWidth() / 2;
                    float midX = labelXY[0];
                    float startY = labelXY[1] + awesomeLabel.getHeight() / 2;
                    float midY = labelXY[1] + awesomeLabel.getHeight() / 2;

                    if (startX < midX) {
                        canvas.drawLine(startX, startY, midX, midY, paint);
                    }

                    startX = buttonXY[0] + rating9Button.getWidth() / 2;
                    midX = buttonXY[0] + rating9Button.getWidth() / 2;
                    startY = labelXY[1] + awesomeLabel.getHeight() / 2;
                    midY = buttonXY[1];

                    if (startY < midY) {
                        canvas.drawLine(startX, startY, midX, midY, paint);
                    }
                }

                // Awesome label to rating 10
                {
                    // Right end of the awesome label, built like the rating 6 connector.
                    int[] labelXY = new int[2];
                    int[] buttonXY = new int[2];
                    awesomeLabel.getLocationInWindow(labelXY);
                    rating10Button.getLocationInWindow(buttonXY);

                    float startX = labelXY[0] + awesomeLabel.getWidth();
                    float midX = buttonXY[0] + rating10Button.getWidth() / 2;
                    float startY = labelXY[1] + awesomeLabel.getHeight() / 2;
                    float midY = labelXY[1] + awesomeLabel.getHeight() / 2;

                    if (startX < midX) {
                        canvas.drawLine(startX, startY, midX, midY, paint);
                    }

                    startX = buttonXY[0] + rating10Button.getWidth() / 2;
                    midX = buttonXY[0] + rating10Button.getWidth() / 2;
                    startY = labelXY[1] + awesomeLabel.getHeight() / 2;
                    midY = buttonXY[1];

                    if (startY < midY) {
                        canvas.drawLine(startX, startY, midX, midY, paint);
                    }
                }

                // The view that was drawn into the bitmap now displays it, replacing its previous
                // image.
                ImageView image = (ImageView) rootView.findViewById(R.id.canvas);
                image.setImageBitmap(offscreenBitmap);

            }
        });
    }


    /**
     * Holds the views looked up once from the inflated layout; the constructor needs the root that
     * show() inflates.
     */
    static final class RatingDialogViews {

        final ImageView closeButton;
        final TextView submitButton;
        final ProgressBar submitProgressBar;
        final TextView doneButton;
        final View rootView;
        final TextView chooseRatingText;
        final TextView thanksText;
        final RadioGroup unlikelyGroup;
        final RadioGroup mehGroup;
        final RadioGroup awesomeGroup;
        final View commentView;
        final TextView commentTitle;
        final EditText commentBox;
        final TextView commentCount;

        /**
         * The casts assume the layout's view types; an id absent from the layout leaves that field
         * null.
         */
        public RatingDialogViews(View rootView) {
            this.rootView = rootView;
            closeButton = (ImageView) rootView.findViewById(R.id.close_button);
            submitButton = (TextView) rootView.findViewById(R.id.submit_button);
            submitProgressBar = (ProgressBar) rootView.findViewById(R.id.submit_button_progress_bar);
            doneButton = (TextView) rootView.findViewById(R.id.done_button);
            chooseRatingText = (TextView) rootView.findViewById(R.id.choose_rating_textview);
            thanksText = (TextView) rootView.findViewById(R.id.thanks_rating_textview);

            // These three groups together make up the 0 to 10 scale, split by label.
            unlikelyGroup = (RadioGroup) rootView.findViewById(R.id.unlikely_rating_group);
            mehGroup = (RadioGroup) rootView.findViewById(R.id.meh_rating_group);
            awesomeGroup = (RadioGroup) rootView.findViewById(R.id.awesome_rating_group);


            commentView = rootView.findViewById(R.id.app_analytics_comment_view);
            commentTitle = (TextView) rootView.findViewById(R.id.app_analytics_comment_title);
            commentBox = (EditText) rootView.findViewById(R.id.app_analytics_comment_box);
            commentCount = (TextView) rootView.findViewById(R.id.app_analytics_comment_count);

        }

    }
}
