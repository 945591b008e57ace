/*
 * Checks that the package's launch intent names StartActivity. It also checks that each of the two
 * Connect choices starts MainActivity with the matching "type" extra, "create" for item 0 and
 * "join" for item 1.
 */
package com.fenmetec.filestransfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenmetec.filestransfer.child.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void connectOffersCreateAndJoinGroup() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.appsbazaar.filestransfer");
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		String[] types = { "create", "join" };
		// One activity serves both rounds. Picking an item dismisses the dialog, so each round
		// clicks Connect again and takes the latest dialog.
		for (int item = 0; item < 2; item++) {
			((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(2, dialog.getListView().getAdapter().getCount());
			shadowOf(dialog).clickOnItem(item);
			// getNextStartedActivity removes the intent it returns, so the second round sees only
			// the Join Group start.
			Intent next = shadowOf(start).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(types[item], next.getStringExtra("type"));
		}
	}
}
