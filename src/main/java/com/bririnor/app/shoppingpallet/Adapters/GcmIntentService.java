/*
 * Handles push-message intents on IntentService's background worker thread. When the intent has
 * extras and its action is the C2DM RECEIVE action, it reads category_id, product_id, message and
 * image_url. These four values go, in that order, to a new sendNotification task started with
 * execute. It then releases the wakeful hold that GcmBroadcastReceiver keeps for this intent.
 */
package com.bririnor.app.shoppingpallet.Adapters;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

	NotificationCompat.Builder mBuilder;
	NotificationManager mNotificationManager;
	public static final String TAG = "GCM Demo";
	private String sMsg = "";
	public static int notify_no = 0;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {

			Log.e("Handle Event", "Handle Event");

			Bundle extras = intent.getExtras();

			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

			gcm.getMessageType(intent);

			if (!extras.isEmpty()) {

				String action = intent.getAction();

				if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {

					Log.e("C2DM", "received message");

					String category_id = extras.getString("category_id");
					String product_id = extras.getString("product_id");
					String message = extras.getString("message");
					String image_url = extras.getString("image_url");

					Log.e("userImage Url :", String.valueOf(image_url));

					new sendNotification(getApplicationContext()).execute(category_id, product_id, message, image_url);

				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs for every intent, with or without extras and after any failure, so the
			// receiver's wake lock is always released.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
