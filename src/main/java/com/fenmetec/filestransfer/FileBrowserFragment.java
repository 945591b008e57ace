package com.fenmetec.filestransfer;

import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.adapter.StorageListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Storage page: the entries of external storage. A folder's button opens it, a file's button
 * sends it (StorageListAdapter).
 */
public class FileBrowserFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.page_list, container, false);
		File directory = Environment.getExternalStorageDirectory();
		List<String> names = new ArrayList<String>();
		List<String> dates = new ArrayList<String>();
		List<String> sizes = new ArrayList<String>();
		StorageListAdapter adapter = new StorageListAdapter(names, dates, sizes, getActivity(), directory);
		// filled as the adapter refills the lists when a folder opens; one that cannot be listed shows empty
		File[] files = directory.listFiles();
		for (File file : files == null ? new File[0] : files) {
			names.add(file.getName());
			dates.add(String.valueOf(DateFormat.format("MM/dd/yyyy", new Date(file.lastModified()))));
			sizes.add(adapter.formatSize(file.length(), true));
		}
		list.setAdapter(adapter);
		return list;
	}
}
