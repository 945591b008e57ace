/*
 * Builds the Apps page. It inflates the shared page_list layout as a ListView and hands the
 * package manager's installed applications, with the list_row layout, to AppListAdapter.
 */
package com.fenmetec.filestransfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.adapter.AppListAdapter;

/**
 * The Apps page: the installed applications; tapping an icon sends the app's package file.
 */
public class FirstPageFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.page_list, container, false);
		// The application list is read only here, when the view is created, so apps installed
		// later appear only once the page is built again.
		list.setAdapter(new AppListAdapter(getActivity(), R.layout.list_row,
				getActivity().getPackageManager().getInstalledApplications(0)));
		return list;
	}
}
