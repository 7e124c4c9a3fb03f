/*
 * Shared helpers for alarm scheduling and for per-day file names. retryAlarmBroadcast schedules a
 * wake-up broadcast to AlarmBroadcastReceiver carrying a name. The name helpers build file names
 * from the current date in Tokyo time, a user id and a slot number.
 */
package com.zalnelix.teratime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Common {
    /**
     * Number of alarm slots walked on boot.
     */
    public static int DANGION_MAX = 5;
    public static String KIDOU_COUNT_TXT = "kidou_count.txt";

    public static void retryAlarmBroadcast(Context context, int nowCount, long timeInMillis, String dangionName, int id) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra("dangionName", dangionName);
        // The type "<slot>_<id>" gives each slot its own PendingIntent. Setting the same slot
        // again replaces that slot's alarm and its name rather than adding a second one.
        intent.setType(nowCount + "_" + id);

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 現在の時間より未来の時間であれば設定される
        if (timeInMillis > System.currentTimeMillis()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
        }
    }

    public static String getTodayAlmFileName(int alm_count, int id) {
        // Example: id 3 and slot 2 give "<yyyyMMdd>_3.txt_alm2".
        return getTodayFileName(id) + "_alm" + alm_count;
    }

    public static String getTodayFileName(int id) {
        Date date = new Date();
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // The date is taken in Asia/Tokyo whatever the device's zone, so the day's file names
        // change at Tokyo midnight.
        TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
        sdf.setTimeZone(tz);
        return sdf.format(date) + "_" + id + ".txt";
    }
}
