package com.bririnor.app.shoppingpallet.Adapters;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bririnor.app.shoppingpallet.Activity.ProductDisplayActivity;
import com.bririnor.app.shoppingpallet.Activity.SearchActivity;
import com.bririnor.app.shoppingpallet.R;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

public class sendNotification extends AsyncTask<String, Void, Bitmap> {

    private Context context;
    private String category_id, product_id, message;

    public sendNotification(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        category_id = params[0];
        product_id = params[1];
        message = params[2];
        try {
            if (params[3] == null || params[3].length() == 0) return null;
            HttpURLConnection connection = (HttpURLConnection) new URL(params[3]).openConnection();
            connection.setDoInput(true);
            connection.connect();
            return BitmapFactory.decodeStream(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        Intent intent;
        if (product_id != null && product_id.length() > 0) {
            intent = new Intent(context, ProductDisplayActivity.class);
            intent.setAction("{\"product_id\":" + JSONObject.quote(product_id) + ",\"name\":\"\"}");
        } else {
            intent = new Intent(context, SearchActivity.class);
            intent.setAction("{\"category_id\":" + JSONObject.quote(category_id) + "}");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = GcmIntentService.notify_no++;
        PendingIntent pi = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = context.getString(R.string.app_name);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("offers", title, NotificationManager.IMPORTANCE_DEFAULT));
            Notification.Builder b = new Notification.Builder(context, "offers").setContentTitle(title)
                    .setContentText(message).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setContentIntent(pi);
            if (bitmap != null) b.setLargeIcon(bitmap);
            nm.notify(id, b.build());
        } else {
            NotificationCompat.Builder b = new NotificationCompat.Builder(context).setContentTitle(title)
                    .setContentText(message).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setContentIntent(pi);
            if (bitmap != null) b.setLargeIcon(bitmap);
            nm.notify(id, b.build());
        }
    }
}
