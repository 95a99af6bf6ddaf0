package com.alsabex.selfcare.ui.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.coachmark.CoachMarkPage;
import com.alsabex.selfcare.ui.widget.HorizontalPager;
import com.alsabex.selfcare.ui.widget.PagerController;

/**
 * The guided app tour (settings 3004, deep link settings/apptour): a pager of coach-mark pages
 * built from the intro carousel's getstarted_* arrays, with page dots and a start button that tells the host
 * (OnGuidedTourListener) the tour is done.
 */
public final class GuidedTourFragment extends BaseFragment {

    public static final String TAG = "GuidedTourFragment";

    /** Host told when the user taps start on the tour. */
    public interface OnGuidedTourListener {
        void onStartClicked();
    }

    private OnGuidedTourListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not listen gets back navigation instead.
        listener = context instanceof OnGuidedTourListener ? (OnGuidedTourListener) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.activity_splash_animation, container, false);
        final HorizontalPager pager = (HorizontalPager) root.findViewById(R.id.horizontal_viewpager);
        final PagerController controller = (PagerController) root.findViewById(R.id.horizontal_pager_controller);

        // The tour shows the pages of the intro carousel: one title and one image each.
        final String[] titles = getResources().getStringArray(R.array.getstarted_titles);
        final TypedArray images = getResources().obtainTypedArray(R.array.getstarted_images);
        for (int i = 0; i < titles.length; i++) {
            pager.addPage(new CoachMarkPage(getActivity(), titles[i], null, images.getResourceId(i, 0), null, null));
        }
        images.recycle();

        controller.setPager(pager);
        controller.setSelectedDotColor(ContextCompat.getColor(inflater.getContext(), R.color.blue_dark));
        controller.setUnSelectedDotColor(ContextCompat.getColor(inflater.getContext(), R.color.blue_translucent));
        pager.setPagerController(controller);
        pager.setCurrentItem(0);

        root.findViewById(R.id.get_started_layout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStartClicked();
                } else if (!isFinishing()) {
                    getActivity().onBackPressed();
                }
            }
        });
        return root;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getAnalyticsName() {
        return "Settings - App Tour";
    }
}
