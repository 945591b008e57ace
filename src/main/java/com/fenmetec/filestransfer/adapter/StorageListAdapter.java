/*
 * Browses a directory and sends files from it. Three lists running side by side hold each entry's
 * name, date and size, and the row button either opens a directory in place or sends a file.
 * Opening a directory refills the same three lists from its listing and refreshes the view, while
 * sending passes the file's URI and the saved "owner" address to FileTransferService. findOwner
 * keeps "owner" up to date: it is started several times on each bind and each tap, and it scans
 * the ARP table on a background thread.
 */
package com.fenmetec.filestransfer.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.wifidirect.FileTransferService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;

public class StorageListAdapter extends BaseAdapter{
	LayoutInflater inflater;
	Context context;
	static int currentPosition;
	/**
	 * names, dates and sizes are index-aligned, and getCount uses only names, so the other two
	 * lists must be at least as long, or binding falls back to "Unknown".
	 */
	List<String> names;
	List<String> dates;
	List<String> sizes;
	/**
	 * This is the folder that names are resolved against; it changes when a directory row is
	 * tapped, so later taps resolve inside the new folder.
	 */
	File currentDirectory;
	
	public StorageListAdapter(List<String> names, List<String> dates, List<String> sizes,Context contexts, File directory) {
		context = contexts;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.names = names;this.sizes= sizes;this.dates = dates;
		currentDirectory = directory;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int pos) {

		return names.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		currentPosition = position;
		// Each bind starts several separate scan threads (two here and a third after the labels
		// are set), and the last one to write sets "owner".
		findOwner();
		if(convertView==null){
			    view = inflater.inflate(R.layout.storage_row, parent,false);
		}
		ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
		TextView titleView = (TextView)view.findViewById(R.id.song_name);
		TextView dateView = (TextView) view.findViewById(R.id.song_duration);
		TextView sizeView = (TextView) view.findViewById(R.id.song_size);
		// The size text is still filled in below, but it stays hidden in this view.
		sizeView.setVisibility(View.INVISIBLE);
		ImageButton sendButton = (ImageButton) view.findViewById(R.id.sendVideo);
		findOwner();
		try{
			titleView.setText(names.get(position));
			dateView.setText(dates.get(position));
			sizeView.setText(sizes.get(position));
			iconView.setImageResource(R.drawable.storage);
			findOwner();
		}catch(Exception e){
			e.printStackTrace();
			titleView.setText("Unknown");
			dateView.setText("Unknown");
			sizeView.setText("Unknown");
			findOwner();
		}
		 sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			findOwner();
				// The file is resolved against currentDirectory at tap time, not at bind time, so
				// it follows any navigation done since this row was bound.
				File file = new File(currentDirectory, names.get(position));
				
				// A directory is opened in place; a file is sent
				if(!file.isFile()){
					// currentDirectory is advanced before listing, and it stays advanced even if
					// the listing turns out empty.
					currentDirectory = new File(currentDirectory,names.get(position));
					
				    // File.listFiles returns null when the path cannot be listed, e.g. once it is gone;
				    // the folder then shows empty.
				    File[] files = currentDirectory.listFiles();
				    if (files == null) files = new File[0];
				    // All three lists are cleared and then refilled in the same loop, which keeps
				    // them the same length and index-aligned.
				    names.clear();
				    dates.clear();
				    sizes.clear();
				    for (int i = 0; i < files.length; i++) {
				    	names.add(files[i].getName());
				    	dates.add(String.valueOf(DateFormat.format("MM/dd/yyyy", new Date(files[i].lastModified()))));
				    	// Sizes use SI units; for example, 2,500,000 bytes gives exp = 2 and "2.5
				    	// MB".
				    	sizes.add(formatSize(files[i].length(), true));
					}
					Toast.makeText(context, currentDirectory.toString(), Toast.LENGTH_LONG).show();
					// This makes the ListView rebind its rows from the refilled lists; return
					// skips the send path.
					StorageListAdapter.this.notifyDataSetChanged();
					return;
				}else{
					Toast.makeText(context, file.toString(), Toast.LENGTH_LONG).show();
				}
				try{
                Uri fileUri = Uri.fromFile(file);
				Log.d("path of file", fileUri.toString());
				// sendFile holds this thread for up to a second and then starts the worker without
				// waiting for it, so "Sending..." appears before the service has done anything.
				sendFile(fileUri);
				Toast.makeText(context, "Sending...", Toast.LENGTH_SHORT).show();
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
			                if (splitted != null && splitted.length >= 4) {
			                    String ip = splitted[0];
			                    String mac = splitted[3];
			                    InetAddress target = InetAddress.getByName(splitted[0]);
			                    if (target.isReachable(500)) {
			                        Log.d("Device Information",ip + " : " + mac);
			                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			                        SharedPreferences.Editor editor = prefs.edit();
			                        editor.putString("owner", ip);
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
	/**
	 * Scales a byte count to one decimal place: 1500 with SI gives exp = 1 and "1.5 kB", 1536
	 * without SI gives "1.5 KiB", and anything below the base, such as 999, gives "999 B". The six
	 * unit letters cover every long, since the largest long reaches only exp = 6. String.format uses
	 * the default locale, so the decimal separator may be a comma.
	 */
	public String formatSize(long size,boolean si) {
	    double value = size;
	    String units = "KMGTPE";
	    int unit = 1024;
	    if (si) {
	      unit = 1000;
	      units = "kMGTPE";
	    }
	    String prefix = "";
	    if (size < unit) {
	      return size + " B";
	    } else {
	      // For example, 1500 with SI gives log(1500)/log(1000) ≈ 1.06, which truncates to exp =
	      // 1.
	      int exp = (int) (Math.log(size) / Math.log(unit));
	      value = size / Math.pow(unit, exp);
	      // exp - 1 is used because exp 1 is the first prefix (kilo); the "i" marks binary units.
	      prefix = units.charAt(exp - 1) + (si ? "" : "i");
	    }
	    return String.format("%.1f %sB", value, prefix);
	  }
	private void sendFile(final Uri fileUri) {
		// The worker reads "owner" only when it runs, so it sees a value saved during the wait
		// below.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
			
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				String owner = prefs.getString("owner", null);
				Intent serviceIntent = new Intent(context, FileTransferService.class);
		        serviceIntent.setAction("com.appsbazaar.filestransfer.SEND_FILE");
		        serviceIntent.putExtra("file_url", fileUri.toString());
		        serviceIntent.putExtra("go_host", owner);
		        Log.d("jaswant", " "+owner);
				serviceIntent.putExtra(
				        "go_port", 8988);
				context.startService(serviceIntent);
			}
		});
		// The monitor of the unstarted thread is entered and waited on for up to 1000 ms. Because
		// the caller is the click handler, the UI thread pauses for about a second before the
		// worker starts.
		synchronized (t) {
			try {
				t.wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		t.start();
	}
}
