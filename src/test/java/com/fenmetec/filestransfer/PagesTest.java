/*
 * Checks the pages of a stocked group-owner MainActivity by pager index: 0 apps, 1 images, 2
 * music, 3 video, 4 files, 5 gallery and 6 storage. Each test reads rows through the page's
 * adapter and compares the texts in the row views. It then clicks the row's send control and
 * checks the result with expectSend. Some tests add or delete files or media rows partway through
 * to see how a page reacts.
 */
package com.fenmetec.filestransfer;

import static com.fenmetec.filestransfer.wifidirect.TestHost.expectSend;
import static com.fenmetec.filestransfer.wifidirect.TestHost.ext;
import static com.fenmetec.filestransfer.wifidirect.TestHost.makePng;
import static com.fenmetec.filestransfer.wifidirect.TestHost.media;
import static com.fenmetec.filestransfer.wifidirect.TestHost.page;
import static com.fenmetec.filestransfer.wifidirect.TestHost.stockedGroupOwner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.adapter.StorageListAdapter;
import com.fenmetec.filestransfer.child.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Each page lists what the phone holds, and its button sends an item to this machine's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	MainActivity activity;

	/**
	 * Runs before every test, so each test starts from a newly stocked activity even though the
	 * tests add and delete files.
	 */
	@Before
	public void phone() throws Exception {
		activity = stockedGroupOwner();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Matches on the text shown in a freshly built row view, not on the adapter's items, so the
	 * lookup depends on the layout id given. A missing title fails the test with that title in the
	 * message.
	 */
	private static int indexOf(Adapter adapter, String title, int id) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (title.equals(text(adapter.getView(i, null, null), id))) {
				return i;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	@Test
	public void appsPageListsInstalledAppsAndSendsThePackage() throws Exception {
		ListView list = (ListView) page(activity, 0).getView().findViewById(R.id.list);
		indexOf(list.getAdapter(), "com.example.maps", R.id.app_package);
		View row = list.getAdapter().getView(indexOf(list.getAdapter(), "com.example.notes", R.id.app_package), null, list);
		assertEquals("2.5 kB", text(row, R.id.app_size));
		// The icon, not the row, sends the app. The expected file is the package's
		// publicSourceDir, read back from the package manager.
		row.findViewById(R.id.app_icon).performClick();
		ApplicationInfo notes = activity.getPackageManager().getApplicationInfo("com.example.notes", 0);
		expectSend(activity, new File(notes.publicSourceDir));
	}

	@Test
	public void imagesPageShowsDatesNewestFirstAndSendsATappedImage() throws Exception {
		ImagesFragment images = (ImagesFragment) page(activity, 1);
		// Three stocked images, newest first: one under 2016/06/01 and two that share 2015/01/01.
		assertEquals(3, images.imageItems.size());
		assertEquals(ext("DCIM/new.png").getPath(), images.imageItems.get(0).getPath());
		assertEquals("2016/06/01", images.imageItems.get(0).getHeaderText());
		assertEquals("2015/01/01", images.imageItems.get(1).getHeaderText());
		// Header ids are the dates' digits, 20160601 and 20150101, so different dates get
		// different headers and the same date shares one.
		assertTrue(images.imageItems.get(0).getHeaderId() != images.imageItems.get(1).getHeaderId());
		assertEquals(images.imageItems.get(1).getHeaderId(), images.imageItems.get(2).getHeaderId());
		// A separate DateGridAdapter2 over the fragment's own items, grid, loader and options lets
		// header and cell views be read by position.
		DateGridAdapter2 grid = new DateGridAdapter2(activity, images.imageItems, images.assetGrid,
				images.imageLoader, images.displayOptions);
		assertEquals("2016/06/01", ((TextView) grid.getHeaderView(0, null, images.assetGrid)).getText());
		grid.getView(0, null, images.assetGrid).findViewById(R.id.grid_item).performClick();
		expectSend(activity, ext("DCIM/new.png"));

		// The image is added to the media rows after the page was built. The multi click is
		// expected to re-read them and show four cells, and cancel is expected to leave four items
		// in imageItems.
		media.add("images", makePng(ext("DCIM"), "late.png", 20), "date_added", 1464782400L);
		images.getView().findViewById(R.id.multi).performClick();
		assertEquals(4, ((GridView) images.getView().findViewById(R.id.asset_grid)).getAdapter().getCount());
		// Building the fourth cell's view checks that the newly added image can be drawn without
		// error.
		images.new GalleryAdapter().getView(3, null, null);
		images.getView().findViewById(R.id.cancel).performClick();
		assertEquals(4, images.imageItems.size());
	}

	@Test
	public void musicPageListsTracksAndSendsOne() throws Exception {
		ListView list = (ListView) page(activity, 2).getView().findViewById(R.id.list);
		// Two stocked tracks. Row 0, "first", is an 11-byte file, so it shows "11 B", and its
		// duration shows "3:05".
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("first", text(row, R.id.song_name));
		assertEquals("3:05", text(row, R.id.song_duration));
		assertEquals("11 B", text(row, R.id.song_size));
		// Building row 0 opened album art through MediaStoreStandIn.openFile, and this flag shows
		// that the row closed the descriptor again.
		assertTrue(MediaStoreStandIn.artClosed);
		row.findViewById(R.id.sendAudio).performClick();
		expectSend(activity, ext("Music/first.mp3"));
	}

	@Test
	public void videoPageListsVideosAndSendsOne() throws Exception {
		ListView list = (ListView) page(activity, 3).getView().findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("trip", text(row, R.id.song_name));
		// An hour-long duration is expected as 60:00, because minutes are not folded into hours.
		assertEquals("60:00", text(row, R.id.song_duration));
		row.findViewById(R.id.sendVideo).performClick();
		expectSend(activity, ext("Movies/trip.mp4"));
	}

	@Test
	public void filesPageListsDocumentsAndSendsOne() throws Exception {
		ListView list = (ListView) page(activity, 4).getView().findViewById(R.id.list);
		// Three stocked documents. Row 1 is report.pdf on the storage root, listed by its title
		// without the extension.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("report", text(row, R.id.song_name));
		assertEquals("11 B", text(row, R.id.song_size));
		row.findViewById(R.id.sendFile).performClick();
		expectSend(activity, ext("report.pdf"));
	}

	@Test
	public void galleryPageOpensAFolderSendsAnImageAndGoesBack() throws Exception {
		View gallery = page(activity, 5).getView();
		GridView grid = (GridView) gallery.findViewById(R.id.gridView);
		String root = Environment.getExternalStorageDirectory().toString();
		// A folder cell shows the folder's name with its image count in parentheses; DCIM holds
		// three images, hence "DCIM(3)".
		int dcim = indexOf(grid.getAdapter(), "DCIM(3)", R.id.textView1);
		// The position is passed as the id as well.
		grid.performItemClick(grid.getAdapter().getView(dcim, null, grid), dcim, dcim);
		assertEquals("DCIM", text(gallery, R.id.header));
		assertEquals(3, grid.getAdapter().getCount());
		// Inside a folder, cells are matched by full path in textView rather than by folder label.
		int mid = indexOf(grid.getAdapter(), ext("DCIM/mid.png").getPath(), R.id.textView);
		grid.performItemClick(grid.getAdapter().getView(mid, null, grid), mid, mid);
		expectSend(activity, ext("DCIM/mid.png"));

		// Back returns to the storage root, and the header then shows the root's full path.
		gallery.findViewById(R.id.back_button).performClick();
		assertEquals(root, text(gallery, R.id.header));
		dcim = indexOf(grid.getAdapter(), "DCIM(3)", R.id.textView1);
		// The folder is emptied and removed while its cell is still listed. The next click then
		// opens a folder that no longer exists, and the page is expected to show its name with no
		// cells rather than fail.
		for (File image : ext("DCIM").listFiles()) {
			image.delete();
		}
		ext("DCIM").delete();
		grid.performItemClick(grid.getAdapter().getView(dcim, null, grid), dcim, dcim);
		assertEquals("DCIM", text(gallery, R.id.header));
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void storagePageOpensAFolderAndSendsAFile() throws Exception {
		// An empty subfolder is made before the page is built, so Music later lists three entries:
		// the two stocked tracks and "old".
		ext("Music/old").mkdir();
		ListView list = (ListView) page(activity, 6).getView().findViewById(R.id.list);
		StorageListAdapter storage = (StorageListAdapter) list.getAdapter();
		indexOf(storage, "notes.txt", R.id.song_name);
		// On this page the same sendVideo button opens a folder, and the adapter replaces its
		// entries with the folder's contents in place.
		storage.getView(indexOf(storage, "Music", R.id.song_name), null, list).findViewById(R.id.sendVideo).performClick();
		assertEquals(3, storage.getCount());
		storage.getView(indexOf(storage, "second.mp3", R.id.song_name), null, list).findViewById(R.id.sendVideo).performClick();
		expectSend(activity, ext("Music/second.mp3"));
		// "old" is deleted before its button is clicked, so opening it lists nothing and the
		// adapter ends empty.
		ext("Music/old").delete();
		storage.getView(indexOf(storage, "old", R.id.song_name), null, list).findViewById(R.id.sendVideo).performClick();
		assertEquals(0, storage.getCount());
	}
}
