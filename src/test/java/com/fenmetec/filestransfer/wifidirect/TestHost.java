package com.fenmetec.filestransfer.wifidirect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.appsbazaar.filestransfer.R;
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

	/** Waits for the next service the app starts and runs it, as the phone would. */
	public static Intent runNextSend() throws Exception {
		final Intent[] started = new Intent[1];
		idleUntil("a send", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(app()).getNextStartedService();
				return started[0] != null;
			}
		});
		Robolectric.buildService(FileTransferService.class, started[0]).create().get().onHandleIntent(started[0]);
		return started[0];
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
