/*
 * Shows one Connect button as the whole screen. Its click opens a two-item dialog, and the chosen
 * index decides the "type" extra of the MainActivity it starts. No choice is kept here;
 * MainActivity learns it only through that extra.
 */
package com.fenmetec.filestransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenmetec.filestransfer.child.MainActivity;

/**
 * The launcher. Connect offers Create Group and Join Group; each opens MainActivity with the
 * extra "type" set to "create" or "join".
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The button is set directly as the content view, so it becomes the first child of
		// android.R.id.content, which is where the tests look for it.
		Button connect = new Button(this);
		connect.setText("Connect");
		connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(StartActivity.this).setItems(
						new String[] { "Create Group", "Join Group" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(StartActivity.this, MainActivity.class);
								// Index 0 is the first item, Create Group, and gives "create"; any
								// other index, here only 1 (Join Group), gives "join".
								intent.putExtra("type", which == 0 ? "create" : "join");
								startActivity(intent);
							}
						}).show();
			}
		});
		setContentView(connect);
	}
}
