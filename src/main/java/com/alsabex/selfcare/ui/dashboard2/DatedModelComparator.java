/*
 * Sorts ChargeItem objects so the later date comes first, comparing getTime values. A null item, a
 * null date or equal times compare as 0. For example, dates at 8000 ms and 2000 ms give -1, so the
 * 8000 item is placed first.
 */
package com.alsabex.selfcare.ui.dashboard2;

import com.alsabex.api.model.account.ChargeItem;

import java.util.Comparator;
import java.util.Date;

public final class DatedModelComparator implements Comparator{
    public DatedModelComparator(){

    }

    @Override
    public int compare(Object objA, Object objB) {


        // Any argument that is not a ChargeItem, apart from null, throws ClassCastException here.
        ChargeItem modelA = (ChargeItem) objA;
        ChargeItem modelB = (ChargeItem) objB;

        if(modelA!= null && modelB!=null){
            Date dateModelA = modelA.date;
            Date dateModelB = modelB.date;

            if(dateModelA!=null && dateModelB!=null && dateModelA.getTime() != dateModelB.getTime()){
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
