/*
 * Lists documents found through the media store and sends one or a batch of them to a peer by
 * starting FileTransferService with a file path, a host and port 8988. The host comes from
 * discoverPeers, which scans the ARP table on a background thread and leaves the last reachable
 * address under "owner" in the default shared preferences. sendFile waits for the latest scan
 * before it reads that key. Multi-select mode swaps the list's adapter for MultiFileAdapter, whose
 * checkboxes fill selectedFiles. The Send button sends the first selected file and registers a
 * receiver that sends each next file when a "com.devuser.file" broadcast arrives, with sendIndex
 * as the shared cursor.
 */
package com.fenmetec.filestransfer;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.adapter.AudioListAdapter2;
import com.fenmetec.filestransfer.wifidirect.FileTransferService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment that lists documents from external storage and sends
 * the selected ones to the connected peer.
 */

public class FileSendFragment extends SherlockFragment {
    ListView fileList;
    /**
     * Adapter over the same list object as fileInfos, since loadDocumentList returns that field.
     */
    private AudioListAdapter2 fileAdapter = null;
    /**
     * Rows filled by loadDocumentList, each a map with "title", "size" (already formatted) and
     * "uri" (a file path). The list is only appended to, never replaced, so callers clear it
     * before each reload or rows repeat.
     */
    ArrayList<HashMap<String, String>> fileInfos = null;
    /**
     * Column order matters: loadDocumentList reads index 0 as the title, 1 as the size in bytes
     * and 2 as the file path.
     */
    String[] projection = {MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA};

    SharedPreferences preferences;
    /**
     * Read once in onCreateView. "server" or "both" (the default when unset) send through
     * sendFile, and any other value starts the service directly.
     */
    String connectionType;

    /**
     * File paths ticked in MultiFileAdapter, in tick order. It is created anew each time
     * multi-select mode opens, so it is null until then.
     */
    ArrayList<String> selectedFiles;
    /* For multiselect*/
    Button multiButton;
    Button sendButton;
    Button cancelButton;

    /**
     * Receiver registered by the last Send click, kept so the next click can unregister it before
     * registering its own.
     */
    BroadcastReceiver sendReceiver;
    /**
     * Position in selectedFiles of the next file to send. 0 means no batch is under way. It
     * reaches selectedFiles.size() after the last file, and the next broadcast resets it.
     */
    int sendIndex;
    View multiShadow;
    LinearLayout multiLayout;
    /**
     * Created on the thread that builds the fragment, so the delayed sends run on the UI thread.
     */
    private final Handler handler = new Handler();
    ListView selectedList;
    /** The latest ARP scan, which a send waits for before it reads "owner". */
    Thread peerScan;

    @Override
    public SherlockFragmentActivity getSherlockActivity() {
        return super.getSherlockActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_files, container, false);
        fileList = (ListView) rootView.findViewById(R.id.list);
        fileInfos = new ArrayList<HashMap<String, String>>();
         /* For Sending file to other client*/
        discoverPeers();
        // fileInfos was just created empty, so no clear is needed before this first load.
        fileAdapter = new AudioListAdapter2(loadDocumentList(), getActivity());
        fileList.setAdapter(fileAdapter);


