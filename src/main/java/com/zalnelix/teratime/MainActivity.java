/*
 * Shows the next timetable entry for a chosen level bracket and schedules alarm notifications for
 * its entries. onResume starts a RepaintHandler that calls repaints about once a second. Each
 * repaint walks a fixed sequence: first-run notice, level choice, server address, today's data
 * file for the level, then parsing into a DisplayData and updating the views. AsyncHttpRequest
 * results come back through setDataStr and setReGetDataStr, which share the fields dataStr and
 * nowReqLv with repaints. Settings and downloaded data live as small files in app-private storage.
 */
package com.zalnelix.teratime;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements HttpRequestInterface so that AsyncHttpRequest can hand downloaded text back through
 * setDataStr and setReGetDataStr.
 */
public class MainActivity extends Activity implements HttpRequestInterface{

	/**
	 * X positions from ACTION_DOWN and ACTION_UP; onTouchEvent compares their difference with diff
	 * to tell a swipe from a tap.
	 */
	private float lastTouchX;
	private float currentX;
	/**
	 * Response text from setDataStr; repaints sets it to null before a request and polls until it
	 * becomes non-null.
	 */
	private String dataStr = null;
	/**
	 * Diagnostic trail rebuilt on every repaint; chosaStart mails it, and the button2 handler
	 * checks it for marker strings.
	 */
	private StringBuffer strAnalysis = null;
	/**
	 * Selected level bracket, 1 to 7 when picked from the dialog (item index plus one), so
	 * idNameJapan[id-1] is its label; 0 means nothing chosen yet.
	 */
	private int id = 0;
	/**
	 * Level of the request in flight, 0 when none; both HTTP callbacks reset it, and
	 * startListsActivity and the background prefetch wait for 0.
	 */
	private int nowReqLv = 0;
	/**
	 * Presence of this file records that the first-run notice was acknowledged; the names below
	 * are files in app-private storage read and written by fileInput and fileOutput.
	 */
	static final String firstFileName = "first.txt";
	static final String idFileName = "id.txt";
	public static final String ipFileName = "ipad.txt";
	static final String eternalFileName = "eternal.txt";
	/**
	 * Presence of this file means automatic notification is on; setNotification suppresses its
	 * toasts while it exists.
	 */
	static final String zidouFileName = "zidou.txt";
	static final String ichiranName = "ichiran.txt";
	/**
	 * Cleared after a successful read; while true, chosaStart switches servers instead of sending
	 * the report mail.
	 */
	private boolean docomoFilterFlg = false;
    /**
     * Labels for each bracket, indexed by id-1; also the items of the level picker.
     */
    private String[] idNameJapan = {
    		"Lv1-19",
    		"Lv20-29",
    		"Lv30-39",
    		"Lv40-49",
    		"Lv50-59",
    		"Lv60-69",
    		"LvOver"
    };

