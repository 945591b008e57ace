/*
 * Builds the Video page by running ThirdPageFragment.loadMedia on the video table, so each row map
 * has the same keys as on the Music page. It hands those maps to VideoListAdapter inside a
 * page_list ListView.
 */
package com.fenmetec.filestransfer.child;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.adapter.VideoListAdapter;

/**
 * The Video page: the media store's videos; a row's button sends the video.
 */
public class FourthPageFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.page_list, container, false);
		// The video _ID takes the icon column's place where audio uses ALBUM_ID, so each row's
		// "icon" value holds the video's id.
		list.setAdapter(new VideoListAdapter(ThirdPageFragment.loadMedia(getActivity(),
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID), getActivity()));
		return list;
	}
}
