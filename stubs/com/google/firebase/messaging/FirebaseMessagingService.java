package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for Firebase Cloud Messaging's service: the hooks a push service overrides. */
public class FirebaseMessagingService extends Service {

	/** Called with a new registration token. */
	public void onNewToken(String token) {
	}

	/** Called for each push message received. */
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
