/*
 * Lets the user pick one of seven alarm durations and keeps the choice in a private file named by
 * MainActivity.eternalFileName. onCreate wires the button to eternalSetting and, if the file
 * exists, reads it back through fileInput to show the matching label. eternalSetting's dialog
 * writes the chosen index through fileOutput, or deletes the file for the first entry, so an
 * absent file stands for the default. The file holds the index into eternalCount as decimal text.
 */
package com.zalnelix.teratime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class SettingActivity extends Activity {
	/**
	 * These are the dialog items and the on-screen labels. A position here is the value written to
	 * the file, so reordering or removing entries changes what saved files mean.
	 */
	private String[] eternalCount = {"標準","5秒","10秒","15秒","20秒","25秒","永続"};
	AlertDialog eternalAd = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		Button setbutton1 = (Button)findViewById(R.id.setbutton1);
		setbutton1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				eternalSetting();
			}
		});
		TextView settextView2 = (TextView)findViewById(R.id.settextView2);
        File eternalFile = getFileStreamPath(MainActivity.eternalFileName);
        // Without the file, settextView2 keeps its layout text. With it, stored text such as "3"
        // selects eternalCount[3].
        if(eternalFile.exists()){
        	String str = fileInput(MainActivity.eternalFileName);
        	settextView2.setText(eternalCount[Integer.parseInt(str)]);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	public void eternalSetting(){
		// eternalAd is non-null only while a dialog is open, so repeated taps open one dialog.
		// Every handler resets it, the back key's cancel too.
		if(eternalAd == null){
			eternalAd = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("鳴動時間を選んで下さい")
				.setItems(eternalCount, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							// Deleting before writing matters because fileOutput appends. Without
							// the delete, picking 2 and then 4 would leave "24", which onCreate
							// would use as an index past the end of the array.
							if(which == 0){
								deleteFile(MainActivity.eternalFileName);
							}else{
								deleteFile(MainActivity.eternalFileName);
								fileOutput(MainActivity.eternalFileName, ""+which);
							}
							eternalAd = null;
							TextView settextView2 = (TextView)findViewById(R.id.settextView2);
							settextView2.setText(eternalCount[which]);
						}
					}
				)
				.setNegativeButton("キャンセル", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							eternalAd = null;
						}
					}
				)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface dialog)
						{
							eternalAd = null;
						}
					}
				)
				.show();
		}
	}
	/**
	 * Joins all lines with no separator, so a file holding "3" yields "3". On IOException it logs
	 * the file name and returns null.
	 */
	private String fileInput(String fileName) {
		String rtn = null;
		try {
			//Activityのメソッド
			StringBuilder sb = new StringBuilder();
			InputStream in = openFileInput(fileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String lineBuffer;
			while(true) {
				lineBuffer = reader.readLine();
				if(lineBuffer == null) {
					break;
				}
				sb.append(lineBuffer);
			}
			reader.close();
			rtn = sb.toString();
		} catch (IOException e) {
			Log.d("fileInputException", "IOException " + fileName);
		}
		return rtn;
	}
    private void fileOutput(String fileName, String dataStr) {
		try {
			// Append mode keeps earlier content, which is why the caller deletes the file first.
			OutputStream out = openFileOutput(fileName, Context.MODE_APPEND | Context.MODE_WORLD_READABLE);
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
			writer.append(dataStr);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