        discoverPeers();
        multiButton = (Button) rootView.findViewById(R.id.multi);
        multiShadow = rootView.findViewById(R.id.multi_shad);
        sendButton = (Button) rootView.findViewById(R.id.send);
        cancelButton = (Button) rootView.findViewById(R.id.cancel);
        multiLayout = (LinearLayout) rootView.findViewById(R.id.multi_lay);            /* Shared preferences*/
        // A named preferences file, separate from the default preferences that hold "owner".
        preferences = getActivity().getSharedPreferences("filetransfer", Context.MODE_PRIVATE);
        connectionType = preferences.getString("con_type", "both");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.invalidate();
                // Cleared first because loadDocumentList appends to fileInfos, which the old
                // adapter and the new one share.
                fileInfos.clear();
                multiButton.setEnabled(true);
                multiLayout.setVisibility(View.GONE);
                multiShadow.setVisibility(View.GONE);
                multiButton.setBackgroundResource(R.drawable.selector_icon);
                // A batch still under way ends here, so the next Send starts from the first file.
                sendIndex = 0;
                fileAdapter.notifyDataSetChanged();
                sendButton.setText("Send");
                // Back to the plain list adapter, which leaves multi-select mode.
                fileAdapter = new AudioListAdapter2(
                        loadDocumentList(), getActivity());
                fileList.setAdapter(fileAdapter);
                discoverPeers();

            }
        });

        // Same view id as fileList inside the same root, so this is the same ListView, and
        // multi-select mode only replaces its adapter.
        selectedList = (ListView) rootView.findViewById(R.id.list);

        multiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                multiButton.setEnabled(false);
                // Cleared before loadDocumentList refills it below, for the same reason as in
                // cancel.
                fileInfos.clear();
                discoverPeers();
                rootView.invalidate();
                multiLayout.setVisibility(View.VISIBLE);
                multiShadow.setVisibility(View.VISIBLE);
                multiButton.setBackgroundResource(R.drawable.selector_icon_hover);
                selectedList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Starts an empty selection each time the mode opens, so earlier ticks are dropped
                // and the send_N label counts from zero.
                selectedFiles = new ArrayList<String>();
                // MultiFileAdapter gets the shared fileInfos list and sizes its checked-state
                // array from it at construction.
                selectedList.setAdapter(new MultiFileAdapter(
                        loadDocumentList(), getActivity()));
                discoverPeers();

                selectedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View viewClicked, int pos, long id) {

                        discoverPeers();
                    }
                });
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discoverPeers();

                // Each broadcast on the filter below continues the batch. It sends
                // selectedFiles[sendIndex] after 300 ms. The sendIndex > 0 test means the receiver
                // only continues a batch that the button has already started. It takes the place
                // of the last click's receiver.
                if (sendReceiver != null) {
                    getActivity().unregisterReceiver(sendReceiver);
                }
                sendReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        Log.d("getting from service", "size" + sendIndex);

                        // With three files, the click sends index 0 and sets sendIndex to 1. The
                        // next broadcast sends index 1 (to 2) and the next sends index 2 (to 3).
                        // The one after that finds sendIndex == 3 and resets it to 0 for a new
                        // batch.
                        if (sendIndex < selectedFiles.size() && sendIndex > 0) {
                            Log.d("count", " inside brodcast count" + sendIndex);

                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        discoverPeers();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        }, 1000);
                                        // Only the direct-service branch uses this value; sendFile
                                        // reads "owner" itself after the scan ends.
                                        String ipAddress = PreferenceManager
                                                .getDefaultSharedPreferences(getActivity())
                                                .getString("owner", null);

                                        // sendIndex is read when this runnable runs, 300 ms after
                                        // the broadcast, not when the broadcast arrived.
                                        final Uri uri = Uri.fromFile(new File(
                                                selectedFiles.get(sendIndex)));

                                        Log.d("path of file", uri.toString());

                                        // "server" and "both" go through sendFile; both paths tag
                                        // the request with "file".
                                        if (connectionType.equals("server") || connectionType.equals("both")) {
                                            sendFile(uri);

                                        } else {

                                            // Any other connection type starts the service here
                                            // and reads "owner" without waiting for peerScan, so
                                            // it gets whatever value a finished scan last wrote.
                                            Intent serviceIntent = new Intent(getActivity(), FileTransferService.class);
                                            serviceIntent.setAction("com.appsbazaar.filestransfer.SEND_FILE");
                                            serviceIntent.putExtra("file_url",
                                                    uri.toString());
                                            serviceIntent.putExtra("go_host",
                                                    ipAddress);
                                            serviceIntent.putExtra("broadcast_name", "file");
                                            Log.d("jdoe", " " + ipAddress);
                                            serviceIntent.putExtra("go_port", 8988);
                                            getActivity().startService(serviceIntent);


                                        }
                                        Toast.makeText(getActivity(), "Sending...",
                                                Toast.LENGTH_SHORT).show();


                                        // Advances only after a send was started. If anything
                                        // above throws, sendIndex stays put and the same file is
                                        // tried again on the next broadcast.
                                        sendIndex++;


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.d("path of file", "this in exception");
                                    }

                                }
                            }, 300);
                        } else if (sendIndex == selectedFiles.size()) {

                            // Batch done: back to 0 so the next Send click starts again from the
                            // first file.
                            sendIndex = 0;
                            Log.d("array complete", "what i am");
                        }
                    }
                };


                // Registered before the first send below, so a broadcast that follows that send is
                // not missed.
                getActivity().registerReceiver(sendReceiver,
                        new IntentFilter("com.devuser.file"));

                // Only a click with no batch under way sends. A click mid-batch just replaces the
                // receiver and lets the broadcasts carry on.
                if (sendIndex == 0) {
                    Log.d("count", "count" + sendIndex);
                    try {
                        discoverPeers();

                        String ipAddress = PreferenceManager
                                .getDefaultSharedPreferences(getActivity())
                                .getString("owner", null);

                        // With nothing ticked, or before multi-select mode was ever opened, this
                        // lookup throws. The catch logs it and sendIndex stays 0.
                        final Uri uri = Uri.fromFile(new File(
                                selectedFiles.get(sendIndex)));

                        Log.d("path of file", uri.toString());

                        if (connectionType.equals("server") || connectionType.equals("both")) {
                            sendFile(uri);

                        } else {

                            Intent serviceIntent = new Intent(getActivity(), FileTransferService.class);
                            serviceIntent.setAction("com.appsbazaar.filestransfer.SEND_FILE");
                            serviceIntent.putExtra("file_url",
                                    uri.toString());
                            serviceIntent.putExtra("go_host",
                                    ipAddress);
                            Log.d("jdoe", " " + ipAddress);
                            serviceIntent.putExtra("go_port", 8988);
                            serviceIntent.putExtra("broadcast_name", "file");
                            getActivity().startService(serviceIntent);

                        }
                        Toast.makeText(getActivity(), "Sending...",
                                Toast.LENGTH_SHORT).show();
                        // Moves to 1 so the receiver's sendIndex > 0 test lets the broadcasts
                        // continue the batch.
                        sendIndex++;

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("path of file", "this in exception");
                    }
                }

                discoverPeers();


            }
        });

        return rootView;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    /**
     * Queries external storage for text, PDF and office documents.
     */
    private ArrayList<HashMap<String, String>> loadDocumentList() {

        ContentResolver cr = getActivity().getContentResolver();
        // Uses the files table of external storage, so documents are found as well as media.
        Uri uri = MediaStore.Files.getContentUri("external");

        // MIME types are looked up from extensions and queried in this order, so the rows come
        // grouped as txt, pdf, xlsx, doc, docx, xls.
        String[] mimes = {

                MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx"), MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls")

        };

        for (int i = 0; i < mimes.length; i++) {
            Log.d("Tag", mimes[i]);
            // One query per type, with the type bound as a selection argument rather than joined
            // into the selection text.
            String selection = "mime_type=?";
            String[] selectionArgs = new String[]{mimes[i]};

            Cursor localCursor = cr.query(uri, projection, selection,
                    selectionArgs, null);
            while (localCursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", localCursor.getString(0));
                // The size column is read as a string of bytes and shown in SI units; for example,
                // 1500 becomes "1.5 kB".
                map.put("size", formatSize(Long.parseLong(localCursor.getString(1)), true));
                // The DATA column holds a file system path despite the "uri" key; the send path
                // builds a File from it.
                map.put("uri", localCursor.getString(2));

                fileInfos.add(map);
            }
            localCursor.close();

        }

        // Returns the field itself, so callers and adapters share one list.
        return fileInfos;
    }

    /**
     * Formats a byte count, in SI units when si is true, else in binary units.
     */
    public static String formatSize(long bytes, boolean si) {
        // Below one unit the count is returned as is, e.g. "999 B" with SI.
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        // exp counts whole powers of the unit. For 1500 with SI, log(1500)/log(1000) ≈ 1.06, so
        // exp is 1, the prefix is "k" and the result is "1.5 kB". For 2048 in binary, exp is 1,
        // the prefix is "Ki" and the result is "2.0 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp is at least 1 here because bytes ≥ unit; the binary form appends "i" to the prefix
        // letter.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }


    /* For multiSelect class*/
    public class MultiFileAdapter extends BaseAdapter {

        /**
         * Shadows the fragment's fileInfos but is handed the same list object.
         */
        ArrayList<HashMap<String, String>> fileInfos;
        Context context;
        LayoutInflater inflater;
        /**
         * Checked flag per row, kept here because row views are recycled and a checkbox cannot
         * hold its own row's state. Sized to the list at construction.
         */
        boolean checkedStates[];
        int selectedPosition;

        public MultiFileAdapter(ArrayList<HashMap<String, String>> fileInfos,
                                Context context) {
            this.fileInfos = fileInfos;
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            checkedStates = new boolean[fileInfos.size()];

        }

        @Override
        public int getCount() {
            return fileInfos.size();
        }

        @Override
        public Object getItem(int pos) {
            return fileInfos.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Holds the position of the last row drawn, not a user choice.
            selectedPosition = position;

            // Reuses a recycled row when given one, so every field below is set again for each
            // position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.file_row_multi, parent,
                        false);
            }

            ImageView appIcon = (ImageView) convertView.findViewById(R.id.app_icon);

            TextView titleView = (TextView) convertView
                    .findViewById(R.id.song_name);
            TextView sizeView = (TextView) convertView
                    .findViewById(R.id.song_size);
            TextView uri = (TextView) convertView
                    .findViewById(R.id.uri);

            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.sendFile);

            try {

                // MediaStore.Audio.AudioColumns.TITLE is "title", the same key loadDocumentList
                // writes.
                titleView.setText(fileInfos.get(position).get(
                        MediaStore.Audio.AudioColumns.TITLE));
                sizeView.setText(fileInfos.get(position).get("size"));
                uri.setText(fileInfos.get(position).get("uri"));
                appIcon.setImageResource(R.drawable.document_file);

            } catch (Exception e) {
                e.printStackTrace();

                titleView.setText("Unknown");
                sizeView.setText("Unknown");
            }

            // Restores the tick from checkedStates so a recycled row does not show another row's
            // state.
            if (checkedStates[position]) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            // A new listener per bind captures this position and replaces the one the recycled
            // view had.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (checkBox.isChecked()) {
                        checkedStates[position] = true;
                    } else {
                        checkedStates[position] = false;
                    }
                    if (checkBox.isChecked()) {
                        // Entries are the row's file path, which the send path turns into a
                        // file with new File(...).
                        selectedFiles.add(fileInfos.get(position).get("uri"));
                    } else if (!checkBox.isChecked()) {
                        // Removes by value: the first entry equal to this row's path.
                        selectedFiles.remove(fileInfos.get(position).get("uri"));
                    }
                    for (int i = 0; i < selectedFiles.size(); i++) {
                        Log.d("values", selectedFiles.get(i));

                    }
                    // The label shows the count; for example, three ticks give "send_3".
                    sendButton.setText("send_" + selectedFiles.size());
                }
            });
            return convertView;
        }
    }

    /**
     * Starts FileTransferService with the "owner" address that the latest scan left and port
     * 8988, from a new thread, with the "broadcast_name" "file" so that a batch goes on.
     */
    private void sendFile(final Uri uri) {

        // Captured on the calling thread; the worker uses this Context instead of calling
        // getActivity later.
        final Context context = getActivity();
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Waits for the scan that discoverPeers started last, so "owner" holds that
                    // scan's result; scans started earlier are not waited for. If interrupted, it
                    // goes on and reads whatever is stored.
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
                serviceIntent.putExtra("broadcast_name", "file");
                context.startService(serviceIntent);

            }
        });
        t.start();
    }


    /* Stores each reachable host from the ARP table as "owner"*/
    public void discoverPeers() {

        final Context context = getActivity();
        // Each call replaces peerScan with a new thread; older scans keep running and can still
        // write "owner".
        peerScan = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(new FileReader(

                            "/proc/net/arp"));
                    String line;
                    boolean isFirstLine = true;
                    // The first line of /proc/net/arp is the column header and is skipped.
                    while ((line = reader.readLine()) != null) {
                        if (isFirstLine) {
                            isFirstLine = false;
                            continue;

                        }

                        String[] tokens = line.split(" +"); // split on runs of spaces


                        // The columns are IP address, HW type, Flags and HW address, so index 0 is
                        // the IP and 3 the MAC; shorter lines are skipped.
                        if (tokens != null && tokens.length >= 4) {
                            String ip = tokens[0];

                            String mac = tokens[3];

                            // Waits up to 500 ms per row, so a scan takes longer the more hosts
                            // the table lists.
                            if (InetAddress.getByName(tokens[0])
                                    .isReachable(500)) {

                                Log.d("Device Information", ip + " : " + mac);


                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                // Every reachable host overwrites the key, so after the scan
                                // "owner" holds the last reachable row's IP. If no host answered,
                                // it keeps its old value.
                                editor.putString("owner", ip);
                                // commit writes synchronously, so once this thread ends, a
                                // sendFile that joined it reads the new value.
                                editor.commit();

                            }

                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as an unreadable file or an unknown host, ends the scan;
                    // hosts already found stay stored.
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

}
