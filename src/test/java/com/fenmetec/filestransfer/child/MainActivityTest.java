package com.fenmetec.filestransfer.child;

import static com.fenmetec.filestransfer.wifidirect.TestHost.app;
import static com.fenmetec.filestransfer.wifidirect.TestHost.footer;
import static com.fenmetec.filestransfer.wifidirect.TestHost.idleUntil;
import static com.fenmetec.filestransfer.wifidirect.TestHost.pager;
import static com.fenmetec.filestransfer.wifidirect.TestHost.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.MediaStoreStandIn;
import com.fenmetec.filestransfer.ProActivity;
import com.fenmetec.filestransfer.wifidirect.Help;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The application's WifiManager; its shadow supplies scan results, and it holds the configured
	 * networks that the back test inspects.
	 */
	WifiManager wifiManager;

	@Before
	public void host() {
		MediaStoreStandIn.register();
		wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	@Test
	public void createGroupShowsStatusAndSevenPagesInStepWithTabs() throws Exception {
		// startMain returns only once the pager has an adapter, so the page and tab counts below
		// are read after the pages exist.
		MainActivity activity = startMain("create");
		assertEquals("Group not Created", footer(activity, R.id.group_st).getText().toString());
		assertEquals("File Share", footer(activity, R.id.header).getText().toString());
		assertEquals(7, pager(activity).getAdapter().getCount());
		assertEquals(7, activity.getSupportActionBar().getTabCount());
		// Pager and tabs are checked both ways: picking tab 4 moves the pager to item 4, and
		// setting item 6 on the pager selects tab 6.
		activity.getSupportActionBar().getTabAt(4).select();
		assertEquals(4, pager(activity).getCurrentItem());
		pager(activity).setCurrentItem(6);
		assertEquals(6, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	/** A phone whose hotspot request is taken but whose access point never comes up. */
	public static class HotspotNeverUp extends WifiManager {
		/**
		 * Passes the host manager's hidden "mService" field, read by reflection, so this subclass
		 * is built on the same backing service.
		 */
		public HotspotNeverUp(WifiManager host) {
			super(app(), ReflectionHelpers.getField(host, "mService"), Looper.getMainLooper());
		}

		/**
		 * Reports every enable request as accepted, while isWifiApEnabled always reports the
		 * access point off, so anything that polls for it never sees it come up.
		 */
		public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
			return true;
		}

		public boolean isWifiApEnabled() {
			return false;
		}
	}

	@Test
	public void createGroupEndsWhenTheHotspotNeverComesUp() throws Exception {
		// The Wi-Fi service is replaced on the base context before the activity is built, so the
		// activity gets HotspotNeverUp instead of the stock manager.
		ShadowContextImpl context = Shadow.extract(app().getBaseContext());
		context.setSystemService(Context.WIFI_SERVICE, new HotspotNeverUp(wifiManager));
		MainActivity activity = startMain("create");
		assertEquals("Group not Created", footer(activity, R.id.group_st).getText().toString());
	}

	/**
	 * Puts one ScanResult per given SSID into the shadow's scan list and starts MainActivity as
	 * "join". Unlike startMain it does not wait for the pages, because a join may end without
	 * them.
	 */
	private MainActivity join(String... ssids) {
		ScanResult[] results = new ScanResult[ssids.length];
		for (int i = 0; i < ssids.length; i++) {
			results[i] = new ScanResult();
			results[i].SSID = ssids[i];
		}
		shadowOf(wifiManager).setScanResults(Arrays.asList(results));
		Intent intent = new Intent(app(), MainActivity.class).putExtra("type", "join");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void joinGroupShowsTheTapTargetAndJoinsOnTap() throws Exception {
		final MainActivity activity = join("home", "jupiter");
		final ViewGroup wave = (ViewGroup) activity.waveDialog.findViewById(R.id.wave_view);
		// The tap target is the wave view's last child; it starts invisible and the test waits for
		// it to be shown before clicking it.
		final View target = wave.getChildAt(wave.getChildCount() - 1);
		assertEquals(View.INVISIBLE, target.getVisibility());
		idleUntil("the tap target", new Callable<Boolean>() {
			public Boolean call() {
				return target.getVisibility() == View.VISIBLE;
			}
		});
		target.performClick();
		// Pages appear only after the tap, and then the footer reads "group join" and the activity
		// stays open.
		idleUntil("the pages", new Callable<Boolean>() {
			public Boolean call() {
				return pager(activity).getAdapter() != null;
			}
		});
		assertEquals("group join", footer(activity, R.id.group_st).getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void joinGroupWithoutJupiterSaysNoGroupFoundAndCloses() throws Exception {
		MainActivity activity = join("home", "office");
		// The looper is first run 5 seconds ahead, and then run further until the activity
		// finishes. The toast text here ends with a space.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		idleUntil("the scan", () -> activity.isFinishing());
		assertEquals("No group found ", ShadowToast.getTextOfLatestToast());

		// A null scan list leads to a second activity that finishes within 5 seconds of looper
		// time, and its toast has no trailing space, so the two toast texts tell the two endings
		// apart.
		shadowOf(wifiManager).setScanResults(null);
		MainActivity noResults = Robolectric.buildActivity(MainActivity.class,
				new Intent(app(), MainActivity.class).putExtra("type", "join")).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(noResults.isFinishing());
		assertEquals("No group found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backForgetsJupiterAndLeaves() throws Exception {
		MainActivity activity = startMain("create");
		WifiConfiguration saved = new WifiConfiguration();
		// The saved SSID is written exactly as the configured-network list is then searched for
		// it.
		saved.SSID = "\"\"jupiter\"\"";
		wifiManager.addNetwork(saved);
		activity.getSupportActionBar().getCustomView().findViewById(R.id.back_button).performClick();
		for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
			assertFalse(saved.SSID.equals(config.SSID));
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpAndFooterStatusOpenTheirScreens() throws Exception {
		MainActivity activity = startMain("create");
		activity.getSupportActionBar().getCustomView().findViewById(R.id.help).performClick();
		// getNextStartedActivity takes the intent off the queue, so each later call sees only what
		// was started after it.
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		Help helpScreen = Robolectric.buildActivity(Help.class, help).setup().get();
		TextView text = (TextView) ((ViewGroup) helpScreen.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("To Share File click on Connect Button"));

		footer(activity, R.id.foot_st).performClick();
		Intent pro = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProActivity.class.getName(), pro.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(ProActivity.class, pro).setup().get().isFinishing());
		// After the help and pro intents are taken, the queue is empty, so the two clicks started
		// no other activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
