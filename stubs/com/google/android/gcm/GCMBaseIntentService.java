// Stand-in for Google's GCM client library class com.google.android.gcm.GCMBaseIntentService
// (not available from any registry here): only the members the app uses. It has no retry.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Hands the intents GCM delivers (through GCMBroadcastReceiver) to the subclass callbacks.
 */
public abstract class GCMBaseIntentService extends IntentService {
    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + TextUtils.join(",", senderIds));
    }

    /** Called with the id GCM registered this device under. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Called when GCM unregistered the device. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** Called with a message pushed through GCM. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Called with an error GCM would not retry. */
    protected abstract void onError(Context context, String errorId);

    /** Called with an error GCM would retry; true asks for the retry (which this stand-in does not do). */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String regId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (regId != null) {
                onRegistered(context, regId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
                onRecoverableError(context, error);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
            // Every received message goes to onMessage here; the GCM library passes
            // deleted-messages notices to onDeletedMessages instead.
            onMessage(context, intent);
        }
    }
}
