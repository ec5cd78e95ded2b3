/*
 * Receives Firebase Cloud Messaging callbacks for new registration tokens and for incoming
 * messages. A non-empty token is paired with the application id of the default FirebaseApp and
 * registered with the backend on a ThreadPool worker, which keeps the network call off the
 * callback thread. An incoming message is written to the log in full only in debug mode. Its
 * "data" entry is then passed to FCMHelper.receiveMessage, but a message whose data map is empty
 * stops before that. Exceptions thrown while handling a token are logged, not rethrown.
 */
package com.ralsadex.mibc.library.push.fcmwrapper;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralsadex.base.thread.ThreadPool;
import com.ralsadex.mibc.library.TclPusher;
import com.ralsadex.mibc.library.net.NetworkManager;
import com.ralsadex.mibc.library.push.FCMHelper;
import com.ralsadex.mibc.library.stat.FcmRegisterEntity;
import com.ralsadex.mibc.library.utils.PLog;

public class FirebaseMessagingServiceWrapper extends FirebaseMessagingService {

    private static final String logTag = FirebaseMessagingServiceWrapper.class.getName();

    public FirebaseMessagingServiceWrapper() {
    }

    @Override
    public void onNewToken(String token) {
        try {
            if (TextUtils.isEmpty(token)) {
                PLog.d(logTag, "onNewToken  is null");
                return;
            }
            PLog.info(logTag, "onNewToken  = %s", token);

            // FirebaseApp.getInstance throws when the default app has not been initialized; the
            // catch below turns that into a log entry, and the token is not registered.
            final FirebaseOptions options = FirebaseApp.getInstance().getOptions();
            PLog.info(logTag, "FirebaseInstanceId getGcmSenderId: %s  ,  options getApplicationId = %s", options.getGcmSenderId(), options.getApplicationId());
            registerToken(token, options.getApplicationId());
        } catch (Exception e) {
            PLog.logException(e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        PLog.info(logTag, "FCM onMessageReceived");
        if (message == null) {
            PLog.e(logTag, "FCM onMessageReceived is null");
            return;
        }

        if(TclPusher.debugMode) {
            String messageRaw = "to:" + message.getTo() + "\n"
                    + "from:" + message.getFrom() + "\n"
                    + "messageId:" + message.getMessageId() + "\n"
                    + "messageType:" + message.getMessageType() + "\n"
                    + "sendTime:" + message.getSentTime() + "\n"
                    + "ttl:" + message.getTtl() + "\n"
                    + "collapseKey:" + message.getCollapseKey() + "\n"
                    + "data:" + message.getData() + "\n";

            PLog.info(logTag, "receive message:   %s ", messageRaw);
        }

        // Only the "data" entry of the payload is forwarded, so a map that holds other keys but no
        // "data" key passes null to receiveMessage.
        if (message.getData().size() <= 0) {
            PLog.e(logTag, "FCM Message data payload data is empty");
            return;
        }

        FCMHelper.receiveMessage(getApplicationContext(), message.getData().get("data"));

    }


    private void registerToken(final String token, final String appId) {
        PLog.info(logTag, "refresh  token : %s ", token);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The context is read from the library's static state, not from this service; if
                // it has not been set yet, the token is dropped and nothing here tries again.
                Context context = TclPusher.getContext();
                if (context == null) {
                    return;
                }

                // The entity combines the token and application id with fields that
                // fillFromContext reads from the context, and registerFcm sends it from this
                // worker thread.
                FcmRegisterEntity registerEntity = new FcmRegisterEntity.Builder()
                        .setToken(token)
                        .setAppId(appId)
                        .fillFromContext(context)
                        .build();

                NetworkManager.getInstance().registerFcm(context, registerEntity);
            }
        });
    }
}
