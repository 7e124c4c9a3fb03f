/*
 * Shows today's schedule as seven level rows of five buttons each, and lets the user turn a
 * wake-up alarm on or off for any button. onCreate reads one stored file per level through
 * getDisplayData, which joins the lines in fileInput and builds a sorted DisplayData. If the
 * level-1 file is missing, the screen only shows a dialog and closes on OK. Otherwise setTextData
 * fills each button's time and background, and setAlmStatus picks a plain or outlined drawable
 * from whether that slot's alarm file exists. Clicks go to changeAlmStatus, which schedules or
 * cancels through setNotification and removeNotification, while swipes and two text views either
 * open EventActivity or close the screen.
 */
package com.zalnelix.teratime;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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

public class ListsActivity extends Activity {
	/**
	 * Assigned only on the branch where level-1 data exists; its own click listener reads it back
	 * to decide whether to write or delete the list-setting file.
	 */
	CheckBox checkBox1 = null;
	/**
	 * X position of the last ACTION_DOWN, compared with currentX on release in onTouchEvent to
	 * detect a horizontal swipe.
	 */
	private float lastTouchX;
	private float currentX;
	 /**
	  * Dialog shown when the level-1 data is missing; its OK handler resets it to null and then
	  * finishes the activity.
	  */
	 AlertDialog firstAd = null;
	/**
	 * Row labels for levels 1 to 7; index lv-1 also prefixes the alarm name passed to the receiver
	 * and written to the alarm file, so this order must match the level ids given to
	 * getDisplayData.
	 */
	private String[] idNameJapan = {"Lv -19", "Lv -29", "Lv -39", "Lv -49", "Lv -59", "Lv -69", "LvOver" };
	 /**
	  * Parsed data for levels 1 to 7. dd2 to dd7 may be null when their files are absent:
	  * setAlmStatus and changeAlmStatus check for this, and setTextData absorbs it in its catch.
	  * The click listeners read these fields at click time rather than capturing them.
	  */
	 DisplayData dd1;
	 DisplayData dd2;
	 DisplayData dd3;
	 DisplayData dd4;
	 DisplayData dd5;
	 DisplayData dd6;
	 DisplayData dd7;
	//スワイプ判定の距離
    int diff = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	// Must come before setContentView, because a window feature cannot be requested once content
	// has been set.
	requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_lists);
		TextView textLv1 = (TextView)findViewById(R.id.listtextLv1);
		textLv1.setText(idNameJapan[0]);
		TextView textLv2 = (TextView)findViewById(R.id.listtextLv2);
		textLv2.setText(idNameJapan[1]);
		TextView textLv3 = (TextView)findViewById(R.id.listtextLv3);
		textLv3.setText(idNameJapan[2]);
		TextView textLv4 = (TextView)findViewById(R.id.listtextLv4);
		textLv4.setText(idNameJapan[3]);
		TextView textLv5 = (TextView)findViewById(R.id.listtextLv5);
		textLv5.setText(idNameJapan[4]);
		TextView textLv6 = (TextView)findViewById(R.id.listtextLv6);
		textLv6.setText(idNameJapan[5]);
		TextView textLv7 = (TextView)findViewById(R.id.listtextLv7);
		textLv7.setText(idNameJapan[6]);
		// Only the level-1 file decides whether the screen can be used; the other levels are
		// loaded later without this check.
		dd1 = getDisplayData(1);
		 if(dd1 == null && firstAd == null){
	     	firstAd = new AlertDialog.Builder(this)
	     			.setIcon(android.R.drawable.ic_dialog_info)
	     			.setTitle("お知らせ")
	     			.setMessage("データ読み込み途中です。残り時間画面へ一旦戻ります")
	     			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	     				public void onClick(final DialogInterface dialog, final int which) {
	     					firstAd = null;
	     					finish();
	     				}
	     			}).show();
		 }else{
			Button button1 = (Button)findViewById(R.id.listbutton1);
			Button button2 = (Button)findViewById(R.id.listbutton2);
			Button button3 = (Button)findViewById(R.id.listbutton3);
			Button button4 = (Button)findViewById(R.id.listbutton4);
			Button button5 = (Button)findViewById(R.id.listbutton5);
			// The third argument, 0 to 4, selects the entry in the sorted DisplayData, so the nth
			// button of a row shows that row's nth entry.
			setTextData(dd1, button1, 0);
			setTextData(dd1, button2, 1);
			setTextData(dd1, button3, 2);
			setTextData(dd1, button4, 3);
			setTextData(dd1, button5, 4);
			dd2 = getDisplayData(2);
			Button button6 = (Button)findViewById(R.id.listbutton6);
			Button button7 = (Button)findViewById(R.id.listbutton7);
			Button button8 = (Button)findViewById(R.id.listbutton8);
			Button button9 = (Button)findViewById(R.id.listbutton9);
			Button button10 = (Button)findViewById(R.id.listbutton10);
			setTextData(dd2, button6, 0);
			setTextData(dd2, button7, 1);
			setTextData(dd2, button8, 2);
			setTextData(dd2, button9, 3);
			setTextData(dd2, button10, 4);
			dd3 = getDisplayData(3);
			Button button11 = (Button)findViewById(R.id.listbutton11);
			Button button12 = (Button)findViewById(R.id.listbutton12);
			Button button13 = (Button)findViewById(R.id.listbutton13);
			Button button14 = (Button)findViewById(R.id.listbutton14);
			Button button15 = (Button)findViewById(R.id.listbutton15);
			setTextData(dd3, button11, 0);
			setTextData(dd3, button12, 1);
			setTextData(dd3, button13, 2);
			setTextData(dd3, button14, 3);
			setTextData(dd3, button15, 4);
			dd4 = getDisplayData(4);
			Button button16 = (Button)findViewById(R.id.listbutton16);
			Button button17 = (Button)findViewById(R.id.listbutton17);
			Button button18 = (Button)findViewById(R.id.listbutton18);
			Button button19 = (Button)findViewById(R.id.listbutton19);
			Button button20 = (Button)findViewById(R.id.listbutton20);
			setTextData(dd4, button16, 0);
			setTextData(dd4, button17, 1);
			setTextData(dd4, button18, 2);
			setTextData(dd4, button19, 3);
			setTextData(dd4, button20, 4);
			dd5 = getDisplayData(5);
			Button button21 = (Button)findViewById(R.id.listbutton21);
			Button button22 = (Button)findViewById(R.id.listbutton22);
			Button button23 = (Button)findViewById(R.id.listbutton23);
			Button button24 = (Button)findViewById(R.id.listbutton24);
			Button button25 = (Button)findViewById(R.id.listbutton25);
			setTextData(dd5, button21, 0);
			setTextData(dd5, button22, 1);
			setTextData(dd5, button23, 2);
			setTextData(dd5, button24, 3);
			setTextData(dd5, button25, 4);
			dd6 = getDisplayData(6);
			Button button26 = (Button)findViewById(R.id.listbutton26);
			Button button27 = (Button)findViewById(R.id.listbutton27);
			Button button28 = (Button)findViewById(R.id.listbutton28);
			Button button29 = (Button)findViewById(R.id.listbutton29);
			Button button30 = (Button)findViewById(R.id.listbutton30);
			setTextData(dd6, button26, 0);
			setTextData(dd6, button27, 1);
			setTextData(dd6, button28, 2);
			setTextData(dd6, button29, 3);
			setTextData(dd6, button30, 4);
			dd7 = getDisplayData(7);
			Button button31 = (Button)findViewById(R.id.listbutton31);
			Button button32 = (Button)findViewById(R.id.listbutton32);
			Button button33 = (Button)findViewById(R.id.listbutton33);
			Button button34 = (Button)findViewById(R.id.listbutton34);
			Button button35 = (Button)findViewById(R.id.listbutton35);
			setTextData(dd7, button31, 0);
			setTextData(dd7, button32, 1);
			setTextData(dd7, button33, 2);
			setTextData(dd7, button34, 3);
			setTextData(dd7, button35, 4);	
			//アラームスタータス
			setAlmStatus(button1, 1, 0, dd1);
			setAlmStatus(button2, 1, 1, dd1);
			setAlmStatus(button3, 1, 2, dd1);
			setAlmStatus(button4, 1, 3, dd1);
			setAlmStatus(button5, 1, 4, dd1);
			setAlmStatus(button6, 2, 0, dd2);
			setAlmStatus(button7, 2, 1, dd2);
			setAlmStatus(button8, 2, 2, dd2);
			setAlmStatus(button9, 2, 3, dd2);
			setAlmStatus(button10, 2, 4, dd2);
			setAlmStatus(button11, 3, 0, dd3);
			setAlmStatus(button12, 3, 1, dd3);
			setAlmStatus(button13, 3, 2, dd3);
			setAlmStatus(button14, 3, 3, dd3);
			setAlmStatus(button15, 3, 4, dd3);
			setAlmStatus(button16, 4, 0, dd4);
			setAlmStatus(button17, 4, 1, dd4);
			setAlmStatus(button18, 4, 2, dd4);
			setAlmStatus(button19, 4, 3, dd4);
			setAlmStatus(button20, 4, 4, dd4);
			setAlmStatus(button21, 5, 0, dd5);
			setAlmStatus(button22, 5, 1, dd5);
			setAlmStatus(button23, 5, 2, dd5);
			setAlmStatus(button24, 5, 3, dd5);
			setAlmStatus(button25, 5, 4, dd5);
			setAlmStatus(button26, 6, 0, dd6);
			setAlmStatus(button27, 6, 1, dd6);
			setAlmStatus(button28, 6, 2, dd6);
			setAlmStatus(button29, 6, 3, dd6);
			setAlmStatus(button30, 6, 4, dd6);
			setAlmStatus(button31, 7, 0, dd7);
			setAlmStatus(button32, 7, 1, dd7);
			setAlmStatus(button33, 7, 2, dd7);
			setAlmStatus(button34, 7, 3, dd7);
			setAlmStatus(button35, 7, 4, dd7);			
			//アラーム設定
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each listener passes a fixed level and slot rather than reading them from
					// the view, so each pair here must match the pair used for the same button in
					// the setAlmStatus calls above.
					changeAlmStatus((Button) v, 1, 0, dd1);
				}
			});
			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 1, 1, dd1);
				}
			});
			button3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 1, 2, dd1);
				}
			});
			button4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 1, 3, dd1);
				}
			});
			button5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 1, 4, dd1);
				}
			});
			button6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 2, 0, dd2);
				}
			});
			button7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 2, 1, dd2);
				}
			});
			button8.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 2, 2, dd2);
				}
			});
			button9.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 2, 3, dd2);
				}
			});
			button10.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 2, 4, dd2);
				}
			});
			button11.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 3, 0, dd3);
				}
			});
			button12.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 3, 1, dd3);
				}
			});
			button13.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 3, 2, dd3);
				}
			});
			button14.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 3, 3, dd3);
				}
			});
			button15.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 3, 4, dd3);
				}
			});
			button16.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 4, 0, dd4);
				}
			});
			button17.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 4, 1, dd4);
				}
			});
			button18.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 4, 2, dd4);
				}
			});
			button19.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 4, 3, dd4);
				}
			});
			button20.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 4, 4, dd4);
				}
			});
			button21.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 5, 0, dd5);
				}
			});
			button22.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 5, 1, dd5);
				}
			});
			button23.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 5, 2, dd5);
				}
			});
			button24.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 5, 3, dd5);
				}
			});
			button25.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 5, 4, dd5);
				}
			});
			button26.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 6, 0, dd6);
				}
			});
			button27.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 6, 1, dd6);
				}
			});
			button28.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 6, 2, dd6);
				}
			});
			button29.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 6, 3, dd6);
				}
			});
			button30.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 6, 4, dd6);
				}
			});
			button31.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 7, 0, dd7);
				}
			});
			button32.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 7, 1, dd7);
				}
			});
			button33.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 7, 2, dd7);
				}
			});
			button34.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 7, 3, dd7);
				}
			});
			button35.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAlmStatus((Button) v, 7, 4, dd7);
				}
			});				
			//アラーム終わり
			//バツボタン
			TextView textView7 = (TextView)findViewById(R.id.listtextView7);
			// Tapping this view closes the screen, the same as a left swipe.
			textView7.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
			});
			TextView textView6 = (TextView)findViewById(R.id.listtextView6);
			// Tapping this view opens EventActivity, the same as a right swipe.
			textView6.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						startEventActivity();
					}
			});
			TextView textViewDays = (TextView)findViewById(R.id.listtextView0);
			DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");		
			// The date is prefixed with a full-width space; getDays formats it as yyyy/MM/dd in
			// the Asia/Tokyo zone.
			textViewDays.setText("　" + this.getDays(sdf));
	
	        checkBox1 = (CheckBox) findViewById(R.id.listcheckBox1);
	        checkBox1.setOnClickListener(new OnClickListener(){
	            @Override
	            public void onClick(View v){
	                // Checking writes "ON" to the list-setting file and unchecking deletes it; the
	                // check below and setTextData's catch test only whether the file exists, not
	                // what it contains.
	                if(checkBox1.isChecked()){
	                	//CheckBox オン時の処理
	                	fileOutput(MainActivity.ichiranName, "ON");
	                }else{
	                	//CheckBox オフ時の処理
	                	deleteFile(MainActivity.ichiranName);
	                }
	            }
	        });
	        //txtあるとonとしてみようかな
	        File file = this.getFileStreamPath(MainActivity.ichiranName);
	        // Restores the checked state from an earlier run. This runs after the setTextData
	        // calls, so a failure there has already deleted the file and the box stays unchecked.
	        if(file.exists()) {
	           checkBox1.setChecked(true);
	        }
		 }

	}
	//ここからアラーム
    private void setAlmStatus(Button bt, int lv, int alm_count, DisplayData dd){
        // A null dd leaves whatever background setTextData set. Entries whose getSimpleColor is
        // LTGRAY use the gray drawables and all others use the yellow ones; the "_line" variant is
        // chosen when today's alarm file for this slot exists.
        if(dd != null){
            //今日の色とアラーム設定見て設定塗り替え
            File file = this.getFileStreamPath(Common.getTodayAlmFileName(alm_count, lv));
            if(dd.getSimpleColor(alm_count) == Color.LTGRAY){
                if(file.exists()){
                    bt.setBackgroundResource(R.drawable.btn_ltgray_line);
                    
                }else{
                    bt.setBackgroundResource(R.drawable.btn_ltgray);
                }                
            }else{
                if(file.exists()){
                    bt.setBackgroundResource(R.drawable.btn_yellow_line);
                }else{
                    bt.setBackgroundResource(R.drawable.btn_yellow);                
                }
            }
            
        }
    }

    //色変更の時ファイル操作
    public void changeAlmStatus(Button bt, int lv, int alm_count, DisplayData dd){
        // Toggles using the same file test as setAlmStatus. An existing file is cancelled and the
        // plain drawable restored. A missing file triggers setNotification, and the outlined
        // drawable is shown only if it returns true, so a refused slot keeps its current look.
        if(dd != null){
            //今日の色とアラーム設定見て設定塗り替え
            File file = this.getFileStreamPath(Common.getTodayAlmFileName(alm_count, lv));
            if(dd.getSimpleColor(alm_count) == Color.LTGRAY){
                if(file.exists()){
                    removeNotification(lv, alm_count);
                    bt.setBackgroundResource(R.drawable.btn_ltgray);
                }else{
                    if(setNotification(lv, alm_count, dd)){
                        bt.setBackgroundResource(R.drawable.btn_ltgray_line);
                    }
                }                
            }else{
                if(file.exists()){
                    removeNotification(lv, alm_count);
                    bt.setBackgroundResource(R.drawable.btn_yellow);
                }else{
                    if(setNotification(lv, alm_count, dd)){
                        bt.setBackgroundResource(R.drawable.btn_yellow_line);
                    }
                }
            }
        }
    }
    
    /**
     * Returns false without scheduling when the slot's time text contains "開催中" or "本日", showing a
     * toast in each case. Otherwise the text is read as three colon-separated numbers added to the
     * current time as hours, minutes and seconds, so a text of 2:05:30 fires 2 h 5 min 30 s from
     * now. The trigger time and label are then written to the slot's file, which setAlmStatus and
     * changeAlmStatus test for later.
     */
    protected boolean setNotification(int lv, int alm_count,DisplayData dd){
        boolean rtn;
        String danjonName = dd.getText(alm_count);
        String sLastTime = dd.getTimeString(alm_count);
        // replace removes every "まで" in the entry text before "が始まりました" is appended; the result is
        // sent to the receiver with the row label in front.
        danjonName = danjonName.replace("まで", "");
        danjonName += "が始まりました";
        
        
        
        if(sLastTime.contains("開催中")){
            Toast.makeText(ListsActivity.this, "絶賛開催中です", Toast.LENGTH_SHORT).show();
            rtn = false;
        }else if(sLastTime.contains("本日")){
            Toast.makeText(ListsActivity.this, "本日分完了しています", Toast.LENGTH_SHORT).show();
            rtn = false;
        }else{
            String[]sSplit = sLastTime.split(":");
            Calendar calendar = Calendar.getInstance();
            // Calendar.add carries overflow into the larger fields: 45 minutes added at 10:30
            // gives 11:15, and a sum that passes midnight moves to the next day.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.HOUR_OF_DAY, Integer.parseInt(sSplit[0]));
            calendar.add(Calendar.MINUTE, Integer.parseInt(sSplit[1]));
            calendar.add(Calendar.SECOND, Integer.parseInt(sSplit[2]));

            
            Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
            // The receiver gets the label under the key "dangionName", spelled exactly as written
            // here.
            intent.putExtra("dangionName",idNameJapan[lv-1] + danjonName);
            intent.setType(alm_count + "_" + lv);
            // The intent's type, "alarm_count_lv", is what makes each of the 35 alarms a distinct
            // PendingIntent, since the request code is always 0. Extras take no part in that
            // match, so removeNotification can rebuild an equal intent without the name extra, and
            // FLAG_UPDATE_CURRENT puts the new name into a slot's PendingIntent set before.
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP takes the trigger as wall-clock milliseconds and wakes the device when
            // the alarm fires.
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            
            
            //フアイル作る感じ
            String todayAlmFileName = Common.getTodayAlmFileName(alm_count, lv);
            File file = this.getFileStreamPath(todayAlmFileName);
            // fileOutput appends, so the old file is removed first to leave a single
            // "millis:label" record, for example the trigger millis, a colon, then "Lv -19"
            // followed by the entry name.
            file.delete();
            this.fileOutput(todayAlmFileName, calendar.getTimeInMillis() + ":" + idNameJapan[lv -1] + danjonName);
            rtn = true;
        }
        return rtn;
    }

    /**
     * Rebuilds the slot's intent type to find its alarm, then deletes the slot's file whether or
     * not an alarm was pending; without the file, the next setAlmStatus or changeAlmStatus treats
     * the slot as having no alarm.
     */
    public void removeNotification(int lv, int alm_count){
        // 通知をキャンセルするには、同じPendingIntentが必要
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
        intent.setType(alm_count + "_" + lv);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        am.cancel(sender);
        
        String todayAlmFileName = Common.getTodayAlmFileName(alm_count, lv);
        File file = this.getFileStreamPath(todayAlmFileName);
        file.delete();


    }
    
	/**
	 * Returns null when the level's file for today cannot be read, because fileInput reports a
	 * missing file as null; otherwise analyzeData parses the content and returns it sorted.
	 */
	private DisplayData getDisplayData(int id){
		String fileName = Common.getTodayFileName(id);
		String sFinalData = fileInput(fileName);
		DisplayData dd;
		if(sFinalData == null){
			dd = null;
		}else{
			dd = analyzeData(sFinalData, id);
		}
		return dd;
	}
	/**
	 * A one-character time such as 7 is padded to " 7", so one- and two-character values both take
	 * two characters on the button.
	 */
	private void setTextData(DisplayData dd, Button bt, int count){
		try{
			String sTime = "" + dd.getTime(count);
			if(sTime.length() == 1){
				sTime = " " + sTime;
			}		
			bt.setText(sTime);
			// getColor supplies a drawable resource id here, not a colour value; when dd is
			// non-null, setAlmStatus later replaces this background.
			bt.setBackgroundResource(dd.getColor(count));
		}catch(Exception e){
			// Any failure, including the NullPointerException from a null dd for a missing level
			// file, deletes the list-setting file, so the checkbox comes up unchecked.
			this.deleteFile(MainActivity.ichiranName);
		}
	}
	/**
	 * Sets the formatter to Asia/Tokyo, so the date shown follows that zone rather than the
	 * device's; the caller's formatter is changed in place.
	 */
	private String getDays(DateFormat sdf){
		Date date = new Date();
		TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
		sdf.setTimeZone(tz);
		return sdf.format(date);
	}
	
	/**
	 * MODE_APPEND adds to any existing content instead of replacing it, and the text is written as
	 * UTF-8. Closing the writer flushes it and closes the stream underneath. An IOException is
	 * only printed, and the caller gets no signal.
	 */
	private void fileOutput(String filename, String data){
		try {
		   OutputStream out = this.openFileOutput(filename, Context.MODE_APPEND);
		   PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
		   writer.append(data);
		   writer.close();   
		} catch (IOException e) {
		   e.printStackTrace();
		}  
	}
		
	/**
	 * Joins all lines with no separator, so line breaks are dropped. Any IOException, including a
	 * missing file, makes it return null, which getDisplayData treats as no data for that level.
	 */
	private String fileInput(String filename){
		String rtn = null;
		try {
		     StringBuilder sb = new StringBuilder();
		     InputStream in = this.openFileInput(filename);
		     BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		     for (;;) {
		         String str = reader.readLine();
		         if (str == null) break;
		         sb.append(str);
		     }
		     reader.close();
		     rtn = sb.toString();
		 } catch (IOException e) {
		    Log.d("fileInputException","IOException " + filename);
		 }
		return rtn;
	}
	
	private DisplayData analyzeData(String finalData, int id){
		// sort's result, not the freshly built object, is what callers receive and index by slot 0
		// to 4.
		return new DisplayData(finalData, id).sort();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items and returns true.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("onTouch","touch start");
        // Handles only touches that no child view consumed. A release more than diff (200 px)
        // right of the press opens EventActivity, and one more than 200 px left of it closes the
        // screen. For example, pressing at x 100 and releasing at 350 gives 250 > 200, a right
        // swipe. The two tests exclude each other, so at most one fires per release.
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            lastTouchX = event.getX();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            currentX = event.getX();
            if ((currentX - lastTouchX) > diff) {
                this.startEventActivity();
            }
            if ((lastTouchX - currentX) > diff) {
            	this.finish();
            }
            break;
        }
        return true;
	}
	
	private void startEventActivity(){
		 // Starts EventActivity on top without finishing this screen, so going back returns here.
		 Intent intent = new Intent(this, EventActivity.class);
		 this.startActivity(intent);
	}
	
}
