/*
 * Orders boost add-ons by mDate with the largest millisecond time first, using separate
 * greater-than and less-than checks on getTime. A null object or a null date on either side ends
 * at the final return 0. An argument that is not a BoostAddonModel throws ClassCastException at
 * the cast.
 */
package com.alsabex.selfcare.ui.dashboard2;

import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.ExtraAddonModel;

import java.util.Comparator;
import java.util.Date;

/**
 * Newest date first, like AddonDateComparator; equal times return 0, as the sort's contract asks.
 */
public final class AddonDateStrictComparator implements Comparator{
    public AddonDateStrictComparator(){

    }

    @Override
    public int compare(Object objA, Object objB) {


        ExtraAddonModel modelA = (BoostAddonModel) objA;
        ExtraAddonModel modelB = (BoostAddonModel) objB;

        if(modelA!= null && modelB!=null){
            Date dateModelA = modelA.mDate;
            Date dateModelB = modelB.mDate;

            if(dateModelA!=null && dateModelB!=null){
                // For example, 5000 against 3000 gives -1 and 3000 against 5000 gives 1; 4000
                // against 4000 falls through to 0.
                if(dateModelA.getTime() > dateModelB.getTime()){
                    return -1;
                }else if(dateModelA.getTime() < dateModelB.getTime()){
                    return 1;
                }
            }
        }
        return 0;

    }
}
