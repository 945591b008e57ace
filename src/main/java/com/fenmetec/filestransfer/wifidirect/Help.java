package com.fenmetec.filestransfer.wifidirect;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.appsbazaar.filestransfer.R;

/**
 * Tells how to share: Connect, then Create Group or Join Group.
 */
public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(16, 16, 16, 16);
		text.setText(getText(R.string.help));
		setContentView(text);
	}
}
