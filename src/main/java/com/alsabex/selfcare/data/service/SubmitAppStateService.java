/*
 * Reads location_list.data when the service is created, turns each line into a JSON object, and
 * sends them through the account controller as the logs array of one JSON object. The listener
 * registered first decides the outcome: on a successful result the file is deleted, and on any
 * callback the service stops itself. onDestroy removes the listener again. An empty file, a
 * missing file or a read error stops the service at once without deleting anything.
 */
package com.alsabex.selfcare.data.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that uploads the locally logged list of locations.
 */
public class SubmitAppStateService extends Service {

    public static final String TAG = "SubmitAppStateService";

    /**
     * Added in onCreate and removed in onDestroy on the session service.
     */
    private ScreenView stateListener =
            new ScreenView.ScreenViewAdapter() {
                @Override
                public final void refreshView(final InternalOperationResult result) {
                    if (result.success) {
                        AmApplication.getAppContext().deleteFile("location_list.data");
                    }
                    stopSelf();
                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system may restart the service after killing it; the work happens in
        // onCreate, not here.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(stateListener);
        FileInputStream is = null;
        BufferedReader reader = null;
        try {
            is = AmApplication.getAppContext().openFileInput("location_list.data");
            reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();

            // Create a JSONObject and JSONArray to store the locations
            JSONObject mainObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            // Construct the JSONObject for each line in the file
            while (line != null) {
                JSONObject subObj = new JSONObject();
                // Each line holds comma-separated key=value pairs. For example,
                // timestamp=42,location_service=1,area=x becomes timestamp 42 as a long,
                // location_service 1 as an int and area as a string.
                for (String field : line.split(",")) {
                    String split[] = field.split("=");
                    // Pairs without exactly one '=' are skipped, including pairs whose values
                    // themselves contain '='.
                    if (split.length == 2) {
                        String key = split[0];
                        String val = split[1];
                        // Numeric values for timestamp, location_service and nearby_deals
                        if (key.equals("timestamp")) {
                            // A non-numeric value for these keys is logged, and the key is left
                            // out of the object.
                            try {
                                subObj.put(key, Long.valueOf(val));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else if (key.equals("location_service") || key.equals("nearby_deals")) {
                            try {
                                subObj.put(key, Integer.valueOf(val));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else {
                            subObj.put(key, val);
                        }
                    }
                }
                // Every line adds an object, so a blank line still yields an empty entry.
                jsonArray.put(subObj);
                line = reader.readLine();
            }
            mainObject.put("logs", jsonArray);
            // Nothing is sent for a file with no lines, so the service stops here instead of
            // waiting for the listener.
            if (jsonArray.length() > 0) {
                AmApplication.getInstance().getControllerService().getControllers().getAccountController().trackJson(mainObject);
            } else {
                stopSelf();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // A missing file surfaces here as an IOException, so the service stops without
            // sending.
            stopSelf();
        } finally {
            // Close the file resources
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so it is not called after the service is gone.
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(stateListener);
        super.onDestroy();
    }
}
