package com.alsabex.selfcare.ui.dashboard2;

import com.alsabex.api.model.account.BoostAddonModel;

import java.util.Comparator;

/**
 * Orders by mOrderId ascending and then by mValue ascending. Equal values return 0, so
 * compare(a, a) is 0.
 */
public final class BoostAddonOrderComparator implements Comparator{
    public BoostAddonOrderComparator(){

    }

    @Override
    public int compare(Object objA, Object objB) {

        BoostAddonModel addonA = (BoostAddonModel)objA;
        BoostAddonModel addonB = (BoostAddonModel)objB;

        if(addonA.mOrderId == addonB.mOrderId){
            //sort with lowest value first.
            if(addonA.mValue < addonB.mValue){
                return -1;
            }
            else if(addonA.mValue > addonB.mValue){
                return 1;
            }
            return 0;
        }
        else if(addonA.mOrderId < addonB.mOrderId){
            return -1;
        }
        return 1;
    }
}
