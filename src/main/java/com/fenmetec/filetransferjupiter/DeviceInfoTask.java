package com.fenmetec.filetransferjupiter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Receives the files that the other phone's FileTransferService sends on port 8988. Each
 * connection carries the file's name (writeUTF) and then its bytes up to the end of the stream.
 * Files are saved in one folder on external storage, and each name is shown in the status view.
 */
public class DeviceInfoTask extends AsyncTask<Void, String, Void> {
	/** The folder on external storage that received files go to. */
	public static final String FOLDER = "FileShare";
	/**
	 * One receiver holds the port for the whole process; a task started later, by a new
	 * MainActivity, only hands it that activity's status view.
	 */
	private static ServerSocket serverSocket;
	private static TextView statusView;

	public DeviceInfoTask(Context context, TextView statusView) {
		DeviceInfoTask.statusView = statusView;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			synchronized (DeviceInfoTask.class) {
				if (serverSocket != null) {
					return null;
				}
				serverSocket = new ServerSocket(8988);
			}
			while (true) {
				Socket client = serverSocket.accept();
				try {
					File folder = new File(Environment.getExternalStorageDirectory(), FOLDER);
					folder.mkdirs();
					DataInputStream in = new DataInputStream(client.getInputStream());
					String name = in.readUTF();
					OutputStream out = new FileOutputStream(new File(folder, name));
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					out.close();
					publishProgress(name);
				} catch (IOException e) {
					Log.e("DeviceInfoTask", "receiving failed", e);
				} finally {
					client.close();
				}
			}
		} catch (IOException e) {
			Log.e("DeviceInfoTask", "port 8988 can't be had", e);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... names) {
		statusView.setText(names[0]);
	}
}
