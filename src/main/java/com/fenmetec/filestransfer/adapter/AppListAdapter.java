/*
 * Lists installed applications, showing each one's label, package name, icon and the formatted
 * size of its APK file. Tapping an icon looks up the package's publicSourceDir and hands that
 * file's URI to sendFile. sendFile starts the transfer service on a new thread, using the host
 * stored under owner in the default shared preferences. That host is refreshed by discoverDevices,
 * a background ARP scan that is started several times per row bind and per click. formatFileSize
 * turns byte counts into short decimal or binary unit strings.
 */
package com.fenmetec.filestransfer.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.wifidirect.FileTransferService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.constant.ImageLoaderApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

public class AppListAdapter extends ArrayAdapter {
	private final Context context;
	private final PackageManager packageManager;
	/**
	 * This is the same list handed to the ArrayAdapter superclass; when it is null, the list shows
	 * as empty.
	 */
	private List<ApplicationInfo> apps = null;
	DisplayImageOptions displayOptions;
	String connectionType;
	SharedPreferences preferences;

	/**
	 * Returns the row's ApplicationInfo instead of using the superclass lookup.
	 */
	@Override
	public Object getItem(int position) {

		return getAppInfo(position);
	}

	public AppListAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.apps = objects;
		packageManager = context.getPackageManager();
		// The connection type comes from a private preferences file, separate from the default
		// preferences that hold owner. It is read once here, so a later change is only seen by a
		// new adapter.
		preferences = context.getSharedPreferences("filetransfer",
				Context.MODE_PRIVATE);
		connectionType = preferences.getString("con_type", "both");
		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(
				R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		
		ImageLoaderApp.initImageLoader(context);
		

	}

	@Override
	public int getCount() {
		return apps != null ? apps.size() : 0;
	}

	public ApplicationInfo getAppInfo(int position) {
		return apps != null ? apps.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh holder is made on every bind, and the child views are looked up again each time
		// instead of being cached in a tag.
		AppViewHolder holder = new AppViewHolder();
		discoverDevices();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflating with no parent means the layout's root layout parameters are not applied.
			convertView = inflater.inflate(R.layout.list_row, null);
		}
		ApplicationInfo appInfo = apps.get(position);
		discoverDevices();
		if (appInfo != null) {

			holder.appName = (TextView) convertView.findViewById(R.id.app_name);
			holder.packageName = (TextView) convertView
					.findViewById(R.id.app_package);
			holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
			TextView sizeView = (TextView) convertView.findViewById(R.id.app_size);

			holder.sendButton = (ImageButton) convertView
					.findViewById(R.id.send_button);

			holder.appName.setText(appInfo.loadLabel(packageManager));
			holder.packageName.setText(appInfo.packageName);
			holder.appIcon.setImageDrawable(appInfo.loadIcon(packageManager));

			discoverDevices();
			// At click time the package name is read back from this row's text view and looked up
			// again, so the file sent is the APK path the package manager reports at that moment.
			holder.appIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View appView) {
					discoverDevices();
					Log.d("con_type", connectionType);

					
						appView.startAnimation(new AlphaAnimation(1.0f, 0.1f));
						
						try {
							String packageName = holder.packageName.getText()
									.toString();
							ApplicationInfo applicationInfo = packageManager
									.getApplicationInfo(packageName, 0);
							Uri fileLocation = Uri.fromFile(new File(applicationInfo.publicSourceDir));
							Log.d("path of file", fileLocation.toString());
							sendFile(fileLocation);
							// The toast appears only after sendFile returns, which includes its
							// pause of about one second.
							Toast.makeText(context, "Sending...", Toast.LENGTH_SHORT).show();

						} catch (Exception ex) {
							ex.printStackTrace();
							Log.d("path of file", "this in exception");
						}
						Log.d("tag", "Servie is started");

						
				}
			});

			// The size shown is the length of the same APK file in SI units; if the package is
			// unknown, only the stack trace is printed and a recycled row keeps its old text.
			try {
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(
								holder.packageName.getText().toString(), 0);
				File file = new File(applicationInfo.publicSourceDir);
				long length = file.length();
				sizeView.setText(formatFileSize(length, true));

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		return convertView;
	}

	/**
	 * si chooses base 1000 with k, M, G and so on, or base 1024 with Ki, Mi, Gi and so on. exp is
	 * the whole number of unit steps: 1536 gives exp 1 and prints "1.5 kB" with si, or "1.5 KiB"
	 * without. Values below one unit print as plain bytes, such as "999 B".
	 */
	public static String formatFileSize(long size, boolean si) {
		int unit = si ? 1000 : 1024;
		if (size < unit)
			return size + " B";
		int exp = (int) (Math.log(size) / Math.log(unit));
		// The prefix letter is picked by exp - 1, covering kilo through exa.
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
	}

	class AppViewHolder {
		ImageButton sendButton;
		TextView appName;
		TextView packageName;
		ImageView appIcon;
	}

	/**
	 * Reads the ARP table and stores the address of a reachable peer as the
	 * transfer host ("owner").
	 */
	public void discoverDevices() {
		// Each call starts its own scanning thread and returns at once.
		Thread scanThread = new Thread(new Runnable() {

			@Override
			public void run() {
				BufferedReader br = null;
				try {

					br = new BufferedReader(new FileReader("/proc/net/arp"));
					String line;
					boolean isFirstLine = true;
					while ((line = br.readLine()) != null) {
						// skip the table header line
						if (isFirstLine) {
							isFirstLine = false;
							continue;
						}
						// Runs of spaces separate the columns; column 0 is the IP address and
						// column 3 the hardware address.
						String[] splitted = line.split(" +");
						if (splitted != null && splitted.length >= 4) {

							String ip = splitted[0];
							String mac = splitted[3];

							// The probe waits up to 500 ms for each table entry.
							boolean reachable = InetAddress.getByName(splitted[0])
									.isReachable(500);

							if (reachable) {
								Log.d("Device Information", ip + " : "
										+ mac);
								SharedPreferences.Editor editor = PreferenceManager
										.getDefaultSharedPreferences(context)
										.edit();
								// Each reachable entry replaces the stored owner, so the last
								// reachable one in the table is kept.
								editor.putString("owner", ip);
								editor.commit();

							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (br != null)
							br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}
		});
		scanThread.start();

	}

	/**
	 * The intent is built on a new thread, so owner is read when that thread runs, not when
	 * sendFile is called.
	 */
	private void sendFile(final Uri uri) {
		Thread sendingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String owner = PreferenceManager
						.getDefaultSharedPreferences(context).getString(
								"owner", null);
				Intent serviceIntent = new Intent(context,
						FileTransferService.class);
				serviceIntent
						.setAction("com.appsbazaar.filestransfer.SEND_FILE");
				serviceIntent.putExtra("file_url",
						uri.toString());
				serviceIntent.putExtra("go_host", owner);
				Log.d("hollis", " "+owner);
				serviceIntent.putExtra("go_port", 8988);
				context.startService(serviceIntent);

			}
		});
		// Waits on the thread object, which has not been started, for up to one second; since
		// nothing notifies it, the caller pauses for about that long before the send begins.
		synchronized (sendingThread) {
			try {
				sendingThread.wait(1000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		sendingThread.start();

	}

}
