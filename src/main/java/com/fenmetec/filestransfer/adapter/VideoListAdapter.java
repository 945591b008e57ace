/*
 * Lists videos and sends a chosen one to a peer device. Each row is a map of strings read by key
 * ("title", "duration", "size", a MediaStore id under "icon", and a file path under "uri") and is
 * bound into a video_row view with a micro thumbnail. Every bind and every tap calls findOwner,
 * which starts a background thread that scans the kernel ARP table and saves a reachable IP
 * address under "owner" in the default SharedPreferences. The click handler reads that key and
 * passes it, with the file's URI and port 8988, to FileTransferService, so a tap sees whatever an
 * earlier scan saved, or null if none has.
 */
package com.fenmetec.filestransfer.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.wifidirect.FileTransferService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoListAdapter extends BaseAdapter{
	/**
	 * Rows in display order, held by reference; getCount and getItem read this list directly.
	 */
	ArrayList<HashMap<String, String>> items;
	LayoutInflater inflater;
	Context context;
	static int currentPosition;
	public VideoListAdapter(ArrayList<HashMap<String, String>> items, Context contexts) {
		this.items = items;
		context = contexts;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {

		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		currentPosition = position;
		// Each bind starts three separate scan threads, and the last scan to finish decides
		// "owner".
		findOwner();
		if(convertView==null){
			    view = inflater.inflate(R.layout.video_row, parent,false);
		}
		ImageView thumbnailView = (ImageView) view.findViewById(R.id.app_icon);
		TextView titleView = (TextView)view.findViewById(R.id.song_name);
		TextView durationView = (TextView) view.findViewById(R.id.song_duration);
		TextView sizeView = (TextView) view.findViewById(R.id.song_size);
		ImageButton sendButton = (ImageButton) view.findViewById(R.id.sendVideo);
		findOwner();
		try{
			titleView.setText(items.get(position).get("title"));
			durationView.setText(items.get(position).get("duration"));
			sizeView.setText(items.get(position).get("size"));
			// The "icon" value is parsed as a numeric MediaStore video id. A missing or
			// non-numeric value throws, and the catch then overwrites all three labels with
			// "Unknown", including the title that was already set.
			thumbnailView.setImageBitmap(loadThumbnail(Long.parseLong(items.get(position).get("icon"))));

			findOwner();
		}catch(Exception e){
			e.printStackTrace();
			titleView.setText("Unknown");
			durationView.setText("Unknown");
			sizeView.setText("Unknown");
			findOwner();
		}
		 // position is captured as final, so a recycled row gets a new listener on every bind that
		 // points at its current item.
		 sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			findOwner();
			try{
				findOwner();
				// Fades the button to 10% opacity as feedback for the tap.
				Animation anim = new AlphaAnimation(1.0f, 0.1f);
				v.startAnimation(anim);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// This is null until a scan has saved a reachable host, and it is passed as
				// go_host either way.
				String owner = prefs.getString("owner", null);
				String videoPath = items.get(position).get("uri");
				File file = new File(videoPath);
                Uri fileUri = Uri.fromFile(file);
				Log.d("audio uri", fileUri.toString());
				Intent serviceIntent = new Intent(context, FileTransferService.class);
		        serviceIntent.setAction("com.appsbazaar.filestransfer.SEND_FILE");
		        serviceIntent.putExtra("file_url", fileUri.toString());
		        serviceIntent.putExtra("go_host", owner);
		        Log.d("owner jaswant", String.valueOf(owner));
		        serviceIntent.putExtra("go_port", 8988);
		        context.startService(serviceIntent);

			}catch(Exception e){
				e.printStackTrace();
				Log.d("path of file","this in exception");
			}
			}
			
		});
		
		return view;
	}
	/**
	 * This fetches the smallest (MICRO_KIND) video thumbnail for a MediaStore id, decoded as full
	 * 32-bit ARGB without dithering. It is called from getView, so the lookup runs while the row
	 * is being bound.
	 */
	public Bitmap loadThumbnail(Long id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
				MediaStore.Video.Thumbnails.MICRO_KIND, options);
	}
	// Reads the ARP table and stores the last reachable peer address as "owner"
	public void findOwner(){
		// The first line of /proc/net/arp is a header. Every later line is split on runs of
		// spaces, with field 0 as the IP address and field 3 as the hardware address. Each entry
		// is probed with a 500 ms timeout, and each reachable one overwrites "owner", so the last
		// reachable entry stays stored.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isFirstLine = true;
			        BufferedReader reader = null;
			        try {
			            reader = new BufferedReader(new FileReader("/proc/net/arp"));
			            String line;
			            while((line = reader.readLine()) != null) {
			                if (isFirstLine) {
			                    isFirstLine = false;
			                    continue;
			                }

			                String[] splitted = line.split(" +");
			                // Lines with fewer than four fields are skipped, so indexing field 3
			                // cannot go past the array.
			                if (splitted != null && splitted.length >= 4) {
			                    String ip = splitted[0];
			                    String mac = splitted[3];
			                    InetAddress target = InetAddress.getByName(splitted[0]);
			                    if (target.isReachable(500)) {
			                        Log.d("Device Information",ip + " : " + mac);
			                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			                        SharedPreferences.Editor editor = prefs.edit();
			                        editor.putString("owner", ip);
			                        // commit writes synchronously, which is acceptable on this
			                        // background thread.
			                        editor.commit();
			                    }
			                }
			            }

			        } catch (Exception e) {
			            e.printStackTrace();
			        }
			        finally {
			            try {
			                if (reader != null) {
			                    reader.close();
			                }
			            } catch (IOException e) {
			                e.printStackTrace();
			            }
			        }
				
			}
		}).start();
	}
	
}
