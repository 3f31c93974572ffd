/*
 * A dialog setting that lets the user pick an integer between a minimum and a maximum in fixed
 * steps, and stores it as an int. The seek bar works in step counts: a progress p stands for p *
 * interval + min. onBindDialogView turns the stored value into a step, onProgressChanged turns the
 * step back into a value for the label, and onDialogClosed does the same for storage.
 * onCreateDialogView must run first, because the other three use the views it creates.
 */
package com.belrimex.android.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private final Context mContext;
	
	private TextView mValueText, mDefaultText;
	private SeekBar mSeekBar;
	private String mSuffix;
	/**
	 * mValue is the current stored value, set by onSetInitialValue and again on each confirmed
	 * close.
	 */
	private int mDefault, mMin, mMax, mValue, mInterval;
	
	private static final String androidns="http://schemas.android.com/apk/res/android";
	private static final String inhausens="http://schemas.inhausegames.com/apk/res/android";
	
	public SeekBarPreference(Context context, AttributeSet attrs) { 
		super(context, attrs); 
		mContext = context;
		// Used only for the "Default:" label; the framework gets its default through
		// onGetDefaultValue.
		mDefault = attrs.getAttributeIntValue(androidns, "defaultValue", 0);
	    mSuffix = attrs.getAttributeValue(inhausens, "seekBarSuffix");
	    mMin = attrs.getAttributeIntValue(inhausens, "seekBarMin", 0);
	    mMax = attrs.getAttributeIntValue(inhausens, "seekBarMax", 100);
	    mInterval = attrs.getAttributeIntValue(inhausens, "seekBarInterval", 1);
	}

	@Override 
	protected View onCreateDialogView() {   
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6,6,6,6);
		
		mValueText = new TextView(mContext);
		mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
		mValueText.setTextSize(24);
		layout.addView(mValueText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mDefaultText = new TextView(mContext);
		mDefaultText.setGravity(Gravity.CENTER_HORIZONTAL);
		mDefaultText.setTextSize(12);
		mDefaultText.setText("Default: "+mDefault);
		layout.addView(mDefaultText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mSeekBar = new SeekBar(mContext);
		mSeekBar.setOnSeekBarChangeListener(this);
		layout.addView(mSeekBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		   
		return layout; 
	} 
	
	@Override 
	protected void onBindDialogView(View v) { 
		super.onBindDialogView(v); 
		
		// Steps, not values: with min 10, max 100 and interval 5 the bar has 18 steps. Integer
		// division drops a partial last step, so min 0, max 10, interval 3 gives 3 steps, and 9 is
		// the highest value.
		mSeekBar.setMax((mMax - mMin)/mInterval); 
		// A stored value that is not on a step rounds down: 37 with min 10 and interval 5 gives
		// step 5, shown as 35.
		mSeekBar.setProgress((mValue-mMin)/mInterval); 
		// Progress 0 fires no change, so the value label is set here too.
		onProgressChanged(mSeekBar, mSeekBar.getProgress(), false);
	} 
	
	
	@Override 
	protected void onSetInitialValue(boolean restore, Object defaultValue) { 
		// On restore the persisted int is read, with 0 if none is stored; otherwise the default
		// comes from onGetDefaultValue as an Integer.
		mValue = restore ? getPersistedInt(0) : (Integer) defaultValue; 
	}  
	
	@Override 
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInteger(index, 0);
	} 
	
	@Override 
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Step 5 with interval 5 and min 10 is shown as 35.
		value = (value*mInterval)+mMin;
		// The suffix is appended with no space in between.
		String t = mSuffix == null ? Integer.toString(value) : Integer.toString(value)+mSuffix;
		mValueText.setText(t);
	}

	@Override public void onStartTrackingTouch(SeekBar seek) { }
	@Override public void onStopTrackingTouch(SeekBar seek) { }
	
	@Override protected void onDialogClosed(boolean positiveResult) {
		// A cancelled dialog leaves mValue and storage unchanged. The value is persisted whatever
		// the change listener returns.
		if (positiveResult && shouldPersist()) {
			mValue = (mSeekBar.getProgress() * mInterval) + mMin;
			callChangeListener(mValue);
			persistInt(mValue);
		}
	}
}
