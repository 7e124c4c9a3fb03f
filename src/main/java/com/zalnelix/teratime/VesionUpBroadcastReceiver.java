/*
 * Re-applies stored alarms after this app is updated or the device clock or time zone changes.
 * onReceive drops other actions and updates of other packages, then reads the saved id from the id
 * file. For each alarm index below DANGION_MAX whose saved file exists, it hands the stored time
 * and text to Common.retryAlarmBroadcast. A private fileInput reads those files as UTF-8 with line
 * breaks dropped.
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

public class VesionUpBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// 対象アクション以外は無視
		if (!(intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) ||
				intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED) ||
		intent.getAction().equals(Intent.ACTION_TIME_CHANGED))) {
			return;
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
			// 自アプリの更新時のみ
			if (!intent.getDataString().equals("package:com.zalnelix.teratime")) {
				return;
			}
		}

		// アラーム再設定
		final File file = context
				.getFileStreamPath(MainActivity.idFileName);
		// Without the id file no alarm files are looked up at all.
		if (file.exists()) {
			final int id = Integer.parseInt(fileInput(MainActivity.idFileName, context));
			for (int alm_count = 0; alm_count < Common.DANGION_MAX; alm_count++) {
				final String todayAlmFileName = Common.getTodayAlmFileName(alm_count, id);
				final File todayAlmFile = context
						.getFileStreamPath(todayAlmFileName);
				if (todayAlmFile.exists()) {
					final String lastTimeText = fileInput(todayAlmFileName, context);
					// Saved text has the form "<millis>:<label>": "5000:abc" gives time 5000 and
					// label "abc", and any text after a second colon is not passed on.
					final String[] lastTimeSplit = lastTimeText.split(":");
					final long timeInMillis = Long.parseLong(lastTimeSplit[0]);
					Common.retryAlarmBroadcast(context, alm_count, timeInMillis,
							lastTimeSplit[1], id);
				}
			}
		}
	}

	/**
	 * ファイル読み込み
	 * 
	 * @param fileName
	 * @return
	 */
	private String fileInput(final String fileName, final Context context) {
		String rtn = null;
		try {
			final StringBuilder sb = new StringBuilder();
			final InputStream in = context.openFileInput(fileName);
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(in, "UTF-8"));

			String lineBuffer;
			while ((lineBuffer = reader.readLine()) != null) {
				sb.append(lineBuffer);
			}
			reader.close();
			rtn = sb.toString();
		} catch (final IOException e) {
			Log.d("fileInputException", "IOException " + fileName);
		}
		return rtn;
	}
}
