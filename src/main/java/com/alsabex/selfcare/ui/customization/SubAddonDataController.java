/*
 * Feeds SubPlusAddonListFragment from two add-on models. mAddonModel supplies the list, title,
 * section id and footer, and is also returned as the default add-on, while mSubAddonModel is
 * returned as the selected one. The option descriptions and footer are prepared once in the
 * constructor. That happens only when the plan observer returns a non-empty sub-addon id for the
 * name from ServerSettings and the parent model is present. Otherwise getPlanIds and getFooterHtml
 * return null.
 */
package com.alsabex.selfcare.ui.customization;

import android.text.TextUtils;

import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.ui.fragment.SubPlusAddonListFragment;

import java.util.ArrayList;
import java.util.List;

public class SubAddonDataController implements SubPlusAddonListFragment.DataController {
    private GeneralAddonModel mAddonModel;
    private GeneralAddonModel mSubAddonModel;
    private CustomizedPlanObserver mPlanObserver;
    private Runnable mUpdateListener;
    private List<String> mSubAddonSubTitleList;
    private String mFooterText;

    public SubAddonDataController(GeneralAddonModel subAddonModel, GeneralAddonModel addonModel,
                                  CustomizedPlanObserver planObserver,
                                  Runnable updateListener) {
        mSubAddonModel = subAddonModel;
        mAddonModel = addonModel;
        mPlanObserver = planObserver;
        mUpdateListener = updateListener;
        // isEmpty is called directly on the result, so the observer must return a non-null string
        // here.
        String checkAddonId = mPlanObserver.getSubAddonId(ServerSettings.getInstance().getWhatsappName());
        boolean skipPopulation = checkAddonId.isEmpty();
        if (!skipPopulation && mAddonModel != null) {
            if (mAddonModel.mSubAddonList != null) {
                // Collects each sub-addon's option description in list order. getPlanIds returns
                // these descriptions.
                mSubAddonSubTitleList = new ArrayList<>();
                for (GeneralAddonModel subAddon : mAddonModel.mSubAddonList) {
                    mSubAddonSubTitleList.add(subAddon.mOptionDescription);
                }
            }
            String footerText = mAddonModel.mFooter;
            // A null or empty footer leaves mFooterText null.
            if (!TextUtils.isEmpty(footerText)) {
                mFooterText = footerText;
            }
        }
    }

    @Override
    public List<GeneralAddonModel> getAddons() {
        // This getter, along with getScreenName, getSectionId and getDefaultAddon, needs a
        // non-null parent model. The constructor alone accepts a null one.
        return mAddonModel.mSubAddonList;
    }

    @Override
    public CustomizedPlanObserver getCustomizer() {
        return mPlanObserver;
    }

    @Override
    public String getScreenName() {
        return mAddonModel.mTitle;
    }

    @Override
    public Runnable getBackAction() {
        // Gives back the update runnable passed to the constructor, unchanged.
        return mUpdateListener;
    }

    @Override
    public String getFooterHtml() {
        return mFooterText;
    }

    @Override
    public List<String> getPlanIds() {
        return mSubAddonSubTitleList;
    }

    @Override
    public String getSectionId() {
        return mAddonModel.mId;
    }

    @Override
    public GeneralAddonModel getSelectedAddon() {
        return mSubAddonModel;
    }

    @Override
    public GeneralAddonModel getDefaultAddon() {
        return mAddonModel;
    }
}
