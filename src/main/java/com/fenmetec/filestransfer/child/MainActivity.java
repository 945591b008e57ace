/*
 * Runs one side of a hotspot file-sharing session, then shows a tabbed file browser. The intent
 * extra "type" picks the path: "create" runs CreateGroupTask, which shows the wave dialog, turns
 * client Wi-Fi off and the access point on in the background, and then fills the pager. Any other
 * value runs startJoinFlow, which saves an open network entry, shows the wave dialog and, 5 s
 * later, checks the cached scan results for an SSID containing "jupiter". Tapping the group icon
 * that then appears runs JoinGroupTask, which connects in the background and fills the pager the
 * same way. Both finishing steps start DeviceInfoTask on the footer label and a thread that stores
 * a reachable ARP neighbour as "owner". Back and destroy turn the access point off through
 * WifiApController and delete the saved entry.
 */
package com.fenmetec.filestransfer.child;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.ProActivity;
import com.fenmetec.filestransfer.adapter.MainPagerAdapter;
import com.fenmetec.filestransfer.wifidirect.Help;
import com.fenmetec.filetransferjupiter.DeviceInfoTask;
import com.fenmetec.filetransferjupiter.WifiApController;
import com.fenmetec.filetransferjupiter.WifiStateListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.List;

/**
 * Tab navigation and the ViewPager stay in step through two listeners set up in onCreate. The
 * pager gets its adapter only when a create or join task finishes, so the tabs exist before any
 * page content does.
 */
public class MainActivity extends SherlockFragmentActivity 
{
	
