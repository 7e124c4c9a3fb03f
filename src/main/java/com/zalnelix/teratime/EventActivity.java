/*
 * Screen that shows event text in an editable field, fetches a fresh copy over HTTP on request,
 * caches it in the app-private file event.txt and shares the field's text to other apps. On
 * creation it shows the cached file if present, or a prompt otherwise. getWebEvent builds the URL
 * from a host stored in MainActivity.ipFileName and starts AsyncHttpRequest with this activity as
 * its callback. setDataStr then shows and saves the result.
 */
package com.zalnelix.teratime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class EventActivity extends Activity implements HttpRequestInterface{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //タイトルバーを削除
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_event);
        
		Button button1 = (Button)findViewById(R.id.eventbutton1);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getWebEvent();
			}
        });
        
		Button button5 = (Button)findViewById(R.id.eventbutton5);
		button5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			    final Intent intent = new Intent();
			    intent.setAction(Intent.ACTION_SEND);
			    intent.setType("text/plain");
			    // Shares the field's current text, including any user edits, with fixed hashtags
			    // appended.
			    intent.putExtra(Intent.EXTRA_TEXT,getTodayString());
			
			    try {
			        startActivity(intent);
			    } catch (Exception e) {
			    	Toast.makeText(EventActivity.this, "対象のアプリがありません", Toast.LENGTH_SHORT).show();
			    }
			}
        });

		TextView textView5 = (TextView)findViewById(R.id.eventtextView5);
		textView5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventActivity.this.finish();
			}
		});
        
		String fileName = "event.txt";
		// getFileStreamPath points at the directory openFileOutput writes to, so this detects the
		// copy saved by setDataStr.
		File file= this.getFileStreamPath(fileName);
		if(file.exists()){
			EditText eventEditText1 = (EditText)findViewById(R.id.eventeditText1);
			eventEditText1.setText(fileInput(fileName));
		}else{
			EditText eventEditText1 = (EditText)findViewById(R.id.eventeditText1);
			eventEditText1.setText("イベント情報はボタンを押すと読み込みます。", TextView.BufferType.NORMAL);
		}

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

	@Override
	public void setDataStr(String dataStr) {
		Log.d("setDataStr","dataStr="+dataStr);
		try{
			EditText eventEditText1 = (EditText)findViewById(R.id.eventeditText1);
			// The save below still runs if showing the text fails.
			eventEditText1.setText(dataStr, TextView.BufferType.NORMAL);
		}catch(Exception e){
			
		}
		
		//読み込んだイベント情報を保存
		String fileName = "event.txt";
		fileOutput(fileName, dataStr);
	}

	public void getWebEvent(){
        try{
            // fileInput appends \r\n to every line, so stripping them leaves the bare host. A
            // missing file makes fileInput return null, and replaceAll then throws, which the
            // catch below reports as a toast.
            String ipad = fileInput(MainActivity.ipFileName).replaceAll("\r\n","");
            
            AsyncHttpRequest task = new AsyncHttpRequest( this, false );//このクラスを渡す
            task.execute( "http://"+ipad+"/tr/event.txt" );
			
        }catch(Exception e){
		    Toast.makeText(this, "データ取得中に問題発生しました" + e, Toast.LENGTH_LONG).show();
        }
	}
	
	private String getTodayString(){
		EditText eventEditText1 = (EditText)findViewById(R.id.eventeditText1);
		return eventEditText1.getText().toString() + "#爆速テラバト時間割  #爆速時間割";
	}
	
	private void fileOutput(String fileName,String dataStr){
		try {
			// MODE_PRIVATE replaces any earlier contents. An IOException is only logged.
			OutputStream out = openFileOutput(fileName,MODE_PRIVATE);
			  PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
			  writer.append(dataStr);
			  writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//ファイル読み込み処理
	private String fileInput(String fileName){
		// Returns null when the file cannot be opened or read.
		String rtn = null ;
		try {
		  InputStream in = openFileInput( fileName );
		  BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		  StringBuilder sb = new StringBuilder();
		  String lineBuffer;
	      while (true) {
	           lineBuffer = reader.readLine();
	           if ( lineBuffer != null ) {
	               sb.append( lineBuffer + "\r\n");
	           } else {
	               break;
	           }
	     }
	     reader.close();
	     rtn = sb.toString();
		} catch (IOException e) {
			Log.d("fileInputException","IOException " + fileName );
		}
		return rtn ;
	}

	@Override
	public void setReGetDataStr(String reGetDataStr) {
	}

}
