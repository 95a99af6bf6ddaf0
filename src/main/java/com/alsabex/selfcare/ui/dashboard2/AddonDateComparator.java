/*
 * Sorts add-on models so that the one with the later mDate comes first, using the millisecond
 * values from getTime. If either object or either date is null, or the two times match, the pair
 * compares as 0.
 */
package com.alsabex.selfcare.ui.dashboard2;

import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.ExtraAddonModel;

import java.util.Comparator;
import java.util.Date;

public final class AddonDateComparator implements Comparator{
    public AddonDateComparator(){

    }

    @Override
    public int compare(Object objA, Object objB) {


        // Each argument must be a BoostAddonModel or null; any other type throws
        // ClassCastException at this cast.
        ExtraAddonModel modelA = (BoostAddonModel) objA;
        ExtraAddonModel modelB = (BoostAddonModel) objB;

        if(modelA!= null && modelB!=null){
            Date dateModelA = modelA.mDate;
            Date dateModelB = modelB.mDate;

            if(dateModelA!=null && dateModelB!=null && dateModelA.getTime() != dateModelB.getTime()){
                // For example, times 5000 and 3000 give -1, so the 5000 model is placed first.
                if(dateModelA.getTime() > dateModelB.getTime()){
                    return -1;
                }else{
                    return 1;
                }
            }
        }
        return 0;

    }
}
