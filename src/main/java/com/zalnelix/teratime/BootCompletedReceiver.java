/*
 * Re-registers today's alarms after the device boots. It reads the stored user id, then for each
 * of the Common.DANGION_MAX slots looks for today's alarm file named by
 * Common.getTodayAlmFileName. Each file's time and name go to Common.retryAlarmBroadcast, which
 * skips times already past. Any exception ends the whole pass silently.
 */
package com.zalnelix.teratime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BootCompletedReceiver extends BroadcastReceiver {
    public BootCompletedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            File idFile = context.getFileStreamPath(MainActivity.idFileName);
            if(idFile.exists()) {
                int id = Integer.parseInt(fileInput(MainActivity.idFileName, context));

                for (int alm_count = 0; alm_count < Common.DANGION_MAX; alm_count++) {
                    String todayAlmFileName = Common.getTodayAlmFileName(alm_count, id);
                    File todayAlmFile = context.getFileStreamPath(todayAlmFileName);

                    if(todayAlmFile.exists()){
                        // Each alarm file holds "<epoch millis>:<name>"; only the text between the
                        // first and second colon is used as the name.
                        String[] lastTimeSplit = fileInput(todayAlmFileName, context).split(":");
                        long timeInMillis = Long.parseLong(lastTimeSplit[0]);
                        Common.retryAlarmBroadcast(context, alm_count, timeInMillis, lastTimeSplit[1], id);
                    }
                }
            }
        }catch(Exception e){}

    }

    /**
     * Reads the file in the same way as the alarm receiver: lines joined without separators, or
     * null on IOException.
     */
    private String fileInput(String fileName, Context context) {
        String rtn = null;
        try {
            StringBuilder sb = new StringBuilder();

            InputStream in = context.openFileInput(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String lineBuffer;

            while ((lineBuffer = reader.readLine()) != null) {
                sb.append(lineBuffer);
            }
            reader.close();
            rtn = sb.toString();
        } catch (IOException e) {
            Log.d("fileInputException", "IOException " + fileName);
        }
        return rtn;
    }

}