	/**
	 * Set to this in onCreate so the anonymous listeners and the handler can call back into the
	 * activity.
	 */
	MainActivity instance = null;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		/* 最初のルートアクティビティからの起動でなかったとき終了 */
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// Launched again onto an existing task, so this copy closes and the running instance
			// stays.
			finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_main);
			instance = this;

			// Routes uncaught exceptions on every thread to CsUncaughtExceptionHandler; onStart
			// later calls its SendBugReport.
			Thread.setDefaultUncaughtExceptionHandler(new CsUncaughtExceptionHandler(getApplicationContext()));

			Button button1 = (Button)  findViewById(R.id.button1);
			button1.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					Log.d("dd", "" + dd);

					// dd stays null until a timetable has been parsed, so taps before that do
					// nothing; otherwise countUp is called and the screen is redrawn.
					if (dd != null) {
						dd.countUp();
						instance.repaints();
					}
				}

			});

			checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
			checkBox1.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {

					// The checkbox state drives scheduling or cancelling the alarm for dd's
					// current entry.
					if (checkBox1.isChecked()) {
						instance.setNotification();
					} else {
						instance.removeNotification();
					}
				}
			});

			Button button3 = (Button)  findViewById(R.id.button3);
			button3.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Without the level file the next repaint shows the level picker again.
					instance.deleteFile(idFileName);
				}

			});

			Button button4 = (Button)  findViewById(R.id.button4);
			button4.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// getLaunchIntentForPackage returns null when the app is not installed; the
					// resulting exception is caught and reported by the toast.
					Intent intent = getPackageManager().getLaunchIntentForPackage("com.mistwalkercorp.guardians");
					try {
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(intent);
						finish();
					} catch (Exception e){
						Toast.makeText(MainActivity.this, "対象のアプリがありません", Toast.LENGTH_SHORT).show();
					}
				}
			});


			Button button5 = (Button) findViewById(R.id.button5);
			button5.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Shares the text from getNowString; startActivity throws when no app accepts
					// ACTION_SEND, which the catch turns into a toast.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);	//送信 アクション設定
					intent.setType("text/plain");							//テキストデータ タイプ設定
					intent.putExtra(Intent.EXTRA_TEXT, getNowString());

					try {
						startActivity(intent);
					} catch (Exception e){
						Toast.makeText(MainActivity.this, "対象のアプリがありません", Toast.LENGTH_SHORT).show();
					}
				}

			});

			TextView textView3 = (TextView)  findViewById(R.id.textView3);
			textView3.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The stamina toast is cancelled first so it does not linger over the next
					// screen.
					staminaToastOFF();
					startSubActivity();
				}
			});

			TextView textView4 = (TextView)  findViewById(R.id.textView4);
			textView4.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					staminaToastOFF();
					startListsActivity();
				}
			});

			TextView textView5 = (TextView)  findViewById(R.id.textView5);
			textView5.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					staminaToastOFF();
					startEventActivity();
				}
			});

			checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
			checkBox2.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The loop runs getMaxCount()+1 times, calling setNotification or
					// removeNotification and then countUp, so each call works on dd's count at
					// that moment.
					if (checkBox2.isChecked()) {
						instance.fileOutput(zidouFileName, "ON");
						if (dd != null) {
							for (int i = 0; i <= dd.getMaxCount(); i++) {
								setNotification();
								dd.countUp();
							}
						}
					} else {
						instance.deleteFile(zidouFileName);
						if (dd != null) {
							for (int i = 0; i <= dd.getMaxCount(); i++) {
								removeNotification();
								dd.countUp();
							}
						}

					}
				}
			});


			Button btnSend = (Button) findViewById(R.id.button2);
			btnSend.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// When the diagnostic trail holds neither marker string, the report mail is
					// sent directly; otherwise the user is first offered a switch to the other
					// server.
					if (!strAnalysis.toString().contains("DOCOMO") && !strAnalysis.toString().contains("Exception")) {
						chosaStart();
					} else {
						// Toggles between the two known servers: if the stored address is the
						// default one the backup is proposed, otherwise the default.
						String first = fileInput(ipFileName);
						if ("203.0.113.10".equals(first)) {
							newServer = "backup-server.example";
						} else {
							newServer = "203.0.113.10";
						}
						new AlertDialog.Builder(MainActivity.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("接続先サーバを変更してみますか")
						.setMessage(first + "\n" + "↓"+ "\n" + newServer)
						.setPositiveButton("はい",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// fileOutput appends, so the old address is deleted first to leave
								// only the new one.
								deleteFile(ipFileName);
								fileOutput(ipFileName, newServer);
							}
						})
						.setNegativeButton("いいえ",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								chosaStart();
							}
						})
						.show();
					}
				}
			});

			// 画面描画
			try {
				// First paint happens synchronously; a failure such as bad file content is shown
				// as a toast instead of crashing.
				repaints();
			}
			catch(Exception e) {
				Toast.makeText(this, "ファイル読み込みエラー", Toast.LENGTH_SHORT).show();
			}
			// ListsActivityFromNotification
			File file_ListsActivity = getFileStreamPath(ichiranName);
			// When this marker file exists, the list screen opens straight after start-up.
			if (file_ListsActivity.exists()) {
				startListsActivity();
			}
		}
		
    }
    
    /**
     * Either switches servers or opens a mail draft whose subject carries the app version name and
     * SDK level and whose body is the diagnostic trail; a missing package info or mail app ends in
     * the toast.
     */
    private void chosaStart() {
		if (docomoFilterFlg) {
			docomoFilter();
		} else {
			try {
				PackageManager pm = instance.getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(instance.getPackageName(), PackageManager.GET_ACTIVITIES);
				String version = packageInfo.versionName;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:support@mail.example"));

				intent.putExtra(Intent.EXTRA_SUBJECT, "【調査依頼】爆速テラバト時間割" + version + "," + Build.VERSION.SDK_INT);
				String hrt = "調査してほしい内容を点線の上に書いて下さい。\n\n---------------\n";
				intent.putExtra(Intent.EXTRA_TEXT, hrt + strAnalysis.toString());
				startActivity(intent);
			}
			catch(Exception e) {
				Toast.makeText(this, "対象のアプリがありません" + e, Toast.LENGTH_SHORT).show();
			}
		}
    }
    
	/**
	 * Schedules one alarm for dd's current entry. Text with the maintenance marker, empty time, an
	 * in-progress time or a finished-for-today time all end without an alarm, and the checkbox is
	 * cleared unless auto mode is on for the last two. Only a time string of exactly three
	 * colon-separated parts is added to the current clock.
	 */
	protected void setNotification(){
		String dangionName;
		if (dd != null) {
			dangionName = dd.getText();
			String lastTime = dd.getTimeString();
			if (dangionName.contains("メンテナンス")) {
				checkBox1.setChecked(false);
			} else {
				dangionName = dangionName.replace("まで", "") + "が始まりました";
				File zidouFile = getFileStreamPath(zidouFileName);
				boolean zidouExist = zidouFile.exists();
				if (lastTime == null || lastTime.length() == 0) {
					Toast.makeText(this, "時間割データがありません", Toast.LENGTH_SHORT).show();
					checkBox1.setChecked(false);
				}
				else if (lastTime.contains("開催中")) {
					if (!zidouExist) {
						Toast.makeText(this, "絶賛開催中です", Toast.LENGTH_SHORT).show();
						checkBox1.setChecked(false);
					}
				}
				else if (lastTime.contains("本日")) {
					if (!zidouExist) {
						Toast.makeText(this, "本日分完了しています", Toast.LENGTH_SHORT).show();
						checkBox1.setChecked(false);
					}
				}
				else {
					// Example: "01:30:00" splits into three parts and gives an alarm 1 hour 30
					// minutes from now; non-numeric parts make parseInt throw.
					String[] lastTimeSplit = lastTime.split(":");
					if (lastTimeSplit.length == 3) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.add(Calendar.HOUR_OF_DAY, Integer.parseInt(lastTimeSplit[0]));
						calendar.add(Calendar.MINUTE, Integer.parseInt(lastTimeSplit[1]));
						calendar.add(Calendar.SECOND, Integer.parseInt(lastTimeSplit[2]));
				            Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
				            intent.putExtra("dangionName", idNameJapan[id-1] + dangionName);
				            // The type "count_id" makes each entry's PendingIntent distinct,
				            // because intent matching compares type but not extras and the request
				            // code is always 0; FLAG_UPDATE_CURRENT replaces the extras of a
				            // matching one.
				            intent.setType("" + dd.getNowCount() + "_" + id);
				            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				            // RTC_WAKEUP fires at the wall-clock time and wakes the device.
				            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
				            dd.setNotifyCheck(true);
						    
						    
				        	// 通知済みファイル生成
						    String todayAlmFileName = getTodayAlmFileName(dd.getNowCount());
				        	instance.deleteFile(todayAlmFileName);
				        	fileOutput(todayAlmFileName, "" + calendar.getTimeInMillis() + ":" + idNameJapan[id-1] + dangionName);
					} else {
						checkBox1.setChecked(false);
					}
				}
			}
		}
	}
	
	/**
	 * Gives "yyyyMMdd_<id>.txt_alm<count>", so records are per day, level and entry.
	 */
	private String getTodayAlmFileName(int alm_count) {
		return getTodayFileName() + "_alm" + alm_count;
	}
    
	protected void removeNotification(){
		if (dd != null) {
			removeNotification(dd.getNowCount());
		}
	}

	/**
	 * Rebuilds an intent with the same class and type "i_id" so getBroadcast finds the matching
	 * PendingIntent and the alarm can be cancelled.
	 */
	protected void removeNotification(int i){
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
		intent.setType("" + i + "_" + id);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		am.cancel(sender);
		dd.setNotifyCheck(false);
		// 通知済みファイル削除
		deleteFile(getTodayAlmFileName(dd.getNowCount()));
	}

	/**
	 * Cancels indexes 0 to DANGION_MAX-1 for the current level only; alarms set under other levels
	 * stay.
	 */
	protected void removeNotificationAll(){
		for (int i = 0; i < Common.DANGION_MAX; i++) {
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
			Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
			intent.setType("" + i + "_" + id);
			PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
			am.cancel(sender);
		}
	}


			
			/**
			 * Non-null while the corresponding dialog is open, which keeps each repaint tick from
			 * opening it again.
			 */
			AlertDialog idAd = null;
			AlertDialog docomoAd = null;
			AlertDialog simpleColorAd = null;
			AlertDialog firstAd = null;
			DisplayData dd = null;
			/**
			 * Text last parsed into dd; repaints reparses only when the file content differs.
			 */
			String beforeFinalData = "";
			String newServer;
			/**
			 * Makes the launch counter advance once per activity instance, not once per repaint
			 * tick.
			 */
			boolean kidouCounted = false;


		/** 画面描画 */
		public synchronized void repaints()  {
			// Each pass returns early at the first step that is not ready yet, so a later tick
			// resumes from that step. Order: first-run notice, level, server address, today's
			// file, optional prefetch and launch counting, then parsing and drawing.
			strAnalysis = new StringBuffer();


			File firstFile = getFileStreamPath(firstFileName);

            // 初回起動時のみ
			boolean firstExist = firstFile.exists();
			// First run: the list marker is removed and the notice shown; only OK creates the
			// marker file, so cancelling shows the notice again on a later tick.
			if (!firstExist && firstAd == null) {
				deleteFile(ichiranName);
				// 最初の注意事項
				firstAd = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("重要なお知らせ")
				.setMessage("配信している時間割はあくまでも予想であり、非公式なものです。公式への問い合わせは全アプリ強制削除を招きますので絶対にやめましょう")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						fileOutput(firstFileName, "");
						firstAd = null;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						firstAd = null;
					}
				})
				.show();
				return;
			}
			else if (firstAd == null) {
				File idFile = getFileStreamPath(idFileName);
				if (!idFile.exists()) {
					// After the picker is shown, execution goes on with id still 0 and stops at
					// the id check below.
					if (idAd == null) {
						// LVドロップリスト
						idAd = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("表示したいLvを選んで下さい")
					    .setItems(idNameJapan,
					              new DialogInterface.OnClickListener()
					              {
					            public void onClick(DialogInterface dialog, int which){

					              instance.setId(which+1);
					              if(id!=0){
					            	  fileOutput(idFileName, ""+id);
					              }
					              idAd = null;
					            }
					           })
					            .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int whichButton) {

					                    /* キャンセルボタンがクリックされた時の処理 */
					                	idAd = null;
					                }
					            })
					            .setOnCancelListener(new DialogInterface.OnCancelListener() {
					                public void onCancel(DialogInterface dialog) {
					                	idAd = null;
					                }
					            })
					.show();
						Toast.makeText(this, "Lv再選択後も前Lvの通知は有効です", Toast.LENGTH_LONG).show();
					} else {
						return;
					}
				} else {
					// A non-numeric level file makes parseInt throw; callers of repaints catch it
					// and show a toast.
					id  = Integer.parseInt(fileInput(idFileName));
				}
			} else {
				return;
			}

			// A zero level is removed from storage so the picker appears again.
			if (id == 0) {
				deleteFile(idFileName);
				return;
			}
			strAnalysis.append("getID Success!" + id);


            // IPファイルがなければHTTP通信して作成
			File ipFile = getFileStreamPath(ipFileName);
			// Fetches the address page and polls once a second; the counter passes 10 after the
			// eleventh sleep, about 11 seconds, and the result is then treated as empty.
			if (!ipFile.exists()) {
				strAnalysis.append("ipFileNotExist!");
				AsyncHttpRequest taskIP = new AsyncHttpRequest(this, false);
				taskIP.execute("http://ip-list.example/pz/ipad.html");
                int loop = 0;
                while(dataStr == null){
                    Log.d("dataStr while", "ipaddress not found");
                    try {
                        Thread.sleep(1000);
                        loop++;
                        if (loop > 10) {
                            Toast.makeText(this, "ネットワーク接続がありません", Toast.LENGTH_LONG).show();
                            dataStr = "";
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                Log.d("dataIP", dataStr);
                // Keeps the text before the first "<", for example "X<br>" becomes "X"; a "<" at
                // index 0 or no "<" at all yields an empty string.
                if (dataStr.indexOf("<") > 0) {
                    dataStr = dataStr.substring(0,dataStr.indexOf("<"));
                } else {
                    dataStr = "";
                }

                // IPがフォーマット通りかチェック
                String pattern = "^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$";

                if (dataStr.length() > 0 && dataStr.matches(pattern)) {
                    fileOutput(ipFileName, dataStr);
                    strAnalysis.append("getIPmatch Success!");
                    } else {
                    Log.d("dataIP_default", "203.0.113.10");
                    fileOutput(ipFileName, "203.0.113.10");
                }
			}


            // IPが存在しない場合は以下の通信ができないので終了
			String ipad = fileInput(ipFileName);
			// A missing, empty or HTML-looking address is deleted so a later repaint downloads it
			// again.
			if (ipad == null || ipad.length() == 0 || ipad.contains("class")) {
				deleteFile(ipFileName);
				strAnalysis.append("getIP Failed! " + ipad);
				return;
			}
			strAnalysis.append("getIP Success!" + ipad);

			// Name of today's file for the current level; the date uses Asia/Tokyo, so the file
			// changes at Tokyo midnight whatever the device zone.
			String fileName = getTodayFileName();
			Log.d("fileName", fileName+"");
            File file = getFileStreamPath(fileName);
            Log.d("file.exists()", file.exists()+"");
            // 正常に終了してた場合は以降の通信はしない
            if (!file.exists()) {

					// No file for today: request the level's data and poll up to about 11 seconds;
					// on timeout the method returns without writing anything.
					strAnalysis.append("fileNotExist!");
					dataStr = null;
                    AsyncHttpRequest task = new AsyncHttpRequest(this, false);
                    nowReqLv = id;
                    task.execute("http://" + ipad + "/tr/read.php?l=" + id);
                    int loop = 0;
                    while(dataStr == null){
                        Log.d("dataStr while", "time data not found");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                             e.printStackTrace();
                             break;
                        }
                        loop++;
                        strAnalysis.append("fileNotExistCount!" + loop);
                        if (loop > 10) {
                        	Toast.makeText(this, "ネットワーク接続がありません", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Log.d("dataStr", dataStr);
                    strAnalysis.append("fileDataStr!" + dataStr);
                    if (dataStr != null && dataStr.length() > 0) {
                    	// After saving, dd is cleared and the pass ends; the next tick reads the
                    	// file and builds dd from it.
                    	fileOutput(fileName, dataStr);
                        dd = null;
                        return;
                    }
			} else if (nowReqLv == 0) {
				// Prefetch: for levels 8 down to 1, requests the first one without a file today
				// and returns; setReGetDataStr saves a response under nowReqLv. The 100 ms
				// interval chains these requests quickly until none are missing.
				if (isConnected(getApplicationContext())) {
					for (int i = 8; i > 0; i--) {
						String fileNameI = getTodayFileName(i);
						if (!getFileStreamPath(fileNameI).exists()) {
							AsyncHttpRequest task = new AsyncHttpRequest(this, true);
							nowReqLv = i;
							task.execute("http://" + ipad + "/tr/read.php?l=" + i);
							interval = 100L;
							return;
						}
					}
				}
				
				// 起動回数は起動ごとに1回だけ数える
				if (!kidouCounted) {
					kidouCounted = true;
					int kidouCount = 1;
					if (getFileStreamPath(Common.KIDOU_COUNT_TXT).exists()) {
						String inputCount = fileInput(Common.KIDOU_COUNT_TXT);
						// Count file holds a number; with 14, 28, and so on up to 98 the rating
						// dialog appears. OK writes 100, so the condition stays false from then
						// on; "later" deletes the file and counting restarts at 1.
						kidouCount = Integer.parseInt(inputCount.replaceAll("\\r\\n", "")) + 1;
						deleteFile(Common.KIDOU_COUNT_TXT);
						fileOutput(Common.KIDOU_COUNT_TXT, kidouCount + "");
					} else {
						fileOutput(Common.KIDOU_COUNT_TXT, "1");
					}
				
					if (kidouCount%14 == 0 && kidouCount < 100) {
						new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("ご愛用ありがとうございます")
						.setMessage("もしよろしければgoogle playで評価して頂けますか")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri.parse("market://details?id=com.zalnelix.teratime");
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								startActivity(i);
								deleteFile(Common.KIDOU_COUNT_TXT);
								fileOutput(Common.KIDOU_COUNT_TXT, "100");
							}
						})
						.setNegativeButton("また今度",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteFile(Common.KIDOU_COUNT_TXT);
							}
						})
						.show();
					}
				}
			}


			strAnalysis.append("getData Success!");


            // ファイル読み込み　失敗時削除
            String finalData = fileInput(fileName);
            // Bad or missing content is deleted so it is downloaded again, and a waiting message
            // is shown instead of times.
            if (finalData == null || finalData.length() == 0 || finalData.contains("ipad") || finalData.contains("メンテナンス") || !finalData.contains("style") ) {
				deleteFile(fileName);
				strAnalysis.append("readData Failed!" + finalData);
				Button button1 = (Button)  findViewById(R.id.button1);
				button1.setText("待っててね");
				button1.setTextSize(50);
				TextView textView2 = (TextView)  findViewById(R.id.textView2);
				textView2.setText("朝5時データ配信予定");
				if (getFileStreamPath(zidouFileName).exists()) {
					checkBox2.setChecked(true);
				} else {
					checkBox2.setChecked(false);
				}
			}
			else if (finalData.contains("DOCOMO")) {
				deleteFile(fileName);
				strAnalysis.append("docomo Failed!" + finalData);
				docomoFilter();
			}
			else {

				strAnalysis.append("readData Success!" + finalData + "!");
				Log.d("fileName", fileName);
				Log.d("finalData", finalData);

				docomoFilterFlg = false;

				if (getFileStreamPath(zidouFileName).exists()) {
					checkBox2.setChecked(true);
				} else {
					checkBox2.setChecked(false);
				}

				// A parse failure deletes the file so it is fetched again. After parsing, auto
				// mode reschedules every entry, and setAlmCount restores each entry's notify flag
				// from its alarm record.
				if (dd == null || !finalData.equals(beforeFinalData)) {
					try {
						dd = analyzeData(finalData);
						if (checkBox2.isChecked()) {
							for (int i = 0; i <= dd.getMaxCount(); i++) {
								setNotification();
								dd.countUp();
							}
						}
						// 通知予約ボタン
						for (int k = 0; k <= dd.getMaxCount(); k++) {
							setAlmCount(k);
						}
					} catch (Exception e) {
						deleteFile(fileName);
						strAnalysis.append("Excepiton!" + e);
						return;
					}
				}
				beforeFinalData = finalData;

				TextView textView2 = (TextView)  findViewById(R.id.textView2);

				// メイン時間割ボタン
				Button button1 = (Button)  findViewById(R.id.button1);
				if (button1 != null) {
					button1.setText(dd.getTimeString());
					button1.setTextSize(50);
					button1.setBackgroundResource(dd.getColor());
					strAnalysis.append("time!" + dd.getTimeString());
					strAnalysis.append("color!" + dd.getColor());
					strAnalysis.append("btnTXT!" + button1.getText());
				}

		        // 個別結果
		        if (textView2 != null && dd.getText() != null) {
		        	String timeString = dd.getTimeString();
		        	// Times with ":" keep the full text; other states drop the trailing word from
		        	// the name.
		        	if (timeString != null && timeString.contains(":")) {
		        		textView2.setText(idNameJapan[id-1] + dd.getText());
		        	} else {
		        		textView2.setText(idNameJapan[id-1] + dd.getText().replace("まで", ""));
		        	}
		        	strAnalysis.append("text!" + dd.getText());
		        }

				// 通知チェックボタン
				if (checkBox1 != null) {
					checkBox1.setChecked(dd.getNotifyCheck());
				}

				// Returns to the normal one-second tick after the 100 ms prefetch pace.
				if (interval != 1000L) {
					interval = 1000L;
				}

				strAnalysis.append("Finish!");
			}
		}


		/**
		 * Swaps the stored server address between the default and the backup, replacing the file
		 * because fileOutput appends.
		 */
		private void docomoFilter() {
			String first = fileInput(ipFileName);
			if ("203.0.113.10".equals(first)) {
				newServer = "backup-server.example";
			} else {
				newServer = "203.0.113.10";
			}
			deleteFile(ipFileName);
			fileOutput(ipFileName, newServer);
		}

		private void setAlmCount(int alm_count) {
	    	// Sets the flag for entry alm_count from whether its alarm record exists for today.
	    	File file_alm = getFileStreamPath(getTodayAlmFileName(alm_count));
	    	if (file_alm.exists()) {
	    		dd.setNotifyCheck(true, alm_count);
	    	} else {
	    		dd.setNotifyCheck(false, alm_count);
	    	}
		}

	    /**
	     * For example today's data for level 3 is "yyyyMMdd_3.txt", with the date taken in
	     * Asia/Tokyo.
	     */
	    private String getTodayFileName() {
	    	Date date = new Date();
			DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
			sdf.setTimeZone(tz);
			return sdf.format(date) + "_" + id + ".txt";
	    }
	    private String getTodayFileName(int lv) {
	    	Date date = new Date();
			DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
			sdf.setTimeZone(tz);
			return sdf.format(date) + "_" + lv + ".txt";
	    }

	    private DisplayData analyzeData(final String str) {
	    	// Builds a DisplayData for the current level and returns the result of its sort().
	    	return new DisplayData(str, id).sort();
	    }


	    @Override
		public boolean onCreateOptionsMenu(final Menu menu) {
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}

	    @Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			if (item.getItemId() == R.id.action_settings) {
				startActivity(new Intent(this, SettingActivity.class));
			}
			return true;
		}

	    /**
	     * Returns false when there is no active network.
	     */
	    public static boolean isConnected(Context context) {
	        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        return ni != null ? cm.getActiveNetworkInfo().isConnected() : false;
	    }

	    /**
	     * Builds the share text. It falls back to a fixed promotional text when no level or dd
	     * exists, the name is null or in maintenance, or the time marks today as finished.
	     * Otherwise it joins the label, name, time and hashtags.
	     */
	    public String getNowString() {
	    	String finalString;
			if (1 <= id && id <= 7 && dd != null) {
		    	TextView textView2 = (TextView)  findViewById(R.id.textView2);
		    	String dangionName = (String) textView2.getText();
		    	if (dangionName == null || dangionName.contains("メンテナンス中")) {
		    		finalString = "「爆速テラバト時間割」 https://play.google.com/store/apps/details?id=com.zalnelix.teratime  iPhone版も作成中  https://itunes.apple.com/us/app/id874819357?ls=1&mt=8";
		    	} else {
			    	Button button1 = (Button)  findViewById(R.id.button1);
					String lastTime = (String) button1.getText();
					if (lastTime == null || lastTime.contains("本日分")) {
						finalString = "「爆速テラバト時間割」 https://play.google.com/store/apps/details?id=com.zalnelix.teratime  iPhone版も作成中  https://itunes.apple.com/us/app/id874819357?ls=1&mt=8";
					} else {
						StringBuilder finalStringBuilder = new StringBuilder(300);
						finalStringBuilder.append(idNameJapan[id-1]);
						finalStringBuilder.append("の方は");
						// For an ongoing event the trailing word is removed from the name.
						if (lastTime.contains("開催")) {
							dangionName = dangionName.replace("まで", "");
						}
						finalStringBuilder.append(dangionName);
						finalStringBuilder.append(lastTime);
						finalStringBuilder.append(" #爆速テラバト時間割　 https://play.google.com/store/apps/details?id=com.zalnelix.teratime  iPhone版も作成中  #爆速時間割");
						finalString = finalStringBuilder.toString();
					}
		    	}
			} else {
				finalString = "「爆速テラバト時間割」 https://play.google.com/store/apps/details?id=com.zalnelix.teratime  iPhone版も作成中  https://itunes.apple.com/us/app/id874819357?ls=1&mt=8";
			}
		    return finalString;
	    }

	    /**
	     * ファイル出力
	     * @param fileName
	     * @param dataStr
	     */
	    private void fileOutput(final String fileName, final String dataStr) {
	    	try {
		    	OutputStream out = openFileOutput(fileName, Context.MODE_APPEND);
		    	PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
		    	writer.append(dataStr);
		    	writer.close();
	    	}
	    	catch(IOException e) {
	    		e.printStackTrace();
	    	}
	    }

	    /**
	     * ファイル入力
	     * @param fileName
	     * @return
	     */
	    private String fileInput(final String fileName) {
	    	// Returns the file content with line breaks removed, or null when the file is missing
	    	// or unreadable.
	    	return fileInput(fileName, "");
	    }

	    /**
	     * ファイル入力
	     * 行の後ろに文字列追加が可能
	     * @param fileName
	     * @param appends
	     * @return
	     */
	    private String fileInput(final String fileName, final String appends) {
	        // Stays null on IOException, including a missing file.
	        String rtn = null;
	        try {
	            StringBuilder sb = new StringBuilder();
	            InputStream in = openFileInput(fileName);

	            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

	            String lineBuffer;
	            while( (lineBuffer = reader.readLine()) != null ) {
	                // The appends string follows every line, for example lines "a","b" with "\n"
	                // give "a\nb\n".
	                sb.append(lineBuffer + appends);
	            }
	            reader.close();
	            rtn = sb.toString();
	        } catch (IOException e) {
	            Log.d("fileInputException", "IOException " + fileName);
	        }
	        return rtn;
	    }

		@Override
		public void setDataStr(String dataStr) {
			// Lets the polling loop in repaints see a result and frees nowReqLv.
			this.dataStr = dataStr;
			nowReqLv = 0;
		}
		@Override
		public void setReGetDataStr(String reGetDataStr) {
			// Saves only responses holding the style table-cell marker, replacing today's file for
			// the level in nowReqLv; nowReqLv is cleared either way.
			if (reGetDataStr.contains("td class=\"style")) {
				String fileNameI = getTodayFileName(nowReqLv);
				instance.deleteFile(fileNameI);
				fileOutput(fileNameI, reGetDataStr);
			}
			nowReqLv = 0;
		}

		public void setId(int id){
			this.id = id;
		}

		CheckBox checkBox1 = null;
		CheckBox checkBox2 = null;
		Toast staToast = null;
		/**
		 * diff is the swipe threshold in pixels; interval is the delay in ms between repaints.
		 */
		int diff = 200;
		long interval = 1000L;
		Handler handler = null;

		@Override
		public boolean onTouchEvent(final MotionEvent event){
			Log.d("onTouch", "touch start");
			float currentY;

			// Right swipe over 200 px opens the list, left swipe the sub screen; a move of exactly
			// 200 px counts as neither swipe nor tap.
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					lastTouchX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					currentX = event.getX();
					if(currentX - lastTouchX > diff){
						startListsActivity();
					}
					if(lastTouchX - currentX > diff){
						startSubActivity();
					}
					if(currentX - lastTouchX < diff && lastTouchX - currentX < diff) {
						// スタミナトースト
				    	if (dd != null) {
				    		String timeString = dd.getTimeString();
				    		if (timeString != null) {
								currentY = event.getY() - 200;
				    			if (timeString.contains(":")) {
				    				String[] splitTimeString = timeString.split(":");
				    				// Example: "01:30:00" gives 1*30 + 30/2 = 45; integer division
				    				// makes "01:31:00" also 45.
				    				int stamina = Integer.parseInt(splitTimeString[0]) * 30 + Integer.parseInt(splitTimeString[1]) / 2;
				    				staminaToastON(stamina, currentY);
				    			}
				    		}
				    	}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
			}
			return true;
		}

		private void staminaToastON(int stamina, float currentY) {
			// The previous toast is cancelled so only one is visible; the new one is placed at the
			// release X and 200 px above the touch Y.
			staminaToastOFF();
			staToast = Toast.makeText(this, "スタミナ回復量:" + stamina, Toast.LENGTH_SHORT);
			staToast.setGravity(Gravity.TOP | Gravity.LEFT,
					(int) currentX,
					(int) currentY
					);
			staToast.show();
		}

        private void staminaToastOFF() {
        	if (staToast != null) {
        		staToast.cancel();
			}
		}

		private void startListsActivity() {
			// Does nothing while a download is in flight.
			if (nowReqLv != 0) {
				return;
			}
			Intent intent = new Intent(instance, ListsActivity.class);
			intent.putExtra("id", id);
    		startActivity(intent);
		}

		private void startSubActivity() {
			Intent intent = new Intent(instance, SubActivity.class);
			intent.putExtra("id", id);
    		startActivity(intent);
		}

		private void startEventActivity() {
			Intent intent = new Intent(this, EventActivity.class);
			startActivity(intent);
		}

		@Override
		protected void onResume() {
	        super.onResume();
			// A fresh handler with a zero delay gives an immediate repaint on each resume.
			handler = new RepaintHandler();
			((RepaintHandler) handler).sleep(0);
		}

		/**
	     * 画面描画のハンドラ
	     *
	     */
	    class RepaintHandler extends Handler {
			@Override
			public void handleMessage(final Message msg) {
				// Each message repaints, turns any exception into a toast, then schedules the next
				// tick while handler is set.
				try {
					instance.repaints();
				} catch (Exception e) {
					Toast.makeText(MainActivity.this, "データ取得中に問題発生しました" + e, Toast.LENGTH_LONG).show();
				}
				if (handler!=null) {
					((RepaintHandler)handler).sleep(interval);
				}
			}

			public void sleep(long delayMills) {//遅延時間
				// Only one tick is ever queued, since the pending what=0 message is removed first.
				removeMessages(0);
				sendMessageDelayed(obtainMessage(0), delayMills);
			}
	    }

		@Override
		protected void onStart() {
			super.onStart();
			try {
				// Any Throwable from sending the stored report is shown as a toast so start-up
				// continues.
				CsUncaughtExceptionHandler.SendBugReport(this);
			} catch (Throwable throwable) {
				Toast.makeText(this, throwable.toString(), Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected void onStop() {
			super.onStop();
			// Clearing handler stops the repaint loop after the next queued tick.
			handler = null;
		}
}
