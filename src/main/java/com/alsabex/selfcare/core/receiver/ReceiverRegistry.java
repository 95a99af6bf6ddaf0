package com.alsabex.selfcare.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.alsabex.selfcare.AmApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the registration PIN by SMS: while a sender number is set, incoming SMS from it are read
 * for a four-digit code, which goes to the listener, or is kept as pendingCode while none is set.
 */
public final class ReceiverRegistry {

    /**
     * Told of each code read from the sender's SMS, on the main thread.
     */
    public interface SmsCodeListener {
        void onCodeReceived(String code);
    }

    private static final ReceiverRegistry instance = new ReceiverRegistry();
    private static final Pattern PIN = Pattern.compile("\\b(\\d{4})\\b");

    public final Handler handler = new Handler(Looper.getMainLooper());
    public SmsCodeListener listener;
    public String pendingCode;
    public String lastCode;
    private String phoneNumber;
    private boolean registered;

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                String sender = message.getOriginatingAddress();
                if (TextUtils.isEmpty(phoneNumber) || sender == null || !sender.contains(phoneNumber)) {
                    continue;
                }
                Matcher matcher = PIN.matcher(message.getMessageBody());
                if (matcher.find()) {
                    deliver(matcher.group(1));
                }
            }
        }
    };

    /**
     * Stops receiving; posted by the PIN screen when it stops, so a code arriving soon after is
     * still kept.
     */
    public final Runnable unregisterTask = new Runnable() {
        @Override
        public void run() {
            unregister();
            listener = null;
        }
    };

    public static ReceiverRegistry getInstance() {
        return instance;
    }

    /**
     * Sets the number the PIN comes from and starts receiving SMS.
     */
    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        if (!registered) {
            AmApplication.getAppContext().registerReceiver(smsReceiver,
                    new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
            registered = true;
        }
    }

    public final void setListener(SmsCodeListener listener) {
        handler.removeCallbacks(unregisterTask);
        this.listener = listener;
    }

    public final void clearPending() {
        pendingCode = null;
    }

    /**
     * Stops receiving and forgets the number, the listener and any code.
     */
    public final void reset() {
        handler.removeCallbacks(unregisterTask);
        unregister();
        listener = null;
        phoneNumber = null;
        pendingCode = null;
        lastCode = null;
    }

    private void deliver(String code) {
        if (listener != null) {
            lastCode = code;
            listener.onCodeReceived(code);
        } else {
            pendingCode = code;
        }
    }

    private void unregister() {
        if (registered) {
            AmApplication.getAppContext().unregisterReceiver(smsReceiver);
            registered = false;
        }
    }
}