	ActionBar actionBar;
	ViewPager viewPager;
	ActionBar.Tab tab;
	/**
	 * Written by enableWifiAp on the CreateGroupTask worker thread and read in that task's
	 * onPostExecute on the UI thread, after the background step has returned.
	 */
	boolean apEnabled;
	TextView footerText;
	TextView groupStatusText;
	/**
	 * Whichever of startJoinFlow or startCreateFlow runs assigns this. Both task onPostExecute
	 * methods dismiss it, so it must be created before either task finishes.
	 */
	Dialog waveDialog;
	/**
	 * Created with the activity, so runnables posted here run on the UI thread. onDestroy clears
	 * every pending callback so the delayed scan or finish does not fire on a destroyed activity.
	 */
	private final Handler handler = new Handler();
	FragmentManager fragmentManager;
	SharedPreferences prefs;
	/**
	 * Looked up in the activity's own layout, not in the footer. Because the field is static, it
	 * holds the view from the most recently created instance.
	 */
	public static ProgressBar progressBar;
	String connectionType;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);	
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);			
		LayoutInflater mInflater = LayoutInflater.from(this);				
		View footer = mInflater.inflate(R.layout.footer, null);		
		groupStatusText = (TextView)footer.findViewById(R.id.group_st);		
		// Unlike the footer views around it, this id is resolved against the content view set
		// above.
		progressBar=(ProgressBar)findViewById(R.id.progre);	
		SpannableStringBuilder header = new SpannableStringBuilder("File Share");
		SpannableStringBuilder body = new SpannableStringBuilder("To Share File click on Connect Button,Now you get two options,one is the Create Group and another is Join Group.Use anyone as your need");				
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.rgb(38,132,196));
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.rgb(76,165,0));								
		StyleSpan boldSpan1 = new StyleSpan(android.graphics.Typeface.BOLD); 
		StyleSpan boldSpan2 = new StyleSpan(android.graphics.Typeface.BOLD);
		StyleSpan boldSpan3 = new StyleSpan(android.graphics.Typeface.BOLD);		
		// Over "File Share", indices 0 to 4 cover "File" in blue and 5 to 10 cover "Share" in
		// green. INCLUSIVE_INCLUSIVE lets text typed at either edge join the span.
		header.setSpan(blueSpan, 0, 4,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		header.setSpan(greenSpan, 5, 10,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		body.setSpan(boldSpan1,22,30,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		body.setSpan(boldSpan2,72,85,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		body.setSpan(boldSpan3,100,112,Spannable.SPAN_INCLUSIVE_INCLUSIVE);		
		TextView headerView = (TextView)footer.findViewById(R.id.header);
		headerView.setText(header);
		// con_type defaults to "both" when unset.
		prefs = getSharedPreferences("filetransfer", Context.MODE_PRIVATE);
		connectionType = prefs.getString("con_type", "both");
		
			
		// Tapping the status label opens ProActivity. The same label is later passed to
		// DeviceInfoTask, which writes into it.
		footerText = (TextView)footer.findViewById(R.id.foot_st);	
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,ProActivity.class);			
				startActivity(intent);					
			}
		});		
		ImageButton help = (ImageButton)footer.findViewById(R.id.help);
		ImageView backButton = (ImageView)footer.findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				MainActivity.this.onBackPressed();
			}
		});
		
		help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fades the tapped button before Help opens with a right-to-left slide, and the
				// current screen stays in place underneath.
				v.startAnimation(new AlphaAnimation(1F, 0.1F));
				Intent intent = new Intent(MainActivity.this,Help.class);			
				startActivity(intent);
				overridePendingTransition(R.anim.righttoleft,R.anim.stable);	
				}
		});		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT, 
		    ViewGroup.LayoutParams.WRAP_CONTENT);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);	
		// The footer layout replaces the normal title area. That is why the display options are
		// switched to custom view here and the title is hidden further down.
		getSupportActionBar().setCustomView(footer);
		getSupportActionBar().setDisplayShowCustomEnabled(true);		
		// The activity has to be started with a "type" extra. Exactly "create" takes the hotspot
		// path, and any other value takes the join path.
		String type =getIntent().getStringExtra("type");	
		if (type.equals("create"))
		{			
			// execute calls onPreExecute synchronously on this thread, so the wave dialog from
			// startCreateFlow is already showing before onCreate goes on to build the tabs.
			new CreateGroupTask().execute();			
			Log.d("create group", type);		
		}
		else
		{
			Log.d("join", type);
			try {
				// Runs on the UI thread inside onCreate. It only shows the dialog and schedules
				// the scan; the actual connection waits for a tap.
				startJoinFlow();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		actionBar.setDisplayShowTitleEnabled(false);
		viewPager = (ViewPager)findViewById(R.id.pager);
		fragmentManager = getSupportFragmentManager();
		// Swiping the pager selects the matching tab, and selecting a tab moves the pager. Each
		// one sets the other by position, so the two indexes must mean the same page.
		ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			   @Override
				public void onPageSelected(int position) {					
					super.onPageSelected(position);
					actionBar.setSelectedNavigationItem(position);
			   }
			};
			viewPager.setOnPageChangeListener(pageChangeListener);	
			ActionBar.TabListener tabListener = new ActionBar.TabListener() {
				
				@Override
				public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				}
				
				@Override
				public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
					viewPager.setCurrentItem(tab.getPosition());				

				}
				
				@Override
				public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				}
			};				
			// Seven tabs are added in this order, and a tab's position is used directly as the
			// pager page index, so this order must match the page order of MainPagerAdapter. The
			// leading spaces put a gap between icon and text.
			tab = actionBar.newTab().setText("  "+getResources().getString(R.string.Fragment1)).setTabListener(tabListener);	
			tab.setIcon(R.drawable.image_selector_app);			
			actionBar.addTab(tab);	
			tab = actionBar.newTab().setText("  "+getResources().getString(R.string.Fragment2)).setTabListener(tabListener);
			tab.setIcon(R.drawable.image_selector_image);	
			actionBar.addTab(tab);	
			tab = actionBar.newTab().setText("  "+getResources().getString(R.string.music)).setTabListener(tabListener);
			tab.setIcon(R.drawable.image_selector_music);				
			actionBar.addTab(tab);				
			tab = actionBar.newTab().setText("  "+getResources().getString(R.string.video)).setTabListener(tabListener);
			tab.setIcon(R.drawable.image_selector_video);				
			actionBar.addTab(tab);			
			tab = actionBar.newTab().setText("  "+getResources().getString(R.string.Fragment4)).setTabListener(tabListener);
			tab.setIcon(R.drawable.image_selector_files);				
			actionBar.addTab(tab);	
			tab = actionBar.newTab().setText("  "+getResources().getString(R.string.Fragment6)).setTabListener(tabListener);
			tab.setIcon(R.drawable.image_selector_gal);				
			actionBar.addTab(tab);		
			tab = actionBar.newTab().setText("  "+getResources().getString(R.string.Fragment5)).setTabListener(tabListener);		
			tab.setIcon(R.drawable.image_selector_stor);			
			actionBar.addTab(tab);
	}
	
	/**
	 * The three steps run in order: the UI-thread setup shows the dialog, the background step
	 * enables the access point (blocking up to 10 s), and the UI-thread finish reports the result
	 * and loads the pages.
	 */
	class CreateGroupTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			enableWifiAp();
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			try {
				startCreateFlow();
			} catch (SocketException e) {
				e.printStackTrace();
			}
			
			super.onPreExecute();
		}



		@Override
		protected void onPostExecute(Void result) {
			// This closes the dialog that onPreExecute opened through startCreateFlow.
			waveDialog.dismiss();	
			// apEnabled is true only when enableWifiAp saw the access point come up within its
			// wait.
			if(apEnabled)
				groupStatusText.setText("Group Created");
			else
				groupStatusText.setText("Group not Created");
			MainPagerAdapter adapter = new MainPagerAdapter(fragmentManager);
			viewPager.setAdapter(adapter);
			// From Honeycomb on, plain execute queues tasks on one serial thread, so
			// DeviceInfoTask is sent to the thread pool to run alongside other tasks. readArpTable
			// starts its own thread either way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			 {				  
				  new DeviceInfoTask(getApplicationContext(),footerText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				  readArpTable();
			 }
			 else
			 {
				  readArpTable();
				  new DeviceInfoTask(getApplicationContext(),footerText).execute();				  
			 }
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Started only by a tap on the group icon that ScanGroupTask reveals. connectToJupiter, which
	 * blocks, runs off the UI thread while a "Connecting...." dialog is shown.
	 */
	class JoinGroupTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog progressDialog;
		@Override
		protected Void doInBackground(Void... params) {
			connectToJupiter();
			return null;
		}		
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("Connecting....");
			progressDialog.show();			
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// The wave dialog from startJoinFlow is still showing behind the progress dialog, so
			// both are closed here.
			waveDialog.dismiss();
			MainPagerAdapter adapter = new MainPagerAdapter(fragmentManager);
			viewPager.setAdapter(adapter);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			 {
				  new DeviceInfoTask(getApplicationContext(),footerText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);				  
				  readArpTable();
			 }
			 else
			 {
				 new DeviceInfoTask(getApplicationContext(),footerText).execute();
				  readArpTable();
			 }		
			getStatus();
			// This reads the active network right after the connect requests were issued. If the
			// link is not up yet, the label is left unchanged.
			checkJoinedGroup();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * The saved network entry is added before anything else so connectToJupiter can find it later
	 * by SSID. Wi-Fi is then switched on, and the cached scan list taken at this moment is what
	 * ScanGroupTask checks 5 s later; no new scan is requested here.
	 */
	private void startJoinFlow() throws SocketException{
		addJupiterNetwork();
		waveDialog = new Dialog(this);
		waveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		waveDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		waveDialog.setContentView(R.layout.wave_view);
		waveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		waveDialog.show();
		Window window = waveDialog.getWindow();
	  	WindowManager.LayoutParams wlp = window.getAttributes();
	  	wlp.gravity = Gravity.CENTER;
			// Pressing back on the dialog ends the whole activity. Returning false leaves the key
			// unconsumed, so the dialog still handles it too.
			waveDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						finish();
						dialog.dismiss();
					}
					return false;
				}
			});
	  	window.setAttributes(wlp);
	  	Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
		Animation zoomIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in2);
		Animation zoomIn3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in3);
		Animation zoomIn4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in4);
		RelativeLayout rl = (RelativeLayout)waveDialog.findViewById(R.id.wave_view);
		final ImageView circle1 = (ImageView)waveDialog.findViewById(R.id.cir_1);
		final ImageView circle2 = (ImageView)waveDialog.findViewById(R.id.cir_2);
		final ImageView circle3 = (ImageView)waveDialog.findViewById(R.id.cir_3);
		final ImageView circle4 = (ImageView)waveDialog.findViewById(R.id.cir_4);
		
		circle1.startAnimation(zoomIn);
		circle2.startAnimation(zoomIn2);
		circle3.startAnimation(zoomIn3);
		circle4.startAnimation(zoomIn4);
		
		
		// The outer circles are staggered: circle4 hides after 300 ms and circle2 after 600 ms,
		// while circle1 and circle3 keep their animations.
		handler.postDelayed(new Runnable() {
				@Override
				public void run() {				
				circle4.setVisibility(View.INVISIBLE);
				}
		     }, 300);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {				
			circle2.setVisibility(View.INVISIBLE);
			}
	     }, 600);
		RelativeLayout.LayoutParams lp = new 
				RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// These margins are in raw pixels, not density-independent units, so the icon's offset
		// differs between screen densities.
		lp.setMargins(80, 80, 80, 0);
		
		// hidden until a group turns up in the scan results; tapping it joins the group
		final TextView groupView = new TextView(getApplicationContext());
		groupView.setBackgroundResource(R.drawable.ic_launcher);
		groupView.setVisibility(View.INVISIBLE);
		groupView.setLayoutParams(lp);
		rl.addView(groupView);
		rl.invalidate();		
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);		
		WifiInfo info = wifiManager.getConnectionInfo();		
		// getScanResults returns the last scan the system already has. A non-empty but older list
		// is used as it is.
		final List<ScanResult> results = wifiManager.getScanResults();
		 // A null list ends the activity after 5 s with a toast. An empty list still goes to
		 // ScanGroupTask, which finds nothing and finishes the same way.
		 if(results!=null){
			 // Created empty here, so ScanGroupTask's first check on it finds nothing, and only
			 // matching SSIDs in the results can set found.
			 final StringBuffer scanLog = new StringBuffer();			
			 handler.postDelayed(new Runnable() {
				 @Override
				 public void run() {					 
					 new ScanGroupTask(groupView,scanLog,results).execute();
				 }
			  }, 5000); 
		 }else{
			 handler.postDelayed(new Runnable() {
				 @Override
				 public void run() {					 
					Toast.makeText(getApplicationContext(), "No group found", Toast.LENGTH_LONG).show();
					finish();
				 }
			  }, 5000); 
		 }
		// Each tap starts a new JoinGroupTask, and nothing here stops repeated taps.
		groupView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				new JoinGroupTask().execute();
				Log.d("", "i am click selected");				
			}
		});		
	}
	/**
	 * add jupiter network
	 */
	public void addJupiterNetwork() throws SocketException{
		WifiConfiguration wifiConfig = new WifiConfiguration();
		  		  
		  // The format call has no arguments, so this stores the literal text ""jupiter"" with
		  // doubled quotes. connectToJupiter and removeJupiterNetwork compare against exactly this
		  // text, so all three must stay identical.
		  wifiConfig.SSID = String.format("\"\"jupiter\"\"");
		  // KeyMgmt.NONE makes the entry an open network with no password. The network id that
		  // addNetwork returns is not kept, and the entry is found again by SSID.
		  wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);		
		  Log.d("status", ""+wifiConfig.status);  
		  WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		  wifiManager.addNetwork(wifiConfig);
	}
	/**
	 * connect to jupiter
	 */
	public void connectToJupiter(){		
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
	    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
	    try {	    	
			for (WifiConfiguration i : list) {				
				if(i.SSID != null){					
					if(i.SSID.equals("\"\"jupiter\"\"") ){						
						try {
		    				wifiManager.disconnect();		    				
				    		// Passing true makes this entry the only enabled network, so reconnect
				    		// is steered to it. removeJupiterNetwork later re-enables the others.
				    		wifiManager.enableNetwork(i.networkId, true);    				    		
				    		System.out.print("i.networkId " + i.networkId + "\n"+wifiManager.getDhcpInfo() +wifiManager.getDhcpInfo().gateway+"  "+wifiManager.getDhcpInfo().netmask);    		
				    		wifiManager.reconnect();
				    		wifiManager.getDhcpInfo();	
				    		wifiManager.getConnectionInfo().getIpAddress();    				
				    		String enableIp = String.format("%d.%d.%d.%d",	(wifiManager.getConnectionInfo().getIpAddress() & 0xff),
				    												(wifiManager.getConnectionInfo().getIpAddress() >> 8 & 0xff),
				    												(wifiManager.getConnectionInfo().getIpAddress() >> 16 & 0xff),
				    												(wifiManager.getConnectionInfo().getIpAddress() >> 24 & 0xff));
				    		
				    		System.out.print("i.networkId " + i.networkId + "\n"+wifiManager.getDhcpInfo().ipAddress + " " + wifiManager.getDhcpInfo().dns2+wifiManager.getConnectionInfo().getIpAddress()+enableIp);    				    						    		
				    		return;
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    		}						
					}
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}		
	}
	
	/**
	 * Any active connection counts here, not only Wi-Fi. On no connection the label keeps whatever
	 * it showed before.
	 */
	public void checkJoinedGroup(){
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);		
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo networkInfo =	connManager.getActiveNetworkInfo();
		if(networkInfo!=null && networkInfo.isConnected())
				groupStatusText.setText("group join");
		
	}
	
	protected WifiStateListener wifiStateListener;
	
	public void setWifiStateListener( WifiStateListener wifiStateListener)
	{
		this.wifiStateListener=wifiStateListener;
	}
	
	
	/**
	 * Runs on the executor thread over the list captured in startJoinFlow. The found flag is set
	 * there and read in onPostExecute on the UI thread.
	 */
	class ScanGroupTask extends AsyncTask<Void,Void,Void>{
		boolean found = false;
		TextView statusView;
		StringBuffer scanLog;
		List<ScanResult> results;
		
		public ScanGroupTask (TextView statusView,StringBuffer  scanLog,List<ScanResult> results) {
			this.statusView = statusView;
			this.scanLog = scanLog;
			this.results = results;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			 if(scanLog.toString().contains("jupiter")){
				 Log.d("inside if", "what");
				 found = true;
			 }				 
			 for (int i = 0; i < results.size(); i++) {
				 String ssid = results.get(i).SSID;
				 Log.d("scan", ssid);
				 // This is a substring match, so an SSID such as "jupiter2" also counts as the
				 // group.
				 if(ssid.contains("jupiter"))
				 {
					 scanLog.append(ssid+"\n");
					 Log.d("scan if", ssid);
					 found = true;
				 }	    				 
			 }
			return null;
		}
			
		@Override
		protected void onPostExecute(Void result) {
			// When found, the icon that starts JoinGroupTask is shown. Otherwise the activity
			// closes, the same outcome as a null scan list.
			if(found){
				statusView.setVisibility(View.VISIBLE);				
			}else{
				Toast.makeText(getApplicationContext(), "No group found ", Toast.LENGTH_LONG).show();
				finish();
			}
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Called from CreateGroupTask.onPreExecute on the UI thread. It uses the same wave layout as
	 * the join flow but swaps the centre icon for the create icon, and it adds no back-key
	 * listener and no timed circle hiding.
	 */
	private void startCreateFlow() throws SocketException{
		
		waveDialog = new Dialog(this);
		waveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		waveDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		waveDialog.setContentView(R.layout.wave_view);
		waveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		waveDialog.show();		
		Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
		Animation zoomIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in2);
		Animation zoomIn3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in3);
		Animation zoomIn4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in4);
		RelativeLayout rl = (RelativeLayout)waveDialog.findViewById(R.id.wave_view);
		ImageView join = (ImageView)waveDialog.findViewById(R.id.join);
		final ImageView circle1 = (ImageView)waveDialog.findViewById(R.id.cir_1);
		final ImageView circle2 = (ImageView)waveDialog.findViewById(R.id.cir_2);
		final ImageView circle3 = (ImageView)waveDialog.findViewById(R.id.cir_3);
		final ImageView circle4 = (ImageView)waveDialog.findViewById(R.id.cir_4);
		join.setImageResource(R.drawable.create_icon);
		circle1.startAnimation(zoomIn);
		circle2.startAnimation(zoomIn2);
		circle3.startAnimation(zoomIn3);
		circle4.startAnimation(zoomIn4);		
	}

	
	
	/**
	 * Runs in CreateGroupTask.doInBackground because the wait below blocks until the access point
	 * reports enabled, for up to 10 s. Client Wi-Fi is switched off before the hotspot is
	 * requested. The hotspot is an open network with SSID "jupiter".
	 */
	public void enableWifiAp() {
		  WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		  // Client Wi-Fi is turned off before the access point is requested.
		  if (wifimanager.isWifiEnabled()) {
		    wifimanager.setWifiEnabled(false);
		  }
		  // the hotspot methods are hidden in WifiManager, so they are looked up by name
		  Method[] wmMethods = wifimanager.getClass().getDeclaredMethods();
		  for (Method method : wmMethods) {
		    // getDeclaredMethods can list more than one method with this name; each one found is
		    // invoked in turn with the same configuration.
		    if (method.getName().equals("setWifiApEnabled")) {
		      WifiConfiguration netConfig = new WifiConfiguration();
		      netConfig.SSID = "\"jupiter\"";
		      netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		      try {
		        // The hidden method takes (WifiConfiguration, boolean). apEnabled comes from this
		        // return value, turned false when the wait below ends without the access point. If
		        // no method named setWifiApEnabled exists or a reflection call throws, apEnabled
		        // keeps its previous value, false by default.
		        boolean apstatus = (Boolean) method.invoke(wifimanager, netConfig,true);
		        for (Method isWifiApEnabledmethod : wmMethods){
		          if (isWifiApEnabledmethod.getName().equals("isWifiApEnabled")) {
		            // wait up to 10 s until the access point is up
		            int waited = 0;
		            // Each pass sleeps 100 ms and counts one wait. If the access point comes up
		            // after about 2.5 s, the loop exits after roughly 25 passes with apstatus
		            // still true. If it never comes up, the pass that raises waited to 100 sets
		            // apstatus false and the loop ends after about 10 s.
		            while (apstatus && !(Boolean) isWifiApEnabledmethod.invoke(wifimanager)){
		              apstatus = ++waited < 100;
		              SystemClock.sleep(100);
		            }
		            for (Method getWifiApStateMethod : wmMethods) {
		              if (getWifiApStateMethod.getName().equals("getWifiApState")) {
		                getWifiApStateMethod.invoke(wifimanager);
		              }
		            }
		          }

		        }
		        // When no isWifiApEnabled method exists, no waiting happens and apstatus is simply
		        // what setWifiApEnabled returned.
		        if (apstatus) {
		          System.out.println("SUCCESSdddd");
		          apEnabled = true;
		          Log.d("ip address", wifimanager.getConnectionInfo().getIpAddress()+" "+
		        		  wifimanager.getConnectionInfo().getMacAddress()+
		        		  netConfig.SSID);
		        } else {
		          System.out.println("FAILED");
		          apEnabled = false;
		        }
		      } catch (IllegalArgumentException e) {
		        e.printStackTrace();
		      } catch (IllegalAccessException e) {
		        e.printStackTrace();
		      } catch (InvocationTargetException e) {
		        e.printStackTrace();
		      }

		    }
		  }
		}

	@Override
	public void onBackPressed() {
		try {
			setApEnabled(getApplicationContext(), false);
			removeJupiterNetwork();
		} catch (Exception e) {
		}
		super.onBackPressed();
	}

	/**
	 * Removes only the first saved entry whose SSID matches, enables the other saved networks again
	 * (joining disabled them), then saves the configuration.
	 */
	public void removeJupiterNetwork(){
		  WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		 List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		    
		    for (WifiConfiguration i : list) {				
				if(i.SSID != null){					
					// Only the exact doubled-quote text written by addJupiterNetwork matches here.
					// The hotspot's own SSID string is not looked at.
					if(i.SSID.equals("\"\"jupiter\"\"") ){						
						try {
		    				wifiManager.disconnect();		    				
				    		wifiManager.enableNetwork(i.networkId, true);    				    		
				    		System.out.print("i.networkId " + i.networkId + "\n");    		
				    		wifiManager.reconnect();
				    		// Passing false enables each saved network without disabling the rest.
				    		// This undoes the exclusive enable done in connectToJupiter.
				    		for (WifiConfiguration other : list) {
				    			wifiManager.enableNetwork(other.networkId, false);
				    		}
				    		wifiManager.removeNetwork(i.networkId);
				    		wifiManager.saveConfiguration();
				    		// The break stops after the first match that succeeds. A match that
				    		// throws is printed, and the loop goes on to the next entry.
				    		break;
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    		}						
					}
				}
			}
	}
	
