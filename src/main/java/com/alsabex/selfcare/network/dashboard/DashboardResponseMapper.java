/*
 * Turns the array of zipped dashboard responses into a map keyed by lowercase ApiConstants names,
 * pairing element i with the i-th constant.
 */
package com.alsabex.selfcare.network.dashboard;

import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

final class DashboardResponseMapper implements Function {

    final RetrofitDashboardApiManager manager;

    DashboardResponseMapper(RetrofitDashboardApiManager manager) {
        this.manager = manager;
    }

    @Override
    public Object apply(Object obj) throws Exception {

        Object[] responses = (Object[]) obj;

        // Example: Arrays.toString gives "[availableBonusGetApi, dataUsageDetailsGet, …]"; after
        // lowercasing, the regex drops the first and last characters, the brackets, and splitting
        // on ", " yields "availablebonusgetapi", "datausagedetailsget" and so on.
        String[] mArray = Arrays.toString(RetrofitDashboardApiManager.ApiConstants.values()).toLowerCase().
                replaceAll("^.|.$", "").split(", ");
        Map<String, Response> responseMap = new HashMap<>();
        for (int i = 0; i <= responses.length - 1; i++) {
            // put values from zip array to map
            responseMap.put(mArray[i], (Response) responses[i]);
        }

        return responseMap;
    }
}
