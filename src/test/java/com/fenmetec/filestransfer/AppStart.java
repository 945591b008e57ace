/*
 * Runs the app's start-up inside Robolectric and prints each stage to standard error instead of
 * asserting. It resolves the package's launch intent, builds that activity, clicks its first
 * content child and picks the dialog's first item. It then builds the MainActivity that was
 * started and waits until its pager has an adapter. TestHost.stock prepares the host before any
 * activity exists. The output gives the footer header and group status texts, the tab titles and
 * the page count.
 */
package com.fenmetec.filestransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.child.MainActivity;
import com.fenmetec.filestransfer.wifidirect.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * Starts the app in its host as a phone's launcher would: the manifest's launcher activity, then
 * Connect and Create Group; prints what the screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component name rather than a fixed class, so whatever
		// the manifest marks as launcher is what starts. The unchecked cast holds only when that
		// name is an Activity.
		Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// before they are read.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		TestHost.stock();
		Activity start = launch(TestHost.app().getPackageManager().getLaunchIntentForPackage("com.appsbazaar.filestransfer"));
		Button connect = (Button) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
		System.err.println("Launcher " + start.getClass().getSimpleName() + " shows: [" + connect.getText() + "]");
		connect.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		System.err.println("Connect offers: " + items.getItem(0) + ", " + items.getItem(1));
		// Item 0 is Create Group, so the next started intent carries type "create".
		shadowOf(dialog).clickOnItem(0);
		final MainActivity main = launch(shadowOf(start).getNextStartedActivity());
		// Footer and tabs are read only after TestHost.idleUntil sees an adapter on main's pager.
		TestHost.idleUntil("the pages", new Callable<Boolean>() {
			public Boolean call() {
				return TestHost.pager(main).getAdapter() != null;
			}
		});
		System.err.println("Create Group: " + text(main, R.id.header) + " | group status: " + text(main, R.id.group_st));
		ActionBar bar = main.getSupportActionBar();
		StringBuilder tabs = new StringBuilder();
		// Titles are joined with commas and nothing goes before the first, so three tabs print as
		// "A,B,C".
		for (int i = 0; i < bar.getTabCount(); i++) {
			tabs.append(i == 0 ? "" : ",").append(bar.getTabAt(i).getText());
		}
		System.err.println(bar.getTabCount() + " tabs:" + tabs + " | pages: " + TestHost.pager(main).getAdapter().getCount());
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) TestHost.footer(main, id)).getText().toString();
	}
}
