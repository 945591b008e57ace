/*
 * Shows audio tracks, each described by a map of strings, as rows with title, duration, size,
 * album art and a send button. Each map is read by the keys title, duration, size, icon (a numeric
 * album id) and uri (a file path). Pressing send starts the transfer service with that file and
 * the host stored under owner in the default shared preferences. That host is kept up to date by
 * discoverDevices, a background ARP scan started several times per bind and per click.
 */
package com.fenmetec.filestransfer.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsbazaar.filestransfer.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> items;



	public AudioListAdapter(ArrayList<HashMap<String, String>> items,
			Context context)
	{
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	volatile int position;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		this.position = position;
		// A new holder is made on every bind, and the child views are looked up each time instead
		// of being cached.
		AudioViewHolder holder = new AudioViewHolder();
		discoverDevices();
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.audio_row, parent, false);
			discoverDevices();
		}
		holder.albumArt = (ImageView) convertView.findViewById(R.id.app_icon);
		holder.titleText = (TextView) convertView.findViewById(R.id.song_name);
		holder.durationText = (TextView) convertView
				.findViewById(R.id.song_duration);
		holder.sizeText = (TextView) convertView.findViewById(R.id.song_size);
		holder.sendButton = (ImageButton) convertView
				.findViewById(R.id.sendAudio);
		discoverDevices();
		// Any failure in this block, including a missing or non-numeric icon value, replaces all
		// three texts with "Unknown", even texts that were already set.
		try {
			holder.titleText.setText(items.get(position).get("title"));
			holder.durationText.setText(items.get(position).get("duration"));
			holder.sizeText.setText(items.get(position).get("size"));
			long albumId = Long
					.parseLong(items.get(position).get("icon"));
			// loadAlbumArt returns null when there is no artwork, and a null bitmap clears the
			// image.
			holder.albumArt.setImageBitmap(loadAlbumArt(albumId));
		} catch (Exception ex)
		{
			ex.printStackTrace();
			holder.titleText.setText("Unknown");
			holder.durationText.setText("Unknown");
			holder.sizeText.setText("Unknown");
			discoverDevices();
		}
		// A new listener is set on every bind, so it captures the position now shown in this row.
		holder.sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View audioView)
			{
				discoverDevices();
				try {
					

					audioView.startAnimation(new AlphaAnimation(1.0f, 0.1f));

					String owner = PreferenceManager
							.getDefaultSharedPreferences(context).getString(
									"owner", null);
					// The uri entry is a plain file path; a null entry makes new File throw, and
					// the catch below only logs it.
					String location = items.get(position).get("uri");
					Uri fileUri = Uri.fromFile(new File(location));
					Log.d("audio uri", fileUri.toString());
					Intent serviceIntent = new Intent(context,
							com.fenmetec.filestransfer.wifidirect.FileTransferService.class);
					// Unlike the image grid, this request adds no broadcast_name extra.
					serviceIntent
							.setAction("com.appsbazaar.filestransfer.SEND_FILE");
					serviceIntent.putExtra("file_url",
							fileUri.toString());
					serviceIntent.putExtra("go_host", owner);
					Log.d("ownerbrenna", String.valueOf(owner));
					serviceIntent.putExtra("go_port", 8988);
					context.startService(serviceIntent);

				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.d("path of file", "this in exception");
				}

			}
		});
		return convertView;
	}

	class AudioViewHolder {
		ImageButton sendButton;
		TextView titleText;
		TextView durationText;
		TextView sizeText;
		ImageView albumArt;

	}

	/**
	 * Appends the album id to the media store's album-art content URI, opens it and decodes the
	 * bitmap from the file descriptor; any exception, such as an album with no art, leads to a
	 * null result.
	 */
	public Bitmap loadAlbumArt(Long albumId) {
		Bitmap bm = null;
		try {
			Uri sArtworkUri = Uri
					.parse("content://media/external/audio/albumart");
			Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);

			ParcelFileDescriptor fd = context.getContentResolver()
					.openFileDescriptor(uri, "r");
			if (fd != null)
			{
				bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
				fd.close();
			}
		} catch (Exception e)
		{
		}
		return bm;
	}

	/**
	 * Reads the ARP table and stores the address of a reachable peer as the
	 * transfer host ("owner").
	 */
	public void discoverDevices()
	{
		// The scan runs on its own thread, so binding and clicking are not held up by the probes.
		Thread scanThread = new Thread(new Runnable() {

			@Override
			public void run()
			{
				BufferedReader br = null;
				try
				{

					br = new BufferedReader(new FileReader(
							"/proc/net/arp"));
					String line;
					boolean isFirstLine = true;
					while ((line = br.readLine()) != null)
					{
						// skip the table header line
						if (isFirstLine)
						{
							isFirstLine = false;
							continue;
						}
						// Column 0 holds the IP address and column 3 the hardware address; shorter
						// lines are skipped.
						String[] splitted = line.split(" +");
						if (splitted != null && splitted.length >= 4)
						{

							String ip = splitted[0];
							String mac = splitted[3];

							// Each entry is probed with a 500 ms timeout.
							boolean reachable = InetAddress.getByName(
									splitted[0])
									.isReachable(500);

							if (reachable)
							{
								Log.d("Device Information", ip + " : "
										+ mac);
								SharedPreferences.Editor editor = PreferenceManager
										.getDefaultSharedPreferences(context)
										.edit();
								// A later reachable entry overwrites an earlier one, so the last
								// reachable address in the table wins.
								editor.putString("owner", ip);
								editor.commit();

							}
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					try
					{
						if (br != null)
							br.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}

				}

			}
		});
		scanThread.start();

	}

}