/**
 * Static, so it needs only a Context. It goes through the shared WifiApController instance and
 * reuses that controller's current configuration, changing only the on/off state. Both callers in
 * this class pass false.
 */
public static void setApEnabled(final Context context, final boolean isHotApOn) {
  final WifiApController controller = WifiApController.getInstance(
        (WifiManager) context.getSystemService(WIFI_SERVICE));
  Log.d("inside back", "off");
  controller.setApEnabled(controller.getConfig(), isHotApOn);
 }

@Override
protected void onDestroy() {
	// The teardown is wrapped and its errors ignored, so the handler is still cleared and
	// super.onDestroy still runs if switching the access point off or removing the entry fails.
	try {
		setApEnabled(getApplicationContext(), false);
		removeJupiterNetwork();
	} catch (Exception e) {
	}				
	// A null token removes every pending runnable, including the 5 s scan or finish posted by
	// startJoinFlow.
	handler.removeCallbacksAndMessages(null);
	super.onDestroy();
}



/**
 * Runs on its own thread because each row's reachability probe can block for up to 500 ms. Every
 * reachable row overwrites "owner" in the default preferences, so the last reachable IP in the
 * table is the one kept.
 */
public void readArpTable(){
	new Thread(new Runnable() {		
		@Override
		public void run() {
			BufferedReader br = null;		
			boolean isFirstLine = true;
			try {
				br = new BufferedReader(new FileReader("/proc/net/arp"));		
				String line = null;
				while ((line = br.readLine()) != null) {				
					// the first line is the table header
					if(isFirstLine){
						isFirstLine = false;
						continue;
					}
					// Columns in /proc/net/arp are separated by runs of spaces: IP address, HW
					// type, Flags, HW address, Mask, Device. So index 0 is the IP and index 3 is
					// the MAC, and rows with fewer than 4 fields are skipped.
					String[] splitted = line.split(" +");
					if (splitted != null && splitted.length >= 4) {
						String ip = splitted[0];
						String mac = splitted[3]; 	
						// Tries to reach the host within 500 ms. Rows still listed in the ARP
						// table but no longer answering are skipped.
						boolean reachable = InetAddress.getByName(splitted[0]).isReachable(500);
						if(reachable){
							Log.d("Device Information", ip+" : "+mac);
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("owner", ip);
							editor.commit();
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}).start();	
}

}
