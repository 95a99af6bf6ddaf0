/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms:play-services-gcm), which Maven
 * Central does not serve. No push service is reached: registration gives a token made from this
 * install's instance id, and the message type is read from the received intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Push registration and message-type lookup.
 */
public final class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Returns a registration token for the given senders; the same install and senders always get
     * the same token until the instance id is deleted.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        return InstanceID.getInstance(context).getId() + ":" + String.join(",", senderIds);
    }

    /**
     * The "message_type" extra of a received push, or {@link #MESSAGE_TYPE_MESSAGE} when absent.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
