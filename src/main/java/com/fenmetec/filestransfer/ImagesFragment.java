/*
 * Shows the device's images and sends chosen ones to a peer through FileTransferService.
 * onCreateView queries MediaStore for image ids and paths, fills the date grid through
 * loadMediaList, and wires three buttons: multi swaps in a checkbox grid built from a fresh query,
 * send walks the checked paths one file at a time, and cancel restores the date grid. The peer
 * address is the "owner" preference, which scanDevices rewrites from the ARP table on a background
 * thread, and which sendFile reads only after joining that thread. Multi-file sends share
 * sentCount and selectedCount between the send click and a broadcast receiver: the click sends the
 * first file, and each "com.devuser.image" broadcast queues the next.
 */
package com.fenmetec.filestransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.appsbazaar.filestransfer.R;
import com.constant.ImageLoaderApp;
import com.fenmetec.filestransfer.wifidirect.FileTransferService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ImagesFragment extends SherlockFragment 
{
	/**
	 * Bound to the looper of the thread that constructs the fragment, so the receiver's delayed
	 * sends run on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * sentCount is the index in checkedPaths of the next file to send, and selectedCount is the
	 * number checked at the last send click. connectionType comes from the "con_type" preference,
	 * defaulting to "both".
	 */
	Button sendButton;BroadcastReceiver sendReceiver;int sentCount,selectedCount;String connectionType;
	/** The latest ARP scan, which a send waits for before it reads "owner". */
	Thread scanThread;
	/**
	 * Set from "owner" once per onCreateView. The send paths read the preference again rather than
	 * this field.
	 */
	public static String groupOwner;
	public ImageRowAdapter imageAdapter;
	View rootView;
	Context context;
	/**
	 * Paths in _ID order from the latest MediaStore query. Index i lines up with imageIds and
	 * selected and, after a multi click, with thumbnails and imageUris.
	 */
	private String[] imagePaths;
	/**
	 * One flag per image, set by GalleryAdapter's checkboxes and read by the send click.
	 */
	private boolean[] selected;
	/**
	 * Count from the multi click's query, used as GalleryAdapter's size.
	 */
	private int  imageCount;
	private int[] imageIds;
	/**
	 * Count from onCreateView's query, used as ImageRowAdapter's size.
	 */
	private int totalImages;
	LinearLayout multiLayout;
	SharedPreferences prefs; 
	Button multiButton;
	private GalleryAdapter galleryAdapter;
	View shadowView;
	Button cancelButton;
	
	private Bitmap[] thumbnails;
	private boolean[] checkedStates;
	private String[] imageUris;
	
	DateGridAdapter dateGridAdapter;
	ImageCursorLoader mediaLoader;
	GridView assetGrid;
	List<MediaItem> imageItems = new ArrayList<MediaItem>();
	/**
	 * Gives each path a number that stays the same across reloads. nextIndex is static, so
	 * numbering continues across fragment instances, while each instance starts with an empty map.
	 */
	Map<String, Integer> indexMap = new HashMap<String, Integer>();
	static int nextIndex = 1;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The launcher icon shows while loading, for an empty uri and on failure. Bitmaps are cached
	 * in memory but not on disk, and EXIF orientation is applied.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
			.cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
	
	@Override
	public SherlockFragmentActivity getSherlockActivity() {
		return super.getSherlockActivity();
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
    	super.onViewCreated(view, savedInstanceState);
    	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState)
    {
    	// Kept in a field because the scan and send threads use it later.
    	context=getActivity();
    	groupOwner = PreferenceManager.getDefaultSharedPreferences(context).getString
				("owner", null);	
		// Each call starts a new scan thread and repoints scanThread at it, so a later sendFile
		// joins only the newest scan.
		scanDevices();
		rootView=inflater.inflate(R.layout.images, container,false);
		
		multiButton=(Button)rootView.findViewById(R.id.multi);
		shadowView=rootView.findViewById(R.id.multi_shad);
		sendButton=(Button)rootView.findViewById(R.id.send);
		cancelButton=(Button)rootView.findViewById(R.id.cancel);
		multiLayout=(LinearLayout)rootView.findViewById(R.id.multi_lay);
		scanDevices();
		prefs = getActivity().getSharedPreferences("filetransfer", Context.MODE_PRIVATE);
		connectionType=prefs.getString("con_type", "both");
		scanDevices();
		String[] projection = { MediaStore.Images.Media.DATA,
		    MediaStore.Images.Media._ID};
		// Ordering by _ID makes the same index refer to the same image across imagePaths, imageIds
		// and selected.
		Cursor imagecursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media._ID);
		
		int imageIdColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);		
		
		totalImages = imagecursor.getCount();
		imagePaths=new String[totalImages];
		// The adapter has no constructor arguments, so its fragment and inflater must be set
		// before any getView.
		imageAdapter=new ImageRowAdapter();
		imageAdapter.fragment=this;
		imageAdapter.inflater=inflater;
		dateGridAdapter=new DateGridAdapter(context, imagePaths, imageAdapter);
		imageIds = new int[totalImages];
		// All entries start unchecked.
		selected=new boolean[totalImages];

		for (int i = 0; i < totalImages; i++) {
			imagecursor.moveToPosition(i);
			int id = imagecursor.getInt(imageIdColumnIndex);
			imageIds[i] = id;	
			int imagePathColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);			
			imagePaths[i] = imagecursor.getString(imagePathColumnIndex);
		}
	scanDevices();
	ImageLoaderApp.initImageLoader(getActivity());
	imageLoader.resume();
	scanDevices();
	// Closed only after the loop has copied every id and path out of the cursor.
	imagecursor.close();
	assetGrid=(GridView)rootView.findViewById(R.id.asset_grid);
	loadMediaList();
	// Rebuilds the per-image arrays from a new query and replaces assetGrid's adapter with a
	// checkbox grid.
	multiButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			scanDevices();
			// Stays disabled until cancel enables it again.
			multiButton.setEnabled(false);
			rootView.invalidate();
			multiButton.setBackgroundResource(R.drawable.selector_icon_hover);
			String[] projection = { MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID };
		    Cursor imagecursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		    		projection, null, null,MediaStore.Images.Media._ID);
		    int imageIdColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
		    imageCount = imagecursor.getCount();
		    thumbnails=new Bitmap[imageCount];
		    imageUris=new String[imageCount];
		    checkedStates=new boolean[imageCount];
		    imagePaths=new String[imageCount];
		    // Keeps existing checks by index, padding with false or dropping the tail. For
		    // example, 5 flags copied to length 7 gives two new unchecked entries.
		    selected=Arrays.copyOf(selected, imageCount);
		    
		    
		    for (int i = 0; i < imageCount; i++) {
				imagecursor.moveToPosition(i);
				int id = imagecursor.getInt(imageIdColumnIndex);
				int imagePathColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);	
				// MICRO_KIND thumbnails for every image are fetched here, before the grid is
				// shown.
				thumbnails[i] = MediaStore.Images.Thumbnails.getThumbnail(getActivity().getContentResolver(), id,
						MediaStore.Images.Thumbnails.MICRO_KIND, null);
				imagePaths[i] = imagecursor.getString(imagePathColumnIndex);
				imageUris[i] = imagePaths[i];
			}
		    GridView imagegrid = (GridView) rootView.findViewById(R.id.asset_grid);
		    galleryAdapter = new GalleryAdapter();
		    imagegrid.setAdapter(galleryAdapter);
		    scanDevices();
		    imagecursor.close();
			
		}
	});
	
	// This local shadows the field of the same name. Cancel uses the field, which refers to the
	// same view.
	Button sendButton = (Button) rootView.findViewById(R.id.send);
	sendButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
		scanDevices();
		// Checked paths are joined with "|" and then split. Checks at 0 and 2 give "a|c|", and
		// split drops the trailing empty piece, leaving {a, c}.
		String joinedPaths="";
		int cnt=0;
		// selectedCount counts this click's checked images. sentCount goes back to 0 once it
		// catches up.
		selectedCount=0;
		int n = selected.length;
	    for (int i = 0; i < n; i++) {
			if (selected[i]) 
			{
				cnt+=1;
				selectedCount+=1;
			joinedPaths=joinedPaths+imagePaths[i]+"|";
		    }
		}
		    final String[] checkedPaths = joinedPaths.split("\\|");
		    // With nothing checked, nothing is sent and no receiver is registered.
		    if(cnt==0)
		    {
		    	Toast.makeText(getActivity(), "Please select at least one image",Toast.LENGTH_LONG).show();
		    	
		    }
		    else
		    {
		   Toast.makeText(getActivity(), "You've selected Total " + cnt + " image(s).",Toast.LENGTH_LONG).show();
		   Log.d("SelectedImages", joinedPaths);
		   scanDevices();
		   // A new receiver is registered on each click that has a selection, in place of the last.
		   if(sendReceiver!=null) getActivity().unregisterReceiver(sendReceiver);
		   // While 0 < sentCount < selectedCount, each broadcast posts a send of
		   // checkedPaths[sentCount] 300 ms later; when the two are equal, sentCount goes back to
		   // 0. With 3 checked, the click sends index 0, broadcasts send 1 and 2, and the next
		   // broadcast finds 3 == 3.
		   sendReceiver = new BroadcastReceiver() 
		   {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.d("getting from service", "size" +(sentCount));
				if(sentCount<selectedCount && sentCount>0)
				{
					Log.d("count", " inside brodcast count" +sentCount);
					handler.postDelayed(new Runnable() 
					{
						@Override
						public void run()
						{	
							try {
							scanDevices();
							handler.postDelayed(new Runnable()
							{
								public void run() 
								{
									
									
								}
							},1000);
							
						// Used only by the direct-start branch; sendFile reads the preference
						// again after its join.
						String groupOwnerAddress = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString
								("owner", null);
						String urlText = checkedPaths[sentCount];
						Uri uri = Uri.fromFile(new File(urlText));
						Log.d("path of file", uri.toString());
						// For "server" or "both", sendFile waits for the newest scan first. Any
						// other type starts the service at once with the stored "owner" value.
						if( connectionType.equals("server")|| connectionType.equals("both"))
						{
							sendFile(uri);
						}
						else{
							// The same action and extras are built at each send site in this
							// class.
							Intent serviceIntent = new Intent(getActivity(), FileTransferService.class);
							serviceIntent.setAction("com.appsbazaar.filestransfer.SEND_FILE");
							serviceIntent.putExtra("file_url", uri.toString());
							serviceIntent.putExtra("go_host", groupOwnerAddress);
							Log.d("devuser", " " + groupOwnerAddress);
							serviceIntent.putExtra("go_port", 8988);
							serviceIntent.putExtra("broadcast_name", "image");
							getActivity().startService(serviceIntent);
							imageAdapter.notifyDataSetChanged();			
						}
						Toast.makeText(getActivity(), "Sending...", Toast.LENGTH_SHORT).show();	
						// Reached only if starting the send did not throw, so a failing path
						// leaves sentCount unchanged.
						sentCount++;
							}
							catch(Exception e){
								e.printStackTrace();
								Log.d("path of file","this in exception");
								
							}
					
					}
					},300);
				}
				else if(sentCount==selectedCount)
				{
					sentCount=0;
					Log.d("array complete","what i am");
				}
				
			}
			};
			getActivity().registerReceiver(sendReceiver, new IntentFilter("com.devuser.image"));
			
				// Only a click made when no queue is running sends the first file. If sentCount is
				// nonzero, the new receiver waits for the next broadcast instead.
				if(sentCount==0)
				{
					Log.d("count", "count" +(sentCount));
						try {
							scanDevices();
						String groupOwnerAddress = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString
								("owner", null);
						String urlText = checkedPaths[sentCount];
						Uri uri = Uri.fromFile(new File(urlText));
						Log.d("path of file", uri.toString());
						if(connectionType.equals("server")|| connectionType.equals("both"))
						{
							sendFile(uri);
						}
						else{
							Intent serviceIntent = new Intent(getActivity(), FileTransferService.class);
							serviceIntent.setAction("com.appsbazaar.filestransfer.SEND_FILE");
							serviceIntent.putExtra("file_url", uri.toString());
							serviceIntent.putExtra("go_host", groupOwnerAddress);
							Log.d("devuser", " " + groupOwnerAddress);
							serviceIntent.putExtra("go_port", 8988);
							serviceIntent.putExtra("broadcast_name", "image");
							getActivity().startService(serviceIntent);
							imageAdapter.notifyDataSetChanged();
						}
						Toast.makeText(getActivity(), "Sending...", Toast.LENGTH_SHORT).show();
						sentCount++;
						}catch(Exception e){
							e.printStackTrace();
							Log.d("path of file","this in exception");
						}
				}	
		    }
    }
	});
	// Returns to the date grid and zeroes sentCount. The selected flags are kept as they are.
	cancelButton.setOnClickListener(new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			rootView.invalidate();
			multiButton.setEnabled(true);
			sendButton.setText("Send");
			multiLayout.setVisibility(View.GONE);
			multiButton.setBackgroundResource(R.drawable.selector_icon);
			sentCount=0;
			scanDevices();
			loadMediaList();
			
		}
		
	});
	return rootView;
    	
    }
    
     /**
      * Starts the service from a new thread, once the latest scan has stored "owner".
      */
     private void sendFile(Uri uri){	
    	 
 	 
 		Thread sendThread = new Thread(new Runnable(){

 			@Override
 			public void run() {
	 				try {
	 					// Blocks this worker thread, not the caller, until the scanThread current
	 					// at that moment ends. If interrupted, it skips the wait and reads "owner"
	 					// as it stands.
	 					scanThread.join();
	 				} catch (InterruptedException e) {
	 					e.printStackTrace();
	 				}
	 				// Uses the context field set in onCreateView.
	 				String groupOwnerAddress = PreferenceManager.getDefaultSharedPreferences(context).getString
	 						("owner", null);

					Intent serviceIntent = new Intent(context, FileTransferService.class);
					serviceIntent.setAction("com.appsbazaar.filestransfer.SEND_FILE");
					serviceIntent.putExtra("file_url", uri.toString());
					serviceIntent.putExtra("go_host", groupOwnerAddress);
					Log.d("devuser", " " + groupOwnerAddress);
					serviceIntent.putExtra("go_port", 8988);
					serviceIntent.putExtra("broadcast_name", "image");
					context.startService(serviceIntent);	
 			}});
 		sendThread.start();
 	}
     
 /**
  * Pings each ARP table entry on a new thread, kept in scanThread. Each call returns at once, and
  * callers that read "owner" right afterwards, without joining it, may see the previous value.
  */
 public void scanDevices() 
  {
      
      scanThread=new Thread(new Runnable() {
      	
      	@Override
          public void run() {
              BufferedReader br = null;
              try {
                  // Each data line of this file gives IP, hardware type, flags and MAC, in that
                  // order.
                  br = new BufferedReader( new FileReader("/proc/net/arp"));
                  String line;
                  boolean 	isFirstLine = true;
                  while ((line = br.readLine()) != null) {
                      // Split the line into fields.
                      
                          if(isFirstLine)  { isFirstLine = false; continue; }
                      
                          // Splits on runs of spaces. Lines with fewer than four fields are
                          // skipped.
                          String[] splitted = line.split(" +");
                          
                         if (splitted != null && splitted.length >= 4 ) 
                          {
                              //Basic sanity check
                              String mac = splitted[3];
                              String ip = splitted[0];
                              
                              InetAddress ipClient= InetAddress.getByName(splitted[0]);
                              // Each entry that answers within 500 ms overwrites "owner", so the
                              // last reachable entry in file order wins. If none answers, the old
                              // value stays.
                              if (ipClient.isReachable(500)){
                              Log.d("Device Information",  ip + " : " + mac);
                              SharedPreferences.Editor editor = PreferenceManager
      						.getDefaultSharedPreferences(context).edit();
      						editor.putString("owner", ip);
      						// commit returns only after the write, so a thread that joins
      						// scanThread and then reads the preference sees the new value.
      						editor.commit();
      						}
                          }
                      }
                  }
               catch (Exception e) {
                  e.printStackTrace();
              } finally {
                  try {
                      if (br != null) {
                          br.close();
                      }
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              }
              
      		
          }
      });
      
      scanThread.start();
   }
     
     
     
     
     /**
      * One row per image from onCreateView's query, matched by position. Each row has a thumbnail
      * and a button that sends that single image.
      */
     public class ImageRowAdapter extends BaseAdapter {

			private LayoutInflater inflater;
			ImagesFragment fragment;
			
			@Override
			public int getCount() {
				return fragment.totalImages;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup viewgroup) {
				final ImageRowHolder holder;

				if(view==null) {
					// The holder is an inner class of the fragment, so it is created through the
					// fragment instance.
					holder = fragment.new ImageRowHolder();
					view = inflater.inflate(R.layout.image_row, null);
					holder.thumbImage = (ImageView) view.findViewById(R.id.thumbImage);
					holder.sendButton = (ImageButton) view.findViewById(R.id.sendImage);
					holder.title=(TextView)view.findViewById(R.id.title);
					fragment.scanDevices();
					view.setTag(holder);
				} else {
					holder=(ImageRowHolder)view.getTag();
				}
				// View ids are set to the row position.
				holder.thumbImage.setId(position);
				holder.sendButton.setId(position);
				fragment.scanDevices();
				File file = new File(fragment.imagePaths[position]);
				final Date date=new Date(file.lastModified());
				
				holder.sendButton.setOnClickListener(new View.OnClickListener() {					

					@Override
					public void onClick(View v) {
						fragment.scanDevices();
						try{
						Log.d("File last modified at :", date.toString());
						ExifInterface exif;
						// Shows the EXIF date-time together with the file's modified date. An
						// IOException skips only this toast, and the send still goes ahead.
						exif=new ExifInterface(fragment.imagePaths[position]);
						if(exif!= null)
						{
							String datetime=exif.getAttribute(ExifInterface.TAG_DATETIME);
							Toast.makeText(fragment.getActivity(), datetime+date.toString()+date.getDate(),Toast.LENGTH_LONG).show();
						}
						}
						catch (IOException e) {
							e.printStackTrace();
						}
						try{
                           	Intent serviceIntent = new Intent(fragment.getActivity(), FileTransferService.class);
                           	// Stops any running FileTransferService before a new start for this
                           	// image.
                           	fragment.getActivity().stopService(serviceIntent);
                           }catch(Exception e){
                           	e.printStackTrace();
                           }
						fragment.scanDevices();
						Animation animation = new AlphaAnimation(1, 0.1f);
							v.startAnimation(animation);
							try {
								String groupOwnerAddress = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).getString
										("owner", null);
								String urlText = fragment.imagePaths[position];
								Uri uri = Uri.fromFile(new File(urlText));
								Log.d("image uri", uri.toString());
								Intent serviceIntent = new Intent(fragment.getActivity(), FileTransferService.class);
								serviceIntent.setAction("com.appsbazaar.filestransfer.SEND_FILE");
								serviceIntent.putExtra("file_url", uri.toString());
								serviceIntent.putExtra("go_host", groupOwnerAddress);
								Log.d("devuser", "" + groupOwnerAddress);
								serviceIntent.putExtra("go_port", 8988);
								serviceIntent.putExtra("broadcast_name", "image");
								fragment.getActivity().startService(serviceIntent);
								fragment.imageAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
								Log.d("path of file","tis in exception");
							}
							Log.d("tag","Service is started");
						}
					
				});

				try {
				// Any Throwable from starting the thumbnail load is swallowed, so the row is still
				// returned.
				fragment.loadThumbnail(holder.thumbImage,fragment.imageIds[position]);
				} catch (Throwable t) {
				}
				holder.position=position;
			return view;
		}
	}
     class ImageRowHolder {
			ImageView thumbImage;
			ImageButton sendButton;
			TextView title;
			
			int position;
		}
     
     /**
      * Fetches the MICRO_KIND thumbnail for imageId on the task's background thread and sets it on
      * imageView in onPostExecute.
      */
     private void loadThumbnail(final ImageView imageView, final int imageId) {

			final AsyncTask task = new AsyncTask() {
				@Override
				protected Object doInBackground(Object[] params) {
					// The cast holds because execute is passed a Void[] array, which arrives here
					// as params.
					return decodeThumbnail((Void[]) params);
				}

				@Override
				protected void onPostExecute(Object result) {
					showThumbnail((Bitmap) result);
				}


				protected Bitmap decodeThumbnail(Void... voids) {
					return MediaStore.Images.Thumbnails.getThumbnail(getActivity().getContentResolver(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
					
				}

				protected void showThumbnail(Bitmap bitmap) {
					super.onPostExecute(bitmap);
					imageView.setImageBitmap(bitmap);
				}
			};

			task.execute(new Void[0]);

		}
     
     /**
      * Loads images grouped by date into assetGrid. imageItems is cleared and filled anew.
      */
     void loadMediaList() 
		{
			
			// A new loader is made for each call, and its callback rebuilds the list.
			mediaLoader =new ImageCursorLoader(context);
			
			mediaLoader.loadImages(new ImageCursorLoader.CursorCallback() {
				
				@Override
				public void onCursorLoaded(Cursor c) {
					String data;
					String date;
					// Cleared first, so a reload does not duplicate items.
					imageItems.clear();
					while (c.moveToNext()) {
						data = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
						// DATE_ADDED is in seconds; formatDate scales it to milliseconds.
						long dateInSeconds = c.getLong(c.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
						date = formatDate(dateInSeconds);
						MediaItem item = new MediaItem(data,date);
						imageItems.add(item);
					}
					c.close();
					// Sort the ArrayList according to the date
					Collections.sort(imageItems, new DescendingDateComparator());
			
					// Assigns section number for each item in the list
					ListIterator<MediaItem> iterator = imageItems.listIterator();
					while(iterator.hasNext()) {
						MediaItem asset = iterator.next();
						String path = asset.getPath();
						// A path seen before keeps its earlier number; a new path takes nextIndex.
						if(!indexMap.containsKey(path)) {
							asset.setIndex(nextIndex);
							indexMap.put(path, nextIndex);
							nextIndex++;
						}
						else {
							asset.setIndex(indexMap.get(path));
						}
					}

					// A new adapter is set on every load, replacing the multi-select grid after
					// cancel.
					assetGrid.setAdapter(new DateGridAdapter2(getActivity(), imageItems,assetGrid,imageLoader,displayOptions));
					
				}
			});
				
				
		}
     

	/**
	 * Multiplies by 1000 and formats in the default time zone. In UTC, 86400 gives 1970/01/02. The
	 * string is zero-padded and year-first, so string order matches date order.
	 */
	public static String formatDate(long dateInSeconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(new Date(dateInSeconds*1000));
	}
	
     
     /**
      * Multi-select grid sized by imageCount. Positions index thumbnails and the fragment's
      * selected array, which the toggles set.
      */
     public class GalleryAdapter extends BaseAdapter {
    	 private final LayoutInflater inflater;
    	 
    	 public GalleryAdapter(){
    		 // Uses the fragment's context field, set in onCreateView.
    		 inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	 }
    	 
    	@Override
    	public int getCount() {
    		
    		return imageCount;
    	}

    	@Override
    	public Object getItem(int position) {
    		
    		return position;
    	}

    	@Override
    	public long getItemId(int position) {
    		
    		return position;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		final GalleryItemHolder holder;
    		
    		if(convertView==null){
    			holder = new GalleryItemHolder();
    			convertView = inflater.inflate(R.layout.gallery_item, null);
    			holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumbImage);
    			holder.glare=(ImageView)convertView.findViewById(R.id.glar);
    			holder.checkBox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
    			convertView.setTag(holder);
    			scanDevices();
    		}
    		else{
    			holder=(GalleryItemHolder)convertView.getTag();
    		}
    		
    			// Ids are set to the position, so the click listeners can read which image was
    			// tapped.
    			holder.checkBox.setId(position);
    			holder.thumbImage.setId(position);
    			scanDevices();
    			final GalleryItemHolder itemHolder = holder;
    			holder.checkBox.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					scanDevices();
    					CheckBox cb= (CheckBox) v;
    					
    					int id = cb.getId();
    					// Flips the stored flag and the checkbox together, showing the glare
    					// overlay only when checked.
    					if (selected[id]) {
    						cb.setChecked(false);
    						selected[id] = false;
    						itemHolder.glare.setVisibility(View.INVISIBLE);
    					} else {
    						cb.setChecked(true);
    						selected[id] = true;
    						 itemHolder.glare.setVisibility(View.VISIBLE);
    						itemHolder.glare.setImageResource(R.drawable.image_shadow);
    							
    					}
    					// The length test shows the bar whenever the array has entries, whether or
    					// not any is checked.
    					if(selected.length>0)
    					{
    						multiLayout.setVisibility(View.VISIBLE);
    						shadowView.setVisibility(View.VISIBLE);
    					}
    					else
    					{
    						multiLayout.setVisibility(View.GONE);
    						shadowView.setVisibility(View.GONE);
    					}
    				}
    				
    			});
    			
    			holder.thumbImage.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					scanDevices();
    					int id = v.getId();
    					Intent intent = new Intent();
    					intent.setAction(android.content.Intent.ACTION_VIEW);
    					intent.setDataAndType(Uri.parse("file://" + imageUris[id]),
    							"image/*");
    					startActivity(intent);
    				}
    				
    			});
    			holder.thumbImage.setImageBitmap(thumbnails[position]);
    			// A recycled view carries its last position's state, so the checkbox and glare are
    			// reset from selected here.
    			holder.checkBox.setChecked(selected[position]);
    			holder.glare.setVisibility(selected[position] ? View.VISIBLE : View.INVISIBLE);
    			holder.glare.setImageResource(R.drawable.image_shadow);
    			holder.position=position;
    			
    			return convertView;
    	}
    	
     }
     
     class GalleryItemHolder {
    	 ImageView glare;
			ImageView thumbImage;
			CheckBox checkBox;
			int position;
		}
  }
