/*
 * Shows a secondary screen whose buttons share a text, open the store, help and contact pages, set
 * one-off reminders 15, 30 or 45 minutes ahead, clear saved files and alarms, and open the
 * imported ad controller. Each reminder reaches AlarmBroadcastReceiver through a PendingIntent
 * told apart by its type string, and cancelling rebuilds the same type string so AlarmManager
 * matches it. On a right swipe the screen closes. On a tap it reads the next level's saved file
 * for id, runs it through DisplayData and shows the resulting times in a toast near the finger.
 * The id extra read in onCreate feeds both the tap lookup and the type strings built by
 * removeNotification.
 */
package com.zalnelix.teratime;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;

public class SubActivity extends Activity {

	/**
	 * Set to this in onCreate; the listeners use it as the Context for file and alarm calls, so it
	 * is null until onCreate runs.
	 */
	SubActivity				instance		= null;
	GameFeatAppController	gfAppController	= null;
	CheckBox				checkBox1		= null;
	/**
	 * Holds the last toast shown by a tap so the next tap can cancel it before showing its own.
	 */
	Toast					staToast		= null;
	/**
	 * Level index from the launching intent's "id" extra, 0 when absent; tap lookups only run for
	 * 1 to 7, and removeNotification puts it into its type strings.
	 */
	int						id				= 0;
	/**
	 * Horizontal distance in pixels that separates a swipe from a tap: with lastTouchX 100, an up
	 * at 350 gives a gap of 250 and closes the screen, while an up at 250 counts as a tap.
	 */
	int						diff			= 200;
	private float			lastTouchX;
	private float			currentX;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sub);
		instance = this;

		id = getIntent().getIntExtra("id", 0);

		// ツイートボタン
		final Button button1 = (Button) findViewById(R.id.subbutton1);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {

				final Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT,
						"「爆速テラバト時間割」 https://play.google.com/store/apps/details?id=com.zalnelix.teratime  iPhone版も作成中  https://itunes.apple.com/us/app/id874819357?ls=1&mt=8");
				// Without an app that handles ACTION_SEND, startActivity throws, and the catch
				// shows a short toast instead of crashing.
				try {
					SubActivity.this.startActivity(intent);
				} catch (final Exception e) {
					Toast.makeText(SubActivity.this, "対象のアプリがありません", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// レーティングボタン
		final Button button2 = (Button) findViewById(R.id.subbutton2);
		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				final Uri uri = Uri.parse("market://details?id=com.zalnelix.teratime");
				final Intent i = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK plus RESET_TASK_IF_NEEDED starts the store page in a separate task
				// rather than on this screen's back stack.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				SubActivity.this.startActivity(i);
			}
		});

		// ヘルプボタン
		final Button button3 = (Button) findViewById(R.id.subbutton3);
		button3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Uri uri = Uri.parse("http://help.example/");
				final Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				SubActivity.this.startActivity(i);
			}
		});

		// お問い合わせボタン
		final Button button6 = (Button) findViewById(R.id.subbutton6);
		button6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Uri uri = Uri.parse("http://203.0.113.10/tr/index.html");
				final Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				SubActivity.this.startActivity(i);
			}
		});

		// 15分後ボタン(Alarm check)
		final Button button7 = (Button) findViewById(R.id.subbutton7);
		button7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				makeAlarm(15);
			}
		});

		// 30分後ボタン(Alarm check)
		final Button button8 = (Button) findViewById(R.id.subbutton8);
		button8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				makeAlarm(30);
			}
		});

		// 45分後ボタン(Alarm check)
		final Button button9 = (Button) findViewById(R.id.subbutton9);
		button9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				makeAlarm(45);
			}
		});

		// 閉じるテキストボタン
		final TextView textView2 = (TextView) findViewById(R.id.subtextView2);
		textView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		// アラーム全停止
		final Button button4 = (Button) findViewById(R.id.subbutton4);
		button4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Deletes every private file except MainActivity.idFileName and
				// MainActivity.ichiranName, so the stored id survives while all other saved files
				// are dropped.
				final String[] files = instance.fileList();
				for (final String file : files) {
					// checkfile
					if (!file.equals(MainActivity.idFileName)
							&& !file.equals(MainActivity.ichiranName)) {
						instance.deleteFile(file);
					}
				}

				// Cancels alarms for indexes 0 to DANGION_MAX-1, built with the same type format
				// that removeNotification uses, then the 15/30/45-minute alarms of makeAlarm.
				for (int i = 0; i < Common.DANGION_MAX; i++) {
					removeNotification(i);
				}
				// mm takes the values 15, 30 and 45. The type "15m" etc. and request code 0 match
				// what makeAlarm registers, so cancel finds the same PendingIntent.
				for (int mm = 15; mm <= 45; mm += 15) {
					final Intent intent = new Intent(instance, AlarmBroadcastReceiver.class);
					intent.setType(mm + "m");
					((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(instance, 0, intent, 0));
				}
				Toast.makeText(SubActivity.this, "再読み込み完了しました", Toast.LENGTH_LONG).show();
			}
		});

		// gf
		if (gfAppController == null) {
			// Any Throwable from creating or activating the controller is swallowed, so the screen
			// still opens.
			try {
				gfAppController = new GameFeatAppController();
				gfAppController.activateGF(this, false, false, false);
			} catch (final Throwable e) {
			}
		}

		final Button button5 = (Button) findViewById(R.id.subbutton5);
		button5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				gfAppController.show(SubActivity.this);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Schedules a one-shot alarm mm minutes from now that wakes AlarmBroadcastReceiver with a
	 * label. Calling it again with the same mm replaces the earlier alarm, because
	 * AlarmManager.set replaces an alarm whose PendingIntent is equal.
	 */
	private void makeAlarm(final int mm) {
		// カレンダーを起こし現在時刻をセットする
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 現在時刻に指定した分数、足しているだけ。
		calendar.add(Calendar.MINUTE, mm);

		// AlermBroadcastReceiverを起動するためのIntentを取得する
		final Intent intent = new Intent(instance, AlarmBroadcastReceiver.class);
		intent.putExtra("dangionName", mm + "分経過しました");
		// タイプ設定しとかないとExtraが1個前の上にぶれる
		intent.setType(mm + "m");

		// ブロードキャストを発行する
		final PendingIntent sender = PendingIntent.getBroadcast(instance, 0,
				intent, 0);

		// アラームマネージャに送信
		final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device, so a click at 10:00 with mm 30
		// fires at 10:30 even while asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), sender);

		Toast.makeText(instance, mm + "分後に通知実行します", Toast.LENGTH_LONG).show();
	}

	/*
	 * スワイプ時処理
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		Log.d("onTouch", "touch start");
		String fileName = null;
		String finalData = null;
		DisplayData dd = null;
		String tommorowTime = null;
		// Only DOWN, UP and CANCEL are handled and moves are ignored; every event returns true so
		// the activity keeps receiving the gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A gap of exactly diff is neither a swipe nor a tap, so nothing happens, and a
			// leftward swipe beyond diff is ignored too.
			currentX = event.getX();
			// 右にスワイプ(戻す)
			if (currentX - lastTouchX > diff) {
				finish();
			}
			// 横移動が小さい(タップ)とき
			if (currentX - lastTouchX < diff
					&& lastTouchX - currentX < diff) {
				// The toast is placed 200 pixels above the touch y.
				final float currentY = event.getY() - 200;

				// 1つ上のファイルをロード
				if (id > 0 && id < 8) {
					// File読み込み

					fileName = Common.getTodayFileName(id + 1);
					// Reads level id+1's file for today: id 3 reads level 4, so the highest level
					// read is 8. A missing file gives null and leads to getTommorow's hint toast.
					finalData = fileInput(fileName);

					if (finalData != null) {
						dd = analyzeData(finalData, id + 1);
						// discardDatas
						while (dd.getNowCount() != 0) {
							// Advances dd until getNowCount reports 0 before any times are
							// collected.
							dd.countUp();
						}

						// datas
						final StringBuilder sb = new StringBuilder();
						// Appends DANGION_MAX times, each cast to int and followed by a comma,
						// advancing dd after each one; tommorowToastON strips the final comma.
						for (int i = 0; i < Common.DANGION_MAX; i++) {
							sb.append((int) dd.getTime())
									.append(",");
							dd.countUp();
						}
						tommorowTime = sb.toString();
						tommorowToastON(tommorowTime, currentY);
					} else {
						getTommorow(currentY);
					}
				}
			}
			break;
		}
		return true;
	}

	private void tommorowToastON(final String tommorowTime, final float currentY) {
		// Cancelling the previous toast first keeps rapid taps from queueing toasts one behind
		// another.
		tommorowToastOFF();
		staToast = Toast.makeText(this,
				"明日は" + tommorowTime.substring(0, tommorowTime.length() - 1) + "時に開催かも",
				Toast.LENGTH_SHORT);

		// The x position comes from the up event that onTouchEvent stored in currentX.
		staToast.setGravity(Gravity.LEFT | Gravity.TOP, (int) currentX, (int) currentY);
		staToast.show();
	}

	private void tommorowToastOFF() {
		if (staToast != null) {
			staToast.cancel();
		}
	}

	private void getTommorow(final float currentY) {
		tommorowToastOFF();
		staToast = Toast.makeText(this,
				"1つ上のLvを読み込むと、明日予想を表示できます", Toast.LENGTH_SHORT);
		staToast.setGravity(Gravity.LEFT | Gravity.TOP, (int) currentX, (int) currentY);
		staToast.show();
	}

	/**
	 * 通知削除(通知アクション時動作処理)
	 * 識別子&Intentが通知受け側と同一である必要がある。
	 * @param nowCount
	 */
	protected void removeNotification(final int nowCount) {
		// アラームを取得
		final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 解除したい通知のIDを指定（setとおなじIDを指定）
		final Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
		// The type "<nowCount>_<id>" with request code 0 must equal the one used when the alarm
		// was set, because cancel matches by Intent filter equality, which ignores extras; index 2
		// on level 5 gives "2_5".
		intent.setType(nowCount + "_" + id);

		final PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				0, intent, 0);
		// アラームをキャンセル
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * ファイル読み込み
	 * @param fileName
	 * @return
	 */
	private String fileInput(final String fileName) {
		String rtn = null;
		try {
			final StringBuilder sb = new StringBuilder();
			// A missing file raises FileNotFoundException, an IOException, so the method returns
			// null. Lines are joined without separators: a file holding "a" and "b" on two lines
			// yields "ab".
			final InputStream in = openFileInput(fileName);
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

	/**
	 * データ加工rtn
	 * @param finalData
	 * @return
	 */
	private DisplayData analyzeData(final String finalData, final int id) {
		// Returns the object that sort() yields, which onTouchEvent then steps through with
		// countUp.
		return new DisplayData(finalData, id).sort();
	}

}
