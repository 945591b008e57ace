/*
 * Robolectric tests on a phone stocked by TestHost that has created the group and sends to its own
 * address. They pick files in multi-select mode on the images and documents pages and press send.
 * Each started send service is then run by expectSend, which checks the service's file URL and
 * waits until the file arrives byte for byte with its name in the footer. assertNoMoreSends shows
 * that a batch held nothing more. The last test runs FileTransferService directly against a port
 * where nothing listens.
 */
package com.fenmetec.filestransfer.wifidirect;

import static com.fenmetec.filestransfer.wifidirect.TestHost.app;
import static com.fenmetec.filestransfer.wifidirect.TestHost.expectSend;
import static com.fenmetec.filestransfer.wifidirect.TestHost.ext;
import static com.fenmetec.filestransfer.wifidirect.TestHost.nextStarted;
import static com.fenmetec.filestransfer.wifidirect.TestHost.page;
import static com.fenmetec.filestransfer.wifidirect.TestHost.stockedGroupOwner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.ImagesFragment;
import com.fenmetec.filestransfer.child.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

/** Batches of checked files go out one after another, and a failed send leaves the app running. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	MainActivity activity;

	@Before
	public void phone() throws Exception {
		activity = stockedGroupOwner();
	}

	/**
	 * Builds a new row view for the position and clicks its check box, so the adapter's click
	 * handling changes the selection without any on-screen row.
	 */
	private static void tick(Adapter adapter, int position, int checkBox) {
		adapter.getView(position, null, null).findViewById(checkBox).performClick();
	}

	/** The gallery cell's check box takes the cell's position as its id, so it is found by place. */
	private static void tickImage(Adapter gallery, int position) {
		((ViewGroup) gallery.getView(position, null, null)).getChildAt(2).performClick();
	}

	private static void assertNoMoreSends() {
		// Runs the looper 3 seconds ahead, then requires that no further service was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void imageBatchesSendExactlyTheCheckedImagesInOrder() throws Exception {
		ImagesFragment images = (ImagesFragment) page(activity, 1);
		View root = images.getView();
		root.findViewById(R.id.multi).performClick();
		root.findViewById(R.id.send).performClick();
		assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());

		// A separate adapter instance is used, and its check-box clicks change the selection that
		// the fragment's send button reads.
		ImagesFragment.GalleryAdapter gallery = images.new GalleryAdapter();
		tickImage(gallery, 0);
		tickImage(gallery, 2);
		// A cell's children are used by place: 0 opens the picture, 1 is shown when the cell is
		// checked, 2 is the check box.
		ViewGroup cell = (ViewGroup) gallery.getView(2, null, null);
		assertTrue(((CheckBox) cell.getChildAt(2)).isChecked());
		assertEquals(View.VISIBLE, cell.getChildAt(1).getVisibility());
		cell.getChildAt(0).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ext("DCIM/new.png").getPath(), view.getData().getPath());
		root.findViewById(R.id.send).performClick();
		expectSend(activity, ext("DCIM/old.png"));
		expectSend(activity, ext("DCIM/new.png"));
		assertNoMoreSends();

		// The selection is kept after a batch and each tick toggles it. With 0 and 2 still held,
		// ticking 0 and 1 leaves 1 and 2, which is why mid.png and then new.png are sent.
		tickImage(gallery, 0);
		tickImage(gallery, 1);
		root.findViewById(R.id.send).performClick();
		expectSend(activity, ext("DCIM/mid.png"));
		expectSend(activity, ext("DCIM/new.png"));
		assertNoMoreSends();

		root.findViewById(R.id.send).performClick();
		// The first send of this batch is taken without running it. After cancel and a return to
		// multi mode, the next send that is run is mid.png.
		nextStarted();
		root.findViewById(R.id.cancel).performClick();
		root.findViewById(R.id.multi).performClick();
		root.findViewById(R.id.send).performClick();
		expectSend(activity, ext("DCIM/mid.png"));
	}

	@Test
	public void documentBatchesSendTheCheckedDocumentsInOrder() throws Exception {
		View files = page(activity, 4).getView();
		files.findViewById(R.id.multi).performClick();
		ListView list = (ListView) files.findViewById(R.id.list);
		tick(list.getAdapter(), 0, R.id.sendFile);
		tick(list.getAdapter(), 1, R.id.sendFile);
		Button send = (Button) files.findViewById(R.id.send);
		// With two documents ticked, the button text carries the count as "send_2".
		assertEquals("send_2", send.getText().toString());
		send.performClick();
		expectSend(activity, ext("notes.txt"));
		expectSend(activity, ext("report.pdf"));
		assertNoMoreSends();

		tick(list.getAdapter(), 0, R.id.sendFile);
		tick(list.getAdapter(), 2, R.id.sendFile);
		send.performClick();
		expectSend(activity, ext("report.pdf"));
		expectSend(activity, ext("letter.doc"));
		assertNoMoreSends();

		tick(list.getAdapter(), 0, R.id.sendFile);
		send.performClick();
		// Pressing send twice: the first send that is run is report.pdf, one more service is taken
		// without running it, and after that no send follows, even after 500 ms plus the 3 seconds
		// of looper time.
		send.performClick();
		expectSend(activity, ext("report.pdf"));
		nextStarted();
		Thread.sleep(500);
		assertNoMoreSends();

		files.findViewById(R.id.cancel).performClick();
		// Cancel leaves all three documents in the list.
		assertEquals(3, list.getAdapter().getCount());
		files.findViewById(R.id.multi).performClick();
		tick(list.getAdapter(), 1, R.id.sendFile);
		send.performClick();
		expectSend(activity, ext("report.pdf"));
	}

	@Test
	public void sendToAPortWhereNothingListensFailsQuietly() throws Exception {
		// Binding to port 0 takes a free port, and closing it right away leaves a port where
		// nothing listens.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Intent send = new Intent(app(), FileTransferService.class).setAction("com.appsbazaar.filestransfer.SEND_FILE")
				.putExtra("file_url", Uri.fromFile(ext("notes.txt")).toString()).putExtra("go_host", "127.0.0.1")
				.putExtra("go_port", closed.getLocalPort()).putExtra("broadcast_name", "file");
		// onHandleIntent runs on the test thread, so its connection failure has finished before
		// the checks below: no broadcast was sent and the activity is still open.
		Robolectric.buildService(FileTransferService.class, send).create().get().onHandleIntent(send);
		assertTrue(shadowOf(app()).getBroadcastIntents().isEmpty());
		assertTrue(!activity.isFinishing());
	}
}
