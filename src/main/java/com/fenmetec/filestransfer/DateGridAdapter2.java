/*
 * Feeds a sticky-header grid of media items, showing a thumbnail and a checkbox in each cell and a
 * text header for each group. A scroll listener on the grid keeps isIdle up to date, and loadImage
 * asks the image loader for thumbnails only while the grid is idle; when scrolling stops, the grid
 * is redrawn so the skipped cells load. Tapping a thumbnail stops the transfer service and then
 * starts it with a send request for that file. The request goes to the "owner" host, which
 * discoverDevices writes to the default shared preferences from a background ARP scan. Checkbox
 * state is kept per position in checked, and the paths of ticked items are collected in
 * selectedPaths.
 */
package com.fenmetec.filestransfer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsbazaar.filestransfer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DateGridAdapter2 extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {
	private GridView gridView;
	private LayoutInflater inflater;
	private List<MediaItem> items;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	Context context;
	/**
	 * One flag per item, indexed like items; it is sized once here, so it matches the length the
	 * list had when the adapter was built.
	 */
	boolean[] checked;
	/**
	 * True while the grid is not scrolling; loadImage reads it to decide whether to start a fetch.
	 */
	boolean isIdle = true;
	/**
	 * Paths of ticked items, in the order they were ticked.
	 */
	ArrayList<String> selectedPaths = new ArrayList<String>();

	public DateGridAdapter2(final Context context, List<MediaItem> items,
			GridView gridView, ImageLoader imageLoader,
			DisplayImageOptions displayOptions)
	{
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.gridView = gridView;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
		this.context = context;
		checked = new boolean[items.size()];
		// This replaces any scroll listener already set on the grid. Reaching SCROLL_STATE_IDLE
		// sets isIdle and calls notifyDataSetChanged, so the visible cells rebind and loadImage
		// starts their fetches; any other scroll state turns fetching off.
		this.gridView
				.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState)
					{
						Log.v("onScrollStateChanged", "onScrollStateChanged");
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
						{
							isIdle = true;
							notifyDataSetChanged();
						} else
							isIdle = false;
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount)
					{
						Log.v("onScroll", "onScroll");
					}
				});

	}

	/**
	 * Holds a grid cell's child views and is stored as the cell's tag, so a recycled cell skips
	 * findViewById.
	 */
	public static class ItemViewHolder {
		CheckBox checkBox;
		public ImageView image;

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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ItemViewHolder holder;
		// Only a new cell is inflated and given a holder; a recycled convertView already carries
		// its holder in its tag.
		if (convertView == null)
		{
			discoverDevices();
			holder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.grid_item_date, parent,
					false);
			holder.image = (ImageView) convertView.findViewById(R.id.grid_item);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			convertView.setTag(holder);

		} else
		{
			holder = (ItemViewHolder) convertView.getTag();
		}
		loadImage("file://" + items.get(position).getPath(), holder.image);
		discoverDevices();

		// A new listener is set on every bind, so it always uses the position now shown in this
		// cell.
		holder.image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickview)
			{
				discoverDevices();
				// The service is stopped first so that the startService below creates it afresh
				// for this send; a failure here is only printed.
				try {
					Intent serviceIntent = new Intent(context,
							com.fenmetec.filestransfer.wifidirect.FileTransferService.class);
					context.stopService(serviceIntent);
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
				discoverDevices();
				clickview
						.startAnimation(new AlphaAnimation(1.0f, 0.1f));
				try {

					// Reads the host stored by the most recent successful scan; if none has been
					// stored it is null, and that null is passed on as go_host.
					String owner = PreferenceManager
							.getDefaultSharedPreferences(context).getString(
									"owner", null);
					String location = items.get(position).getPath();
					Uri fileLocation = Uri.fromFile(new File(location));

					Log.d("image uri", fileLocation.toString());
					// The service is addressed by action, and the extras carry the file URI, the
					// destination host, port 8988 and a broadcast_name of "image".
					Intent serviceIntent = new Intent(context,
							com.fenmetec.filestransfer.wifidirect.FileTransferService.class);
					serviceIntent
							.setAction("com.appsbazaar.filestransfer.SEND_FILE");
					serviceIntent.putExtra("file_url",
							fileLocation.toString());
					serviceIntent.putExtra("go_host", owner);
					Log.d("hollis", owner + "");
					serviceIntent.putExtra("go_port", 8988);
					serviceIntent.putExtra("broadcast_name", "image");
					context.startService(serviceIntent);

				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.d("path of file", "tis in exception");
				}
				Log.d("tag", "Service is started");

			}
		});
		// The box is restored from checked because a recycled cell still shows the previous item's
		// state.
		if (checked[position])
		{
			holder.checkBox.setChecked(true);

		} else
		{
			holder.checkBox.setChecked(false);
		}
		holder.checkBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View checkview)
			{
				// The click has already toggled the box, so isChecked returns the new state.
				if (holder.checkBox.isChecked())
				{
					checked[position] = true;
				} else
				{
					checked[position] = false;
				}
				// Ticking adds the path and unticking removes one matching entry.
				if (holder.checkBox.isChecked())
				{
					selectedPaths.add(items.get(position).getPath());
				} else if (!holder.checkBox.isChecked())
				{
					selectedPaths.remove(items.get(position).getPath());
				}
				for (int i = 0; i < selectedPaths.size(); i++)
				{
					Log.d("values", selectedPaths.get(i));

				}

			}
		});
		return convertView;
	}

	/**
	 * Tags the view with the URI and shows the placeholder on an empty background before any
	 * fetch, so a recycled view never keeps the previous item's picture; while the grid scrolls,
	 * only the placeholder is shown.
	 */
	private void loadImage(String path, ImageView imageView)
	{
		Log.v("isScroll", isIdle + "");
		imageView.setTag(path);
		imageView.setImageResource(R.drawable.listview_image_base);
		imageView.setBackgroundDrawable(new BitmapDrawable());
		if (isIdle)
		{
			imageLoader.displayImage(path, imageView, displayOptions);
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		final HeaderViewHolder holder;
		if (convertView == null)
		{
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.header_date, parent, false);
			holder.headerText = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(holder);
		} else
		{
			holder = (HeaderViewHolder) convertView.getTag();
		}

		holder.headerText.setText(items.get(position).getHeaderText());

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return items.get(position).getHeaderId();
	}

	public static class HeaderViewHolder {
		public TextView headerText;
	}

	/**
	 * Reads the ARP table and stores the address of a reachable peer as the
	 * transfer host ("owner").
	 */
	public void discoverDevices()
	{
		// The scan runs on a new thread, so callers such as getView and the click handler return
		// at once; each call starts its own thread.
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
						// Splitting on runs of spaces puts the IP address in column 0 and the
						// hardware address in column 3; lines with fewer than four columns are
						// skipped.
						String[] splitted = line.split(" +");
						if (splitted != null && splitted.length >= 4)
						{

							String ip = splitted[0];
							String mac = splitted[3];

							// Each entry is probed with a 500 ms timeout, so a pass over n entries
							// can take about n half-seconds.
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
								// Every reachable entry overwrites owner, so after a full pass the
								// last reachable address in table order is kept; commit writes
								// synchronously, which is acceptable here on the background
								// thread.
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
					// The reader is closed even when reading or probing throws part way through.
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
