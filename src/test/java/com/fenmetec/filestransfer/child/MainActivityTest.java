package com.fenmetec.filestransfer.child;

import static com.fenmetec.filestransfer.wifidirect.TestHost.footer;
import static com.fenmetec.filestransfer.wifidirect.TestHost.pager;
import static com.fenmetec.filestransfer.wifidirect.TestHost.startMain;
import static org.junit.Assert.assertEquals;

import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void mediaStore() {
		MediaStoreStandIn.register();
	}

	@Test
	public void createGroupShowsStatusAndSevenPagesInStepWithTabs() throws Exception {
		MainActivity activity = startMain("create");
		assertEquals("Group not Created", footer(activity, R.id.group_st).getText().toString());
		assertEquals("File Share", footer(activity, R.id.header).getText().toString());
		assertEquals(7, pager(activity).getAdapter().getCount());
		assertEquals(7, activity.getSupportActionBar().getTabCount());
		activity.getSupportActionBar().getTabAt(4).select();
		assertEquals(4, pager(activity).getCurrentItem());
		pager(activity).setCurrentItem(6);
		assertEquals(6, activity.getSupportActionBar().getSelectedNavigationIndex());
	}
}
