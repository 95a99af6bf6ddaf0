/*
 * Base fragment that fills the page's bottom sheet from a dashboard model and passes a tap on the
 * sheet to a listener. show6 takes the first screen model from the page, opening one group level
 * if needed, and picks an image URL and optional tag and title from a card or an event. It sets
 * the title texts, loads the image and attaches click and touch handlers that both go through
 * fireAction. views must already be set before setupBehavior or show6 is called, because both read
 * views.bottomSheet.
 */
package com.alsabex.selfcare.ui.dashboard2;

import android.support.design.widget.BottomSheetBehavior;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.DataScreenCardModel;
import com.alsabex.api.model.account.DataScreenEventModel;
import com.alsabex.api.model.account.DataScreenGroupModel;
import com.alsabex.api.model.account.DataScreenModel;
import com.alsabex.api.model.account.DataScreenType;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel;
import com.alsabex.selfcare.ui.widget.LockableBottomSheetBehavior;
import com.alsabex.selfcare.util.PicassoHolder;

public abstract class DashboardBottomSheet extends BaseDashboardFragment {

    /**
     * Bottom Sheet Behavior.
     */
    protected LockableBottomSheetBehavior sheetBehavior;

    /**
     * Interface to communicate with whoever is interested in communicating with the dashboard
     */
    public interface BottomSheetListener {
        /**
         * Receives the same model, title and subtitle that were passed to show6.
         */
        void onAction(DataScreenDashBoardModel model, String currentTitle, String currentSubTitle);
    }

    /**
     * Configure Bottom Sheet
     */
    protected final void setupBehavior() {

        // getting bottom Sheet
        View bottomSheet = views.bottomSheet;
        // from() reads the behavior from the sheet's CoordinatorLayout layout params, so the
        // layout must declare a LockableBottomSheetBehavior there or this line throws.
        sheetBehavior = (LockableBottomSheetBehavior) LockableBottomSheetBehavior.from(bottomSheet);

        // Both callback bodies are empty, so sheet state changes and drags trigger nothing here.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {

            /**
             * Callback for when bottom sheet changes state.
             * @param actualState the new state
             */
            @Override
            public void onStateChanged(View bottomSheet, int actualState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Show Bottom Sheet
     *
     * @param title title of the card
     * @return if the bottom sheet is shown.
     */
    public final boolean show6(DataScreenDashBoardModel model,
                         BottomSheetListener action,
                         String title, String subTitle) {
        // Stays false for a null model, a null page model, an empty list or a null first entry;
        // the sheet is then hidden by the visibility update at the end.
        boolean show = false;
        if (model != null
                && model.mDataScreenPageModel != null
                && !model.mDataScreenPageModel.mDataScreenModelList.isEmpty()) {
            DataScreenModel dataScreenModel = model.mDataScreenPageModel.mDataScreenModelList.get(0);
            if (dataScreenModel != null) {
                // Only one group level is opened, and only its first child is used. An empty group
                // returns false straight away, so the sheet keeps whatever visibility it had
                // before.
                if(dataScreenModel.mDataScreenType == DataScreenType.group){
                    DataScreenGroupModel groupModel = (DataScreenGroupModel)dataScreenModel;
                    if (!groupModel.mDataScreenModelList.isEmpty()) {
                        dataScreenModel = groupModel.mDataScreenModelList.get(0);
                    } else {
                        return false;
                    }
                }
                ImageView imageView = views.bottomSheet.findViewById(R.id.bottom_sheet_layout_top_image);
                View bottomView = views.bottomSheet.findViewById(R.id.bottom_sheet_layout_top_gradient);
                TextView title_text_view =views.bottomSheet.findViewById(R.id.bottom_sheet_title);
                TextView subtitle_text_view =views.bottomSheet.findViewById(R.id.bottom_sheet_title_badge);

                // Defaults for a model that is neither a card nor an event: no tag, no title and
                // no image URL, and the gradient keeps its current visibility.
                String tagName = "";
                String titleName = "";
                String url = "";
                if(dataScreenModel instanceof DataScreenCardModel) {
                    DataScreenCardModel cardModel = (DataScreenCardModel) dataScreenModel;
                    url = cardModel.imageBackground;
                    // Cards hide the gradient over the image, while events show it and may add a
                    // category tag and a title.
                    bottomView.setVisibility(View.GONE);
                }else if(dataScreenModel instanceof  DataScreenEventModel){
                    DataScreenEventModel eventModel = (DataScreenEventModel) dataScreenModel;
                    url = eventModel.imageBackground;
                    bottomView.setVisibility(View.VISIBLE);
                    if(eventModel.mDataScreenMetaDataModel!=null) {
                        tagName = eventModel.mDataScreenMetaDataModel.category;
                        titleName = eventModel.mDataScreenMetaDataModel.title;
                    }
                }
                title_text_view.setText(title);

                // A null or empty subtitle hides the badge view instead of showing an empty badge.
                if(!TextUtils.isEmpty(subTitle)){
                    subtitle_text_view.setText(subTitle);
                    subtitle_text_view.setVisibility(View.VISIBLE);
                }
                else {
                    subtitle_text_view.setVisibility(View.GONE);
                }
                // The tag and title views are only switched on here; when the text is empty, the
                // view is left as it was from an earlier call.
                if(!TextUtils.isEmpty(tagName)){
                    TextView text = views.bottomSheet.findViewById(R.id.bottom_sheet_layout_top_tag);
                    text.setVisibility(View.VISIBLE);
                    text.setText(tagName);
                }
                if(!TextUtils.isEmpty(titleName)){
                    TextView text = views.bottomSheet.findViewById(R.id.bottom_sheet_layout_top_title);
                    text.setVisibility(View.VISIBLE);
                    text.setText(titleName);
                }

                // An empty URL is passed to Picasso as null rather than as an empty string, and no
                // load callback is given.
                PicassoHolder.getPicasso().load(TextUtils.isEmpty(url) ? null : url).into(imageView,null);
                show = true;

                // The click and touch handlers are replaced on every successful call, so a tap
                // always reports the model and texts from the latest show6.
                views.bottomSheet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fireAction(action,model,title,subTitle);
                    }
                });

                // ACTION_UP is consumed once the action fires, so the click call does not fire it
                // a second time for the same tap.
                views.bottomSheet.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Only the finger lift fires the action; other events return false, so the
                        // view's own touch handling still receives them.
                        if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            fireAction(action,model,title,subTitle);
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
        // Runs for every path except the empty-group early return.
        views.bottomSheet.setVisibility(show ? View.VISIBLE: View.GONE);
        return show;
    }

    /**
     * Logs a fixed "bottomSheetViewed" analytics event before notifying the listener. action is
     * called without a null check, so callers of show6 need to pass a listener.
     */
    protected static void fireAction(BottomSheetListener action, DataScreenDashBoardModel model, String title, String subTitle){
        AmApplication.getControllerService()
                .getControllers().getAnalytics().trackEvent("bottomSheetViewed", "Discover", "Bottom sheet viewed", "", 0);
        action.onAction(model,title,subTitle);
    }
}
