/*
 * Lists audio entries and sends a chosen one to a peer device. Each row is a map of strings read
 * by key ("title" and "size" for display, "uri" for the file path) and is bound into a file_row
 * view. Every bind and every tap on the send button calls findOwner, which starts a background
 * thread that scans the kernel ARP table and saves a reachable IP address under "owner" in the
 * default SharedPreferences. The click handler reads that key and hands it, with the file's URI
 * and port 8988, to FileTransferService. Because the scans run asynchronously, a tap sees whatever
 * an earlier scan saved, or null if none has saved anything yet.
 */
package com.fenmetec.filestransfer.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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

public class AudioListAdapter2 extends BaseAdapter{
	/**
	 * Rows in display order, held by reference; getCount and getItem read this list directly, so
	 * changes only show after the list is told to refresh.
	 */
	ArrayList<HashMap<String, String>> items;
	LayoutInflater inflater;
	Context context;
	static int currentPosition;
	public AudioListAdapter2(ArrayList<HashMap<String, String>> items, Context contexts) {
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
		// A recycled row is reused as is, and a new one is inflated only when the ListView has
		// none to offer; attachToRoot is false because the ListView adds the row itself.
		View view = convertView;
		currentPosition = position;
		if(convertView==null){
			    view = inflater.inflate(R.layout.file_row, parent,false);
		}
		view.findViewById(R.id.app_icon);
		TextView titleView = (TextView)view.findViewById(R.id.song_name);
		TextView sizeView = (TextView) view.findViewById(R.id.song_size);
		ImageButton sendButton = (ImageButton) view.findViewById(R.id.sendFile);
		// Each call starts a separate scan thread, so scrolling through many rows starts many
		// concurrent scans, and whichever finishes last sets "owner".
		findOwner();
		try{
			titleView.setText(items.get(position).get("title"));
			sizeView.setText(items.get(position).get("size"));
			
			findOwner();
		}catch(Exception e){
			e.printStackTrace();
			titleView.setText("Unknown");
			sizeView.setText("Unknown");
			findOwner();
		}
		 // position is captured as final, so the listener sends the item this row was last bound
		 // to; a recycled row gets a fresh listener on every bind.
		 sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			findOwner();
			try{
				// Fades the button from full to 10% opacity as feedback for the tap.
				Animation anim = new AlphaAnimation(1.0f, 0.1f);
				v.startAnimation(anim);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// This is null until some scan has found a reachable host, and it is passed on as
				// go_host either way.
				String owner = prefs.getString("owner", null);
				String filePath = items.get(position).get("uri");
				File file = new File(filePath);
                Uri fileUri = Uri.fromFile(file);
				Log.d("audio uri", fileUri.toString());
				Intent serviceIntent = new Intent(context, FileTransferService.class);
		        serviceIntent.setAction("com.appsbazaar.filestransfer.SEND_FILE");
		        serviceIntent.putExtra("file_url", fileUri.toString());
		        serviceIntent.putExtra("go_host", owner);
		        Log.d("ownermuish", String.valueOf(owner));
		        serviceIntent.putExtra("go_port", 8988);
		        // FileTransferService does the actual transfer; this adapter only starts it with
		        // the action, URI, host and port extras.
		        context.startService(serviceIntent);

			}catch(Exception e){
				e.printStackTrace();
				Log.d("path of file","this in exception");
			}
			}
			
		});
		
		return view;
	}
	// Reads the ARP table and stores the last reachable peer address as "owner"
	public void findOwner(){
		// The first line of /proc/net/arp is a header. Every later line is split on runs of
		// spaces, with field 0 as the IP address and field 3 as the hardware address. Each entry
		// is probed with a 500 ms timeout, so a table of 6 entries can take about 3 s. Each
		// reachable entry overwrites "owner", which leaves the last reachable one stored.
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
			                // Lines with fewer than four fields are skipped, so a short or blank
			                // line cannot index past the array.
			                if (splitted != null && splitted.length >= 4) {
			                    String ip = splitted[0];
			                    String mac = splitted[3];
			                    InetAddress target = InetAddress.getByName(splitted[0]);
			                    if (target.isReachable(500)) {
			                        Log.d("Device Information",ip + " : " + mac);
			                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			                        SharedPreferences.Editor editor = prefs.edit();
			                        editor.putString("owner", ip);
			                        // commit writes to storage synchronously, which is acceptable
			                        // here because this runs off the UI thread.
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
