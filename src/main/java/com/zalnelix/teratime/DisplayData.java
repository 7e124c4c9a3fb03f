/*
 * Parses a fetched markup fragment into timed slots, each with a label, a drawable resource, a
 * plain color and a start time in fractional hours, and tracks which slot is current. The
 * constructor first fills every slot with a maintenance placeholder. It then overwrites slots from
 * each class="..." value and its >time< text via StyleDate, sets maxCount to the highest index to
 * cycle through, and calls checkCount to pick the first slot whose hour has not passed in Tokyo
 * time. The no-argument getters read the current slot, countUp and sort move it, and getTimeString
 * turns a slot's time into a countdown or status text.
 */
package com.zalnelix.teratime;

import android.graphics.Color;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class DisplayData{

	//転送用ボタン表示情報
	String[] styleTextList = new String[Common.DANGION_MAX];
	/**
	 * Drawable resource ids for the button background, kept alongside the plain Color ints in the
	 * next array.
	 */
	int[] styleColorList = new int[Common.DANGION_MAX];
	int[] styleSimpleColorList = new int[Common.DANGION_MAX];
	/**
	 * Start time in hours, where the fraction is part of an hour, e.g. 19.5 means 19:30. The
	 * placeholder -1 is below every hour, so checkCount never stops on it before maxCount.
	 */
	double[] timeLimit = new double[Common.DANGION_MAX];
	boolean[] notifyCheck = new boolean[Common.DANGION_MAX];
	/**
	 * Index of the current slot, used by every getter and setter without an index argument.
	 */
	int nowCount = 0;
	/**
	 * Inclusive highest index; countUp wraps to 0 after it. The default 2 stays when no class is
	 * found.
	 */
	int maxCount = 2;	//何段目あるか
	/**
	 * The value 1 gives labels containing メタル an extra hour of grace in checkCount and
	 * getTimeString.
	 */
	int lv = 0;	//現在のレベル(段数)
	
	/**
	 * Each parsed time text must be a valid double, or Double.parseDouble throws. Slots up to
	 * index 4 are written, so five entries need DANGION_MAX of at least 5.
	 */
	public DisplayData(String finalData, int lv){
		this.lv = lv;
		for(int i=0; i < Common.DANGION_MAX; i++){
			styleTextList[i] = "メンテナンス中";
			styleColorList[i] = R.drawable.btn_red;
			styleSimpleColorList[i] = Color.RED;
			timeLimit[i] = -1;
			notifyCheck[i] = false;
		}
		
		String style;
		String timeString;
		// A match at position 0 or no match skips parsing and leaves all placeholders, with
		// maxCount 2.
		int classCount = finalData.indexOf("class");
		if(classCount > 0){
			// The +7 skips the seven characters of class=" and the value runs to the next quote,
			// e.g. class="x">20.5< gives style x and time "20.5".
			int start = classCount+7;
			int end =  start + finalData.substring(start).indexOf("\"");
			style = finalData.substring(start, end);
			// Cutting at the closing quote makes the following > and < searches find this
			// element's own text.
			finalData = finalData.substring(end);
			start = finalData.indexOf(">") + 1;
			end =  finalData.indexOf("<");
			timeString = finalData.substring(start, end);
			StyleDate sd = new StyleDate(style, timeString);
			styleTextList[0] = sd.getName();
			styleColorList[0] = sd.getColor();
			styleSimpleColorList[0] = sd.getSimpleColor();
			timeLimit[0] = Double.parseDouble(timeString);
			
			finalData = finalData.substring(end+1);
			start = finalData.indexOf(">") + 1;
			end =  finalData.indexOf("<");
			// Empty text or no further < means each later time sits in its own class element.
			// Otherwise the later times follow as bare text and reuse the first style.
			if(end == -1 || end-start == 0){
				classCount = finalData.indexOf("class");
				if(classCount == -1){
					// checkCount runs while maxCount still holds 2, so nowCount may reach 1 or 2.
					// Those slots then copy slot 0's label and colors, with time left at -1,
					// before maxCount drops to 0.
					checkCount();
					if(nowCount > 0){
						styleTextList[1] = sd.getName();
						styleColorList[1] = sd.getColor();
						styleSimpleColorList[1] = sd.getSimpleColor();
						styleTextList[2] = sd.getName();
						styleColorList[2] = sd.getColor();
						styleSimpleColorList[2] = sd.getSimpleColor();
					}
					maxCount = 0;
					return;
				}
				start = classCount+7;
				end =  start + finalData.substring(start).indexOf("\"");
				style = finalData.substring(start, end);
				finalData = finalData.substring(end);
				start = finalData.indexOf(">") + 1;
				end =  finalData.indexOf("<");
				timeString = finalData.substring(start, end);
				StyleDate sd1 = new StyleDate(style, timeString);
				styleTextList[1] = sd1.getName();
				styleColorList[1] = sd1.getColor();
				styleSimpleColorList[1] = sd1.getSimpleColor();
				timeLimit[1] = Double.parseDouble(timeString);
				
				finalData = finalData.substring(end+1);
				// Each missing class ends parsing with maxCount set to the last slot filled, here
				// 1.
				classCount = finalData.indexOf("class");
				if(classCount == -1){
					maxCount = 1;
					checkCount();
					return;
				}
				start = classCount+7;
				end =  start + finalData.substring(start).indexOf("\"");
				style = finalData.substring(start, end);
				finalData = finalData.substring(end);
				start = finalData.indexOf(">") + 1;
				end =  finalData.indexOf("<");
				timeString = finalData.substring(start, end);
				StyleDate sd2 = new StyleDate(style, timeString);
				styleTextList[2] = sd2.getName();
				styleColorList[2] = sd2.getColor();
				styleSimpleColorList[2] = sd2.getSimpleColor();
				timeLimit[2] = Double.parseDouble(timeString);
				
				finalData = finalData.substring(end+1);
				classCount = finalData.indexOf("class");
				if(classCount == -1){
					maxCount = 2;
					checkCount();
					return;
				}
				start = classCount+7;
				end =  start + finalData.substring(start).indexOf("\"");
				style = finalData.substring(start, end);
				finalData = finalData.substring(end);
				start = finalData.indexOf(">") + 1;
				end =  finalData.indexOf("<");
				timeString = finalData.substring(start, end);
				StyleDate sd3 = new StyleDate(style, timeString);
				styleTextList[3] = sd3.getName();
				styleColorList[3] = sd3.getColor();
				styleSimpleColorList[3] = sd3.getSimpleColor();
				timeLimit[3] = Double.parseDouble(timeString);
				
				finalData = finalData.substring(end+1);
				classCount = finalData.indexOf("class");
				if(classCount == -1){
					maxCount = 3;
					checkCount();
					return;
				}
				start = classCount+7;
				end =  start + finalData.substring(start).indexOf("\"");
				style = finalData.substring(start, end);
				finalData = finalData.substring(end);
				start = finalData.indexOf(">") + 1;
				end =  finalData.indexOf("<");
				timeString = finalData.substring(start, end);
				StyleDate sd4 = new StyleDate(style, timeString);
				styleTextList[4] = sd4.getName();
				styleColorList[4] = sd4.getColor();
				styleSimpleColorList[4] = sd4.getSimpleColor();
				timeLimit[4] = Double.parseDouble(timeString);
				maxCount = 4;
				checkCount();
				return;
			}else{
				// Slot 1's time is this bare text, shown with the first element's style.
				timeString = finalData.substring(start, end);
				StyleDate sd1 = new StyleDate(style, timeString);
				styleTextList[1] = sd1.getName();
				styleColorList[1] = sd1.getColor();
				styleSimpleColorList[1] = sd1.getSimpleColor();
				timeLimit[1] = Double.parseDouble(timeString);
				
				finalData = finalData.substring(end+1);
				start = finalData.indexOf(">") + 1;
				end =  finalData.indexOf("<");
				// No third bare time means only slots 0 and 1 were filled.
				if(end == -1 || end-start == 0){
					maxCount = 1;
					checkCount();
					return;	//1の時がある
				}
				Log.d("DisplayData start",""+start);
				Log.d("DisplayData end",""+end);
				Log.d("DisplayData finalData",""+finalData);
				timeString = finalData.substring(start, end);
				StyleDate sd2 = new StyleDate(style, timeString);
				styleTextList[2] = sd2.getName();
				styleColorList[2] = sd2.getColor();
				styleSimpleColorList[2] = sd2.getSimpleColor();
				timeLimit[2] = Double.parseDouble(timeString);
				Log.d("DisplayData time2",""+timeLimit[2]);
				
				finalData = finalData.substring(end+1);
				classCount = finalData.indexOf("class");
				if(classCount == -1){
					maxCount = 2;
					checkCount();
					return;	//2の時
				}
				// From slot 3 on, each time comes from its own class element, and getStyleDate
				// returns the text after it for the next search.
				finalData = getStyleDate(finalData,classCount,3);
				classCount = finalData.indexOf("class");
				if(classCount == -1){
					maxCount = 3;
					checkCount();
					return;	//3の時
				}
				getStyleDate(finalData,classCount,4);
				maxCount = 4;
				checkCount();
				return;	//4の時
			}
			
		}
		// Reached only when no class was found after position 0, so nowCount runs from 0 through
		// the -1 placeholders up to maxCount 2.
		checkCount();
	}

	/**
	 * Fills the slot at index count from the element found at classCount and returns the input
	 * that follows its time text.
	 */
	private String getStyleDate(String finalData,int classCount,int count){
		int start = classCount+7;
		int end =  start + finalData.substring(start).indexOf("\"");
		String style = finalData.substring(start, end);
		finalData = finalData.substring(end);
		start = finalData.indexOf(">") + 1;
		end =  finalData.indexOf("<");
		String timeString = finalData.substring(start, end);
		StyleDate sd = new StyleDate(style, timeString);
		styleTextList[count] = sd.getName();
		styleColorList[count] = sd.getColor();
		styleSimpleColorList[count] = sd.getSimpleColor();
		timeLimit[count] = Double.parseDouble(timeString);
		return finalData.substring(end+1);
	}
	public String getText(){
		return styleTextList[nowCount];
	}
	public String getText(int count){
		return styleTextList[count];
	}
	public int getColor(){
		return styleColorList[nowCount];
	}
	public int getColor(int count){
		return styleColorList[count];
	}
	public int getSimpleColor(){
		return styleSimpleColorList[nowCount];
	}
	public int getSimpleColor(int count){
		return styleSimpleColorList[count];
	}
	public double getTime(){
		return timeLimit[nowCount];
	}
	/**
	 * Drops the fraction, e.g. 20.5 gives 20.
	 */
	public int getTime(int count){
		return (int)timeLimit[count];
	}
	public boolean getNotifyCheck(){
		return notifyCheck[nowCount];
	}
	public void setNotifyCheck(boolean check){
		notifyCheck[nowCount] = check;
	}
	public void setNotifyCheck(boolean check, int alm_count){
		notifyCheck[alm_count] = check;
	}
	
	
	public String getTimeString(){
		double timeDora = timeLimit[nowCount];
		String s;
		TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTimeZone(tz);
		
		Calendar doraCalendar = Calendar.getInstance(tz);
		doraCalendar.setTimeZone(tz);
		// Splits the fractional hour, e.g. 20.5 gives hour 20 and (0.5 * 60) minute 30, set on
		// today's date in Tokyo.
		int timeDoraHour = (int)Math.floor(timeDora);
		int timeDoraMinute = (int)((timeDora - timeDoraHour) * 60);
		
		doraCalendar.set(Calendar.HOUR_OF_DAY, timeDoraHour);
		doraCalendar.set(Calendar.MINUTE, timeDoraMinute);
		doraCalendar.set(Calendar.SECOND, 0);

		// Both calendars carry absolute instants, so the difference is the time left to the slot's
		// start.
		long timeDiff = doraCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
		if(timeDiff > 0){
			// Example: 5,025,000 ms is 5025 s, giving 01:23:45.
			int timeDiffInt = (int) timeDiff / 1000;
			int second = timeDiffInt%60;
			int minutes = (timeDiffInt%3600)/60;
			int hours = timeDiffInt/3600;
			s = String.format("%02d:%02d:%02d", hours, minutes, second);
		}
		else{
			// A start passed by under one hour (3,600,000 ms) counts as ongoing, and under two
			// hours for level-1 labels containing メタル. A placeholder label containing メンテ then
			// shows 時間確認中. Example: a start of 21.0 at 21:30 is -1,800,000 ms, so it is ongoing.
			if((lv==1 && getText().contains("メタル") && timeDiff > -7200000) || (timeDiff > -3600000))
				s = styleTextList[nowCount].contains("メンテ")?"時間確認中":"絶賛開催中";
			else
				s = "本日分完了";
		}

		return s;
	}
	/**
	 * Same computation as getTimeString() for the slot at count.
	 */
	public String getTimeString(int count){
		double timeDora = timeLimit[count];
		String s;
		TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTimeZone(tz);
		
		Calendar doraCalendar = Calendar.getInstance(tz);
		doraCalendar.setTimeZone(tz);
		int timeDoraHour = (int)Math.floor(timeDora);
		int timeDoraMinute = (int)((timeDora - timeDoraHour) * 60);
		
		doraCalendar.set(Calendar.HOUR_OF_DAY, timeDoraHour);
		doraCalendar.set(Calendar.MINUTE, timeDoraMinute);
		doraCalendar.set(Calendar.SECOND, 0);

		long timeDiff = doraCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
		if(timeDiff > 0){
			int timeDiffInt = (int) timeDiff / 1000;
			int second = timeDiffInt%60;
			int minutes = (timeDiffInt%3600)/60;
			int hours = timeDiffInt/3600;
			s = String.format("%02d:%02d:%02d", hours, minutes, second);
		}
		else{
			if((lv==1 && getText(count).contains("メタル") && timeDiff > -7200000) || (timeDiff > -3600000))
				s = styleTextList[count].contains("メンテ")?"時間確認中":"絶賛開催中";
			else
				s = "本日分完了";
		}
		
		return s;
	}
	
	/**
	 * Moves nowCount forward from its current value, never back, past slots whose hour is below
	 * the current Tokyo hour. It stops at maxCount or DANGION_MAX-1.
	 */
	private void checkCount(){
		TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTimeZone(tz);
		int timeNow = nowCalendar.get(Calendar.HOUR_OF_DAY);
		Log.d("checkCount nowCount",""+nowCount);
		while(nowCount < (Common.DANGION_MAX-1)){
			double timeDora = timeLimit[nowCount];
			Log.d("checkCount timeDora",""+timeDora);
			Log.d("checkCount timeNow",""+timeNow);
			// Example: at 21:10 a slot at 20.5 is passed, unless lv is 1 and the label has メタル,
			// since 20.5 >= 20.
			if(lv==1 && getText().contains("メタル") && timeDora >= timeNow - 1)
				break;
			else if(timeDora >= timeNow)
				break;
			else if(nowCount >= maxCount)
				break;
			nowCount++;
		}
	}
	/**
	 * Cycles 0 to maxCount, e.g. with maxCount 2 it goes 2 to 0.
	 */
	public void countUp(){
		int newUpCount = nowCount + 1;
		if(newUpCount > maxCount)
			newUpCount = 0;
		nowCount = newUpCount;
	}
	public int getNowCount(){
		return nowCount;
	}
	public int getMaxCount(){
		return maxCount;
	}
	public int getLv(){
		return lv;
	}
	/**
	 * Exchange-sorts slots 0 through maxCount by ascending time. All five arrays swap together so
	 * each slot keeps its own label, colors and flag.
	 */
	public DisplayData sort(){
		for(int i=0; i<=maxCount-1; i++){
			for(int j=i+1; j<=maxCount; j++){
				if(timeLimit[i] > timeLimit[j]){
					String tmpStyleText = styleTextList[i];
					styleTextList[i] = styleTextList[j];
					styleTextList[j] = tmpStyleText;
					
					int tmpStyleColor = styleColorList[i];
					styleColorList[i] = styleColorList[j];
					styleColorList[j] = tmpStyleColor;
					
					int tmpStyleSimpleColor = styleSimpleColorList[i];
					styleSimpleColorList[i] = styleSimpleColorList[j];
					styleSimpleColorList[j] = tmpStyleSimpleColor;
					
					double tmpTimeLimit = timeLimit[i];
					timeLimit[i] = timeLimit[j];
					timeLimit[j] = tmpTimeLimit;
					
					boolean tmpNotifyCheck = notifyCheck[i];
					notifyCheck[i] = notifyCheck[j];
					notifyCheck[j] = tmpNotifyCheck;
				}
			}
		}
		// nowCount is not reset, so the current slot is chosen only from its present index onward.
		checkCount();
		return this;
	}
}
