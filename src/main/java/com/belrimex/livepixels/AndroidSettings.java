/*
 * Reads typed settings from a private preferences file. When nothing is stored it falls back to
 * the Settings default for the key, or to "", 0 or false. A default of a different type than
 * requested fails the cast with a ClassCastException.
 */
package com.belrimex.livepixels;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AndroidSettings extends Settings {
	public static final String PREFS_NAME = "livePixelsPrefs";
	
	private SharedPreferences prefs;
	
	public AndroidSettings(Context context){
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	protected Object get(String key, Type type) {
		Object o;
		
		Object def = getDefault(key);
		
		switch(type){
		case String:
			o = prefs.getString(key, (def != null) ? (String)def : "");
			break;
		case Integer:
			o = prefs.getInt(key, (def != null) ? (Integer)def : 0);
			break;
		// Any type other than String and Integer is read as a boolean.
		default:
			o = prefs.getBoolean(key, (def != null) ? (Boolean)def : false);
			break;
		}
		
		return o;
	}

	@Override
	public String getDeviceBoard() {
		// Reports the hardware board name from Build.
		return Build.BOARD;
	}
}
