/*
 * Turns alarm broadcasts into status-bar notifications and clears them later. onReceive reads the
 * "dangionName" extra. The two cancel markers remove a posted notification. Any other text is
 * posted as a notification whose vibration depends on a count stored in a private file, and a
 * follow-up alarm carrying a cancel marker is then scheduled back to this same receiver. Messages
 * containing "経過しました" use notification id 15; all others share id R.string.app_name, so each new
 * one replaces the previous.
 */
package com.zalnelix.teratime;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    /**
     * Marker sent through setCancel and setCancel120; when it arrives, the notification posted
     * under id R.string.app_name is removed.
     */
    String CANCEL = "cancel";
    /**
     * Marker for the id-15 notification that is posted for "経過しました" messages.
     */
    String CANCEL_KEIKA = "cancel_keika";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String dangionName = intent.getStringExtra("dangionName");

        // A broadcast without the extra is ignored.
        if (dangionName == null) {
        } else if (dangionName.equals(CANCEL)) {
            notificationManager.cancel(R.string.app_name);

        } else if (dangionName.equals(CANCEL_KEIKA)) {
            notificationManager.cancel(15);

        } else {
            Notification notification = new Notification(R.drawable.ic_launcher,
                    dangionName, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            Context con = null;
            try {
                // Context of this app's own package, used here only to locate the stored count
                // file.
                con = context.createPackageContext("com.zalnelix.teratime", 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            notification.defaults |= Notification.DEFAULT_SOUND;
            File eternalFile = con.getFileStreamPath(MainActivity.eternalFileName);
            // fileInput returns null when the file cannot be read, which selects the default
            // vibrate-and-lights branch below.
            String strCountNum = fileInput(eternalFile);

            if (strCountNum != null) {
                int countNum = Integer.parseInt(strCountNum);
                // 以下、振動の設定をしている部分
                if (countNum != 6) {
                    // The pattern is an initial 0 ms delay followed by countNum groups of six
                    // timings that alternate on and off. Example: countNum 2 gives a length-13
                    // array [0, 1500,500,1000,500,1000,500, 1500,500,1000,500,1000,500], so the
                    // device vibrates 1500, 1000 and 1000 ms with 500 ms gaps, twice.
                    int vibrationcount_6 = countNum * 6 + 1;
                    long[] vibLong = new long[vibrationcount_6];
                    vibLong[0] = 0L;
                    for (int i = 0; i < countNum; i++) {
                        vibLong[i * 6 + 1] = 1500L;
                        vibLong[i * 6 + 2] = 500L;
                        vibLong[i * 6 + 3] = 1000L;
                        vibLong[i * 6 + 4] = 500L;
                        vibLong[i * 6 + 5] = 1000L;
                        vibLong[i * 6 + 6] = 500L;
                    }
                    notification.vibrate = vibLong;
                } else {
                    // 6の場合のみずっとなりつづける
                    notification.flags |= Notification.FLAG_INSISTENT;
                }
            } else {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            }

            // 通知をクリックしたときの動作
            Intent intentGungho = context.getPackageManager()
                    .getLaunchIntentForPackage("com.mistwalkercorp.guardians");
            // Tapping the notification launches another installed app in a new task.
            intentGungho.setAction(Intent.ACTION_MAIN);
            intentGungho.addCategory(Intent.CATEGORY_LAUNCHER);
            intentGungho.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // contentIntentのFlagにFLAG_UPDATE_CURRENTをセットすることで、pendingIntentを再利用することが可能。
            PendingIntent contentIntent;
            try {
                contentIntent = PendingIntent.getActivity(context, 0,
                        intentGungho, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(context.getApplicationContext(),
                        "爆速テラバト時間割", dangionName, contentIntent);
            } catch (Exception e) {
                // If building the content intent throws, nothing is posted and no cancel alarm is
                // scheduled.
                return;
            }

            if(dangionName.contains("経過しました")){
                notificationManager.notify(15, notification);
                // The cancel alarm fires 59 minutes later (119 for Lv1-19 メタル) and removes this
                // notification.
                setCancel(context, CANCEL_KEIKA);
            }else if(dangionName.contains("Lv1-19") && dangionName.contains("メタル")) {
                // Lv1-19 メタルは120分後に消す
                notificationManager.notify(R.string.app_name, notification);
                setCancel120(context, CANCEL);
            }else{
                notificationManager.notify(R.string.app_name, notification);
                setCancel(context, CANCEL);
            }
        }
    }

    /**
     * Schedules a one-shot RTC_WAKEUP broadcast to this receiver 59 minutes from now, carrying the
     * given marker, so the matching notification is cleared then. The marker is also the intent
     * type, so CANCEL and CANCEL_KEIKA get separate PendingIntents. A repeat call with the same
     * marker replaces that marker's pending alarm instead of adding a second one.
     */
    private void setCancel(Context context, String cancel) {
        // キャンセル用の通知を作るためのタイマーをセット
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 59);
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra("dangionName", cancel);
        intent.setType(cancel);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }
    /**
     * Same as setCancel but 119 minutes ahead. It shares the CANCEL type, so it replaces any
     * pending 59-minute CANCEL alarm, and a later setCancel replaces it in turn.
     */
    private void setCancel120(Context context, String cancel) {
        // キャンセル用の通知を作るためのタイマーをセット
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 119);
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra("dangionName", cancel);
        intent.setType(cancel);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }


    /**
     * 【メソッド概要】 テキストファイルを読み込む
     */
    private String fileInput(File file) {
        // Returns the file's lines joined with no separator, or null if opening or reading throws
        // IOException, for example when the file is missing.
        String rtn = null;
        try {
            StringBuilder sb = new StringBuilder();

            InputStream in = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String lineBuffer;

            while ((lineBuffer = reader.readLine()) != null) {
                sb.append(lineBuffer);
            }
            reader.close();
            rtn = sb.toString();
        } catch (IOException e) {
            Log.d("fileInputException", "IOException ");
        }
        return rtn;
    }


}
