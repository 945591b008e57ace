package com.fenmetec.filestransfer.wifidirect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.MediaStoreStandIn;
import com.fenmetec.filestransfer.child.MainActivity;
import com.fenmetec.filetransferjupiter.DeviceInfoTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * What the tests do as the phone's host: files in external storage, the "owner" preference, the
 * main looper's clock, and running the services that the app starts.
 */
public class TestHost {
	/** The media store that stock() filled. */
	public static MediaStoreStandIn media;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Sends go to this machine, where the app's own DeviceInfoTask receives them. */
	public static void sendToSelf() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("owner", "127.0.0.1").commit();
	}

	/** Runs the main looper, 100 ms of its clock at a time, until the condition holds. */
	public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Starts MainActivity with the given "type" and waits until it shows its pages. */
	public static MainActivity startMain(String type) throws Exception {
		Intent intent = new Intent(app(), MainActivity.class).putExtra("type", type);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		final MainActivity activity = controller.get();
		idleUntil("the pages", new Callable<Boolean>() {
			public Boolean call() {
				return pager(activity).getAdapter() != null;
			}
		});
		return activity;
	}

	public static ViewPager pager(MainActivity activity) {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	public static TextView footer(MainActivity activity, int id) {
		return (TextView) activity.getSupportActionBar().getCustomView().findViewById(id);
	}

	/** Waits for the next service the app starts and gives it, not run. */
	public static Intent nextStarted() throws Exception {
		final Intent[] started = new Intent[1];
		idleUntil("a send", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(app()).getNextStartedService();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Waits for the next service the app starts and runs it, as the phone would. */
	public static Intent runNextSend() throws Exception {
		Intent started = nextStarted();
		Robolectric.buildService(FileTransferService.class, started).create().get().onHandleIntent(started);
		return started;
	}

	/** Waits until the file has arrived whole and its name shows in the footer status. */
	public static void awaitReceived(final MainActivity activity, final File sent) throws Exception {
		final File received = received(sent.getName());
		idleUntil("receipt of " + sent.getName(), new Callable<Boolean>() {
			public Boolean call() {
				return received.length() == sent.length()
						&& sent.getName().equals(footer(activity, R.id.foot_st).getText().toString());
			}
		});
		assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(received.toPath()));
	}

	/** Runs the next send, which must be of file, and waits until it has arrived. */
	public static void expectSend(MainActivity activity, File file) throws Exception {
		received(file.getName()).delete();
		Intent send = runNextSend();
		assertEquals(file.getPath(), Uri.parse(send.getStringExtra("file_url")).getPath());
		awaitReceived(activity, file);
	}

	/** Shows page k of the pager and gives its fragment. */
	public static Fragment page(MainActivity activity, int k) {
		pager(activity).setCurrentItem(k);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + k);
	}

	public static File ext(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/**
	 * What the phone holds: three images of two dates in DCIM, two tracks in Music, two videos in
	 * Movies, three documents at the top of external storage, all in the media store stand-in;
	 * the document types in the host's MIME table; two installed apps with their package files.
	 */
	public static void stock() throws IOException {
		media = MediaStoreStandIn.register();
		media.add("images", makePng(ext("DCIM"), "old.png", 40), "date_added", 1420113600L);
		media.add("images", makePng(ext("DCIM"), "mid.png", 60), "date_added", 1420113600L);
		media.add("images", makePng(ext("DCIM"), "new.png", 80), "date_added", 1464782400L);
		media.add("audio", makeFile(ext("Music"), "first.mp3", "first track"), "duration", 185000, "album_id", 7);
		media.add("audio", makeFile(ext("Music"), "second.mp3", "second"), "duration", 61000, "album_id", 8);
		media.add("video", makeFile(ext("Movies"), "clip.mp4", "a short clip"), "duration", 9000);
		media.add("video", makeFile(ext("Movies"), "trip.mp4", "a long trip"), "duration", 3600000);
		String[][] types = { { "txt", "text/plain" }, { "pdf", "application/pdf" }, { "doc", "application/msword" },
				{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
				{ "xls", "application/vnd.ms-excel" },
				{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" } };
		for (String[] type : types) {
			shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(type[0], type[1]);
		}
		media.add("file", makeFile(ext(""), "notes.txt", "some notes"), "mime_type", "text/plain");
		media.add("file", makeFile(ext(""), "report.pdf", "%PDF report"), "mime_type", "application/pdf");
		media.add("file", makeFile(ext(""), "letter.doc", "a letter"), "mime_type", "application/msword");
		installApp("com.example.notes", makeFile(app().getCacheDir(), "notes.apk", new String(new char[2500])));
		installApp("com.example.maps", makeFile(app().getCacheDir(), "maps.apk", "maps"));
	}

	/** A stocked phone that sends to itself, having created the group. */
	public static MainActivity stockedGroupOwner() throws Exception {
		stock();
		sendToSelf();
		return startMain("create");
	}

	private static void installApp(String packageName, File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	public static File received(String name) {
		return new File(new File(Environment.getExternalStorageDirectory(), DeviceInfoTask.FOLDER), name);
	}

	public static File makeFile(File dir, String name, String content) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/** A real PNG picture of the given size. */
	public static File makePng(File dir, String name, int size) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}
}
