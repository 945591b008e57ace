/*
 * Browses external storage as a grid of folders and image thumbnails and sends a tapped image to a
 * peer through FileTransferService on port 8988. showDirectory loads the entries for a path and
 * binds them with FileGridAdapter. onItemClick either opens a folder entry or starts an ARP scan
 * and a send. discoverPeers stores the last reachable ARP host under "owner" in default
 * preferences, and sendFile joins the latest scan thread before reading it. navigationDepth only
 * decides how the header shows the path; the back button resets it and returns to the storage
 * root.
 */
package com.fenmetec.filestransfer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.wifidirect.FileTransferService;
import com.constant.BitmapDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GalleryFragment extends SherlockFragment implements
        WifiP2pManager.ConnectionInfoListener, AdapterView.OnItemClickListener {

    /* For Navigate back*/
    int navigationDepth;
    /* For get header*/
    TextView header;
    /* For GridView*/
    GridView gridView;
    /* List of FileEntries*/
    List<FileEntry> entries;
    /* for Back Button*/
    ImageView backButton;
    /* For image multiselect*/
    Vector<String> selectedPaths = null;
    /* The latest ARP scan, which a send waits for before it reads "owner"*/
    Thread peerScan;
    /**
     * @see com.actionbarsherlock.app.SherlockFragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.galerry, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        header = (TextView) rootView.findViewById(R.id.header);
        backButton = (ImageView) rootView.findViewById(R.id.back_button);

        // The grid starts at the external storage root with navigationDepth 0, so the header shows
        // the full path.
        File sdCard = Environment.getExternalStorageDirectory();
        showDirectory(sdCard.toString());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depth is reset before reloading so loadEntries shows the root's full path.
                navigationDepth = 0;
                showDirectory(Environment.getExternalStorageDirectory().toString());

            }
        });

        return rootView;
    }


    /**
     * Left empty: the fragment takes no action on Wi-Fi P2P connection info.
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {

    }

    /* For showing directory*/
    private void showDirectory(String path) {
        // Replaced before the adapter is built, since onItemClick indexes into this field by grid
        // position.
        entries = loadEntries(path);
        FileGridAdapter adapter = new FileGridAdapter(getActivity(), entries);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /* For showing directory items*/
    private List<FileEntry> loadEntries(String directoryPath) {

        List<FileEntry> entries = new ArrayList<FileEntry>();
        File directory = new File(directoryPath);
        // The header shows the directory, whatever it holds.
        if (navigationDepth == 0) {
            header.setText(directoryPath);
        } else {
            // Deeper levels show only the last path segment; for example, "/sdcard/DCIM/Camera"
            // shows "Camera".
            header.setText(directoryPath.substring(directoryPath.lastIndexOf("/") + 1));
        }
        // A directory that cannot be listed shows empty.
        File[] files = directory.listFiles(new DirectoryOrImageFilter());

        // listFiles returns null for a path that is not a readable directory, and that null is
        // swapped for an empty array.
        for (File file : files == null ? new File[0] : files) {

            // Only folders holding at least one image or subfolder become folder entries. An empty
            // folder, or a plain image file, takes the else branch and is kept as a non-folder
            // entry with a decoded thumbnail.
            File[] children = file.listFiles(new DirectoryOrImageFilter());
            if (file.isDirectory() && children != null && children.length > 0) {
                entries.add(new FileEntry(file.getAbsolutePath(), true, null));
            } else {
                // Decodes a thumbnail sized from 50 by 50 on the calling thread, once per entry,
                // while the directory loads.
                Bitmap scaledBitmap = BitmapDecoder.decodeSampled(file
                        .getAbsolutePath(), 50, 50);
                entries.add(new FileEntry(file.getAbsolutePath(), false,
                        scaledBitmap));
            }
        }
        return entries;
    }

    /* Whether the name ends with an image extension*/
    private boolean isImageName(String name) {
        // Case-sensitive suffix test: "a.jpg" and "a.png" match, but "a.JPG" and "a.jpeg" do not.
        return (name.endsWith(".jpg") || name.endsWith(".png"));
    }

    /**
     * Row for the grid: a path, whether it opens as a folder, and a thumbnail that folder entries
     * leave null.
     */
    public class FileEntry {
        private String path;
        private boolean directory;
        private Bitmap thumbnail;

        public FileEntry(String path, boolean directory, Bitmap thumbnail) {
            this.path = path;
            this.directory = directory;
            this.thumbnail = thumbnail;
        }

        public String getPath() {
            return path;
        }

        public boolean isDirectory() {
            return directory;
        }

        public Bitmap getThumbnail() {
            return thumbnail;

        }
    }


    private class DirectoryOrImageFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            // Tests the full path, so only the name's ending counts.
            return (file.isDirectory() || isImageName(file.getAbsolutePath()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View photo, int position,
                            long id) {
        // Grows on every tap, image taps included, so any depth above 0 makes the header show only
        // the last segment.
        navigationDepth++;


        if (entries.get(position).isDirectory()) {
            showDirectory(entries.get(position).getPath());
        } else {
            // Reads the path from the tapped cell's view rather than from entries.
            TextView pathView = (TextView) photo.findViewById(R.id.textView);

            // The row's pathView holds the entry's full path, which getView sets.
            String path = pathView.getText().toString();

            // A non-folder entry whose path contains neither string, such as an empty folder, only
            // shows a toast.
            if (path.contains(".png") || path.contains(".jpg")) {
                // Starts a new scan before sendFile, which joins it, so the send uses a fresh
                // "owner" value.
                discoverPeers();

                try {
                    final Uri uri = Uri.fromFile(new File(path));

                    Log.d("path of file", uri.toString());
                    sendFile(uri);
                    Toast.makeText(getActivity(), "Sending...",
                            Toast.LENGTH_SHORT).show();


                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("path of file", "this in exception");
                }

            } else {
                Toast.makeText(getActivity(), "No Image" + pathView.getText().toString(),
                        Toast.LENGTH_LONG).show();
            }

        }
    }


    /* Stores each reachable host from the ARP table as "owner"*/
    public void discoverPeers() {

        final Context context = getActivity();
        // Replaces peerScan on each call; earlier scan threads keep running and may write "owner"
        // after a later one.
        peerScan = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(new FileReader(

                            "/proc/net/arp"));
                    String line;
                    boolean isFirstLine = true;
                    while ((line = reader.readLine()) != null) {
                        // Skips the header line of /proc/net/arp.
                        if (isFirstLine) {
                            isFirstLine = false;
                            continue;

                        }

                        String[] tokens = line.split(" +"); // split on runs of spaces


                        // Index 0 is the IP address and 3 the hardware address in /proc/net/arp;
                        // lines with fewer than four fields are skipped.
                        if (tokens != null && tokens.length >= 4) {
                            String ip = tokens[0];

                            String mac = tokens[3];

                            if (InetAddress.getByName(tokens[0])
                                    .isReachable(500)) {

                                Log.d("Device Information", ip + " : " + mac);


                                SharedPreferences.Editor editor = PreferenceManager.
                                        getDefaultSharedPreferences(context).edit();
                                // Each reachable host overwrites the last, so "owner" ends as the
                                // last reachable row's IP.
                                editor.putString("owner", ip);
                                editor.commit();

                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {

                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
            }

        });
        peerScan.start();


    }


    /**
     * Starts FileTransferService from a new thread after the latest scan ends, with "owner" as the
     * host and port 8988. Unlike the document fragment, no "broadcast_name" extra is set.
     */
    private void sendFile(final Uri uri) {

        final Context context = getActivity();
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Joins whatever thread peerScan holds when this worker runs; getView can
                    // replace it with newer scans in the meantime.
                    peerScan.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                String ipAddress = PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .getString("owner", null);

                Intent serviceIntent = new Intent(context, FileTransferService.class);
                serviceIntent.setAction("com.appsbazaar.filestransfer.SEND_FILE");
                serviceIntent.putExtra("file_url",
                        uri.toString());
                serviceIntent.putExtra("go_host",
                        ipAddress);
                Log.d("jdoe", " " + ipAddress);
                serviceIntent.putExtra("go_port", 8988);
                context.startService(serviceIntent);
            }
        });
        t.start();
    }


    public class FileGridAdapter extends BaseAdapter {

        List<FileEntry> entries;
        LayoutInflater inflater;


        public FileGridAdapter(Context context, List<FileEntry> entries) {
            this.entries = entries;

            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {

            return entries.size();

        }

        @Override
        public Object getItem(int position) {

            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.grid_item, null);

            }

            TextView pathView = (TextView) convertView
                    .findViewById(R.id.textView);
            TextView labelView = (TextView) convertView
                    .findViewById(R.id.textView1);
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.imageView);

            Bitmap thumbnail = entries.get(position).getThumbnail();
            // Every bind starts an ARP scan here and another below, and each one replaces
            // peerScan.
            discoverPeers();
            // The full path goes into pathView for every entry; onItemClick reads it back from
            // here.
            pathView.setText(entries.get(position).getPath());
            // A thumbnail marks an image entry, labelled with its full path. Folders have none and
            // get a stock icon.
            if (thumbnail != null) {

                imageView.setImageBitmap(thumbnail);

                labelView.setText(entries.get(position).getPath());


            } else {

                imageView.setImageResource(R.drawable.ic_launcher);

                File file = new File(entries.get(position).getPath());
                // listFiles counts every child, not only images or folders. If it returns null,
                // reading its length throws, the catch logs it and the label is not set.
                File[] list = file.listFiles();
                try {
                    // The label is the last path segment plus the child count; for example,
                    // "/sdcard/DCIM" with 12 children shows "DCIM(12)".
                    labelView.setText(entries.get(position).getPath().substring(entries.get(position).getPath().
                            lastIndexOf("/") + 1) + "(" + list.length + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            discoverPeers();


            return convertView;
        }
    }


}
