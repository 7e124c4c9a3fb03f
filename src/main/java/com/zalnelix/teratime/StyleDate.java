/*
 * Turns a style key and a time into a display label, a drawable resource id and a plain color for
 * one entry. The constructor rewrites the time text, fills three parallel 40-slot tables, then
 * reads the number after "style" in the key to pick one slot. It copies that slot's values into
 * fields that the three getters return. Only slots 0 to 2 differ; slots 3 to 39 share one label
 * text, the white drawable and Color.WHITE.
 */
package com.zalnelix.teratime;

import android.graphics.Color;

public class StyleDate {
	/**
	 * Holds the selected table slot. It stays 0 when the key has no "style", so such keys get slot
	 * 0.
	 */
	int count = 0;
	String nameValue = "";
	int    colorValue = 0;
	int    simpleColorValue = 0;
	/**
	 * Appended after the parenthesized time in every label.
	 */
	String endWithStr = "まで";

	public StyleDate(String style, String timeStr){
		String[] styleName    = new String[40];
		int[]    styleColor   = new int[40];
		int[] simpleColor = new int[40];
		// Only the time rewrite is guarded. On failure timeStr keeps the value passed in, because
		// it is reassigned only after the whole expression succeeds. For "3.", split drops the
		// empty tail, timeSorce[1] throws, and the label shows "3.".
		try{
			// Decimal hours become h:m, rounded to the nearest minute by adding 0.5 before the
			// floor. For "3.5", 0.5*60 = 30 and floor(30.5) = 30, giving "3:30". For "12.25" the
			// result is "12:15", and "3.1" gives "3:06".
			if(timeStr != null && timeStr.contains(".")){
				String[] timeSorce = timeStr.split("\\.");
				timeStr = timeSorce[0] + ":" +  String.format("%02d", (int)Math.floor(0.5 + Double.parseDouble("0." + timeSorce[1]) * 60));
			}else{
				// Whole hours get the 時 suffix, so "15" becomes "15時".
				timeStr += "時";
			}
		}catch(Exception ex){}
		
		// Each label is a prefix, the time in parentheses, then endWithStr; slot 1 with "3.5"
		// gives メタル(3:30)まで.
		styleName[0] = "メンテ完了("+ timeStr + ")"+ endWithStr;
		styleName[1] = "メタル("+ timeStr + ")" + endWithStr;
		styleName[2] = "キング("+ timeStr + ")" + endWithStr;
		styleName[3] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[4] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[5] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[6] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[7] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[8] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[9] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[10] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[11] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[12] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[13] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[14] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[15] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[16] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[17] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[18] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[19] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[20] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[21] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[22] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[23] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[24] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[25] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[26] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[27] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[28] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[29] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[30] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[31] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[32] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[33] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[34] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[35] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[36] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[37] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[38] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		styleName[39] = "新ダンジョン("+ timeStr + ")" + endWithStr;
		
		// These are drawable resource ids, not colors. Slot n here must line up with slot n in
		// styleName and simpleColor.
		styleColor[0] = R.drawable.btn_white;
		styleColor[1] = R.drawable.btn_ltgray;
		styleColor[2] = R.drawable.btn_yellow;
		styleColor[3] = R.drawable.btn_white;
		styleColor[4] = R.drawable.btn_white;
		styleColor[5] = R.drawable.btn_white;
		styleColor[6] = R.drawable.btn_white;
		styleColor[7] = R.drawable.btn_white;
		styleColor[8] = R.drawable.btn_white;
		styleColor[9] = R.drawable.btn_white;
		styleColor[10] = R.drawable.btn_white;
		styleColor[11] = R.drawable.btn_white;
		styleColor[12] = R.drawable.btn_white;
		styleColor[13] = R.drawable.btn_white;
		styleColor[14] = R.drawable.btn_white;
		styleColor[15] = R.drawable.btn_white;
		styleColor[16] = R.drawable.btn_white;
		styleColor[17] = R.drawable.btn_white;
		styleColor[18] = R.drawable.btn_white;
		styleColor[19] = R.drawable.btn_white;
		styleColor[20] = R.drawable.btn_white;
		styleColor[21] = R.drawable.btn_white;
		styleColor[22] = R.drawable.btn_white;
		styleColor[23] = R.drawable.btn_white;
		styleColor[24] = R.drawable.btn_white;
		styleColor[25] = R.drawable.btn_white;
		styleColor[26] = R.drawable.btn_white;
		styleColor[27] = R.drawable.btn_white;
		styleColor[28] = R.drawable.btn_white;
		styleColor[29] = R.drawable.btn_white;
		styleColor[30] = R.drawable.btn_white;
		styleColor[31] = R.drawable.btn_white;
		styleColor[32] = R.drawable.btn_white;
		styleColor[33] = R.drawable.btn_white;
		styleColor[34] = R.drawable.btn_white;
		styleColor[35] = R.drawable.btn_white;
		styleColor[36] = R.drawable.btn_white;
		styleColor[37] = R.drawable.btn_white;
		styleColor[38] = R.drawable.btn_white;
		styleColor[39] = R.drawable.btn_white;

		// ARGB ints from android.graphics.Color, parallel to styleColor slot for slot.
		simpleColor[0] = Color.WHITE;
		simpleColor[1] = Color.LTGRAY;
		simpleColor[2] = Color.YELLOW;
	    simpleColor[3] = Color.WHITE;
	    simpleColor[4] = Color.WHITE;
	    simpleColor[5] = Color.WHITE;
	    simpleColor[6] = Color.WHITE;
	    simpleColor[7] = Color.WHITE;
	    simpleColor[8] = Color.WHITE;
	    simpleColor[9] = Color.WHITE;
	    simpleColor[10] = Color.WHITE;
	    simpleColor[11] = Color.WHITE;
	    simpleColor[12] = Color.WHITE;
	    simpleColor[13] = Color.WHITE;
	    simpleColor[14] = Color.WHITE;
	    simpleColor[15] = Color.WHITE;
	    simpleColor[16] = Color.WHITE;
	    simpleColor[17] = Color.WHITE;
	    simpleColor[18] = Color.WHITE;
	    simpleColor[19] = Color.WHITE;
	    simpleColor[20] = Color.WHITE;
	    simpleColor[21] = Color.WHITE;
	    simpleColor[22] = Color.WHITE;
	    simpleColor[23] = Color.WHITE;
	    simpleColor[24] = Color.WHITE;
	    simpleColor[25] = Color.WHITE;
	    simpleColor[26] = Color.WHITE;
	    simpleColor[27] = Color.WHITE;
	    simpleColor[28] = Color.WHITE;
	    simpleColor[29] = Color.WHITE;
	    simpleColor[30] = Color.WHITE;
	    simpleColor[31] = Color.WHITE;
	    simpleColor[32] = Color.WHITE;
	    simpleColor[33] = Color.WHITE;
	    simpleColor[34] = Color.WHITE;
	    simpleColor[35] = Color.WHITE;
	    simpleColor[36] = Color.WHITE;
	    simpleColor[37] = Color.WHITE;
	    simpleColor[38] = Color.WHITE;
	    simpleColor[39] = Color.WHITE;
		// indexOf finds the first "style", and everything after its five letters is parsed, so
		// "style2" gives 2 and "xstyle12" gives 12. This parse sits outside the try, so a
		// non-numeric tail throws NumberFormatException out of the constructor.
		if(style.indexOf("style")>=0){
			String subStyleValue = style.substring(style.indexOf("style")+5);
			count = Integer.parseInt(subStyleValue);
		}
		// A count outside 0 to 39 makes these reads throw ArrayIndexOutOfBoundsException. With
		// count 2 the fields become the キング label, btn_yellow and Color.YELLOW.
		nameValue  = styleName[count];
		colorValue = styleColor[count];
		simpleColorValue = simpleColor[count];
	}
	public String getName(){
		return nameValue;
	}
	/**
	 * Returns the R.drawable id taken from styleColor, not an ARGB value; getSimpleColor returns
	 * the color.
	 */
	public int getColor(){
		return colorValue;
	}
	public int getSimpleColor(){
		return simpleColorValue;
	}
}
