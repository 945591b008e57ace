package com.fenmetec.filestransfer.wifidirect;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenmetec.filestransfer.child.MainActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one file a request to the other phone's DeviceInfoTask: connects to go_host:go_port,
 * writes the file's name (writeUTF), then its bytes, and closes. Once the file is out, a caller
 * that gave a "broadcast_name" is told through the broadcast "com.devuser." + that name, so that
 * a batch goes on with its next file.
 */
public class FileTransferService extends IntentService {
	public static final String ACTION_SEND_FILE = "com.appsbazaar.filestransfer.SEND_FILE";

	public FileTransferService() {
		super("FileTransferService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!ACTION_SEND_FILE.equals(intent.getAction())) {
			return;
		}
		File file = new File(Uri.parse(intent.getStringExtra("file_url")).getPath());
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(intent.getStringExtra("go_host"),
					intent.getIntExtra("go_port", 8988)), 5000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF(file.getName());
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			long sent = 0;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				sent += count;
				if (MainActivity.progressBar != null) {
					MainActivity.progressBar.setProgress((int) (sent * 100 / file.length()));
				}
			}
			in.close();
			out.close();
			String broadcastName = intent.getStringExtra("broadcast_name");
			if (broadcastName != null) {
				sendBroadcast(new Intent("com.devuser." + broadcastName));
			}
		} catch (Exception e) {
			Log.e("FileTransferService", "sending " + file + " failed", e);
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				Log.e("FileTransferService", "closing failed", e);
			}
		}
	}
}
