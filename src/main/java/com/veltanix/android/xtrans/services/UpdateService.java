/*
 * Checks the server for a newer app build each time the service is started and, when one exists,
 * shows a notification that opens the download URL. onStart registers on the default EventBus,
 * records the installed version code and sends a signed level-1 GET through ConnectionService.
 * onEvent receives the reply and compares the two versions. The service stops itself after a
 * readable OK reply and unregisters in onDestroy.
 */
package com.veltanix.android.xtrans.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.models.ConnectionServiceEvent;
import com.veltanix.android.xtrans.networks.ConnectionService;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.Debug;

import de.greenrobot.event.EventBus;

public class UpdateService extends Service {
    private static final int NOTIF_ID = 1111;
    private static final int NOTIF_ID2 = 2222;
    private int vcode;
    private Context mContext;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Uri defaultSoundUri;
    private PendingIntent pendingIntent;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // The guard is needed because onStart runs on every start of the service, and EventBus
        // rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        Debug.i("Update service created");
        mContext = getApplicationContext();
        try {
            // If the version code cannot be read, no request is sent and vcode keeps its previous
            // value.
            vcode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            Debug.i("Current app version code is " + String.valueOf(vcode));

            getVersionFromServer();
        } catch (Exception e) {
            Debug.i("Error while getting app version code");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void getVersionFromServer() {
        try {
            Debug.i("Checking updates from server");

            // This reads the regular access-token keys, but level-1 signing uses only the client
            // credentials.
            TiketuxSignedUrl url = new TiketuxSignedUrl(this, "https://api.ticketservice.example/v2/update.json");
            url.addParam("code", "xtrans");

            // Any exception from signing or sending is only logged. The service then keeps running
            // with no reply to wait for.
            ConnectionService.getInstance(this).GET(url.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1));
        } catch (Exception e) {
            Debug.e(e.getMessage());
        }
    }

    /**
     * Receives the replies that ConnectionService posts for this service's request.
     */
    public void onEvent(ConnectionServiceEvent event) {
        // The event's origin is not checked: any ConnectionServiceEvent posted while this service
        // is registered is treated as the update reply.
        if (event.status.equals("OK")) {
            try {
                int vc = event.response.getInt("version");
                Debug.i("Shuttle", "app version code from server is: " + vc);

                // For example, a server version of 42 against an installed 41 shows the
                // notification; a server version of 41 or lower only stops the service.
                if (vc > vcode) {
                    Debug.i("Newer version found");

                    String message = event.response.getString("message");
                    Intent showVersionPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.response.getString("url")));
                    defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // FLAG_ONE_SHOT lets this pending intent fire only once.
                    pendingIntent = PendingIntent.getActivity(this, 0, showVersionPageIntent, PendingIntent.FLAG_ONE_SHOT);

                    notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                    notificationBuilder = new NotificationCompat.Builder(this)
                            .setAutoCancel(true)
                            .setContentTitle("Versi baru tersedia")
                            .setContentText(message)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.drawable.ic_notify_tiketux)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        notificationBuilder.setVibrate(new long[0]);
                    }

                    // Id 0 is used for every notice, so a later update notice replaces an earlier
                    // one that is still shown.
                    notificationManager.notify(0, notificationBuilder.build());
                }

                // Reached for any parsable OK reply, newer version or not. A parse failure skips
                // it and leaves the service running.
                stopSelf();
            } catch (Exception e) {
                Debug.e(e.getMessage());
            }
        } else if (event.status.equals("ERROR")) {
            // An ERROR reply is only logged, and the service is not stopped.
            Debug.e(event.message);
        }
    }
}
