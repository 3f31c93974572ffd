/*
 * A settings entry whose dialog shows a text from its XML attributes and a positive button that
 * opens a link. The constructor reads the text from the android namespace attribute "text" and the
 * link from the custom namespace attribute "link". onCreateDialogView builds the body as a single
 * text view. showDialog then replaces the positive button's handler, so pressing it starts a view
 * intent for the link instead of closing the dialog the usual way.
 */
package com.belrimex.android.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FullVersionDialog extends DialogPreference {
	private final Context context;
	private String text, link;
	private static final String androidns="http://schemas.android.com/apk/res/android";
	private static final String inhausens="http://schemas.inhausegames.com/apk/res/android";

	public FullVersionDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setPositiveButtonText("Play Store");
		text = attrs.getAttributeValue(androidns, "text");
		link = attrs.getAttributeValue(inhausens, "link");
	}
	
	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
        // getDialog only returns the dialog once super.showDialog has built it, so this must come
        // after that call.
        final AlertDialog dialog = (AlertDialog) getDialog();
        // A view listener on the button replaces the handler the dialog installed, so the dialog
        // no longer closes by itself; that is why dismiss is called below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				dialog.dismiss();
			}
		});
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView textView = new TextView(context);
		// Padding is in raw pixels, while the text size below is in scaled points.
		textView.setPadding(24, 24, 24, 24);
		textView.setTextSize(16f);
    	textView.setText(text);
        
		layout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return layout;
	}	
}
