/*
 * Receives Firebase data messages, serializes their key-value payload to JSON and forwards it as a
 * broadcast to NURemoteMessageBroadcastReceiver.
 */
package com.jalrinia.android.tracker.firebase;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrinia.android.tracker.core.NURemoteMessageBroadcastReceiver;
import com.jalrinia.android.util.GsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NUFirebaseMessagingService extends FirebaseMessagingService {
    private static Logger logger = LoggerFactory.getLogger(NUFirebaseMessagingService.class);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Only the data map is forwarded; any notification part of the message is not read
            // here.
            String json = GsonUtils.serializeJSONObject(remoteMessage.getData());
            logger.info("Received FirebaseMessage: " + json);
            // The intent names the receiver class, so the broadcast goes to that receiver; the
            // JSON travels in the data_message_key extra under the action_new_rm_msg action.
            Intent intent = new Intent(this, NURemoteMessageBroadcastReceiver.class);
            intent.setAction("action_new_rm_msg");
            intent.putExtra("data_message_key", json);
            this.sendBroadcast(intent);
        } catch (Exception e) {
            // Any failure is only logged, so that message is dropped and never reaches the
            // receiver.
            logger.error(e.getMessage(), e);
        }
    }
}
