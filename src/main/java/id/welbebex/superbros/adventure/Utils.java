/*
 * Collects static helpers for the Android side: scheduling a local notification with AlarmManager,
 * reading a string resource, and showing a one-button dialog. setNotification packs the app name
 * and a text into an intent for AlarmReceiver, and when the alarm fires the receiver turns those
 * extras into a notification that opens AndroidLauncher.
 */
package id.welbebex.superbros.adventure;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

public class Utils {
    /**
     * Moves cal forward by min minutes in place, so the caller's Calendar is changed; the alarm
     * fires at that wall-clock time and wakes the device. The id is the PendingIntent request
     * code, so a second call with the same id replaces the earlier alarm and, through
     * FLAG_UPDATE_CURRENT, its extras, while different ids schedule separate alarms.
     */
    public static void setNotification(Context con, Calendar cal, int id,String txt, int min){
        cal.add(Calendar.MINUTE, min);
        Intent alarmIntent = new Intent(con, AlarmReceiver.class);
        alarmIntent.putExtra("title", getStr(con, R.string.app_name));
        alarmIntent.putExtra("text", txt);

        // Any exception while scheduling is caught and only logged, so a failure leaves no alarm
        // and gives the caller no signal.
        try {
            AlarmManager alarmManager = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);

            if (alarmManager != null)
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                        PendingIntent.getBroadcast(con, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            Log.v("RECEIVER", "set alarm notification");
        } catch (Exception e) {
            Log.v("RECEIVER", "set alarm notification failed");
        }
    }

    public static String getStr(Context con, int idStr){
        return con.getResources().getString(idStr);
    }

    /**
     * The listener must not be null; it gets skip(true) when the dialog is shown and skip(false)
     * when the dialog closes by its button or by being cancelled, for example with the back key.
     */
    public static void dialogMessage(Context con, String title, String body, String btn, final Listener listener){

        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setTitle(title)
                .setMessage(body)
                .setPositiveButton(btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.skip(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.skip(false);
                    }
                })
                .show();
        // AlertDialog.show does not block, so this call runs while the dialog is still open,
        // before either skip(false).
        listener.skip(true);
    }

    /**
     * Must be registered as a receiver for the alarm's explicit intent to reach it; an intent
     * without extras produces no notification.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // fetch extra strings from the intent
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String title = extras.getString("title");
                String text = extras.getString("text");

                // create the intent that points to the launcher activity
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        new Intent(context, AndroidLauncher.class), 0);

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // compose the notification
                Notification notification;
                // Notification.Builder.build exists only from API level 16, so older devices use
                // getNotification instead; both branches set the same fields.
                if (Build.VERSION.SDK_INT < 16) {
                    notification = new Notification.Builder(context)
                            .setContentIntent(pendingIntent)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLights(0xffffff00, 500, 500)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setAutoCancel(true)
                            .getNotification();
                } else {
                    notification = new Notification.Builder(context)
                            .setContentIntent(pendingIntent)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLights(0xffffff00, 500, 500)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setAutoCancel(true)
                            .build();
                }

                // automatically cancel the notification when the user clicks it
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // show the notification with a fixed id
                if (notificationManager != null)
                    notificationManager.notify(0, notification);
            }
        }
    }

    /**
     * Receives true when a dialog opens and false when it is dismissed.
     */
    public interface Listener{
        void skip(boolean skip);
    }
}
