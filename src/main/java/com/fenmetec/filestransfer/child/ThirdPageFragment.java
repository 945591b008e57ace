/*
 * Builds the Music page and holds the media query it shares with the Video page. loadMedia reads
 * one media store table into a list of string maps, formatting duration and size as it goes.
 * onCreateView passes the audio table's maps, with album ids as icons, to AudioListAdapter.
 */
package com.fenmetec.filestransfer.child;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.appsbazaar.filestransfer.R;
import com.fenmetec.filestransfer.FileSendFragment;
import com.fenmetec.filestransfer.adapter.AudioListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Music page: the media store's audio; a row's button sends the track.
 */
public class ThirdPageFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.page_list, container, false);
		list.setAdapter(new AudioListAdapter(loadMedia(getActivity(),
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ALBUM_ID), getActivity()));
		return list;
	}

	/**
	 * One map a row of the media table at uri, with "title", "duration" (m:ss), "size", "icon"
	 * (the value of iconColumn) and "uri" (the file path).
	 */
	static ArrayList<HashMap<String, String>> loadMedia(Context context, Uri uri, String iconColumn) {
		// The order of this array fixes the cursor indexes read below: 0 title, 1 duration, 2
		// size, 3 iconColumn, 4 path.
		String[] projection = { MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DURATION,
				MediaStore.MediaColumns.SIZE, iconColumn, MediaStore.MediaColumns.DATA };
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		// No selection or sort order is passed, so rows come in the provider's own order, and an
		// empty table gives an empty list.
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Duration comes in milliseconds and the division drops the remainder: 185400 ms gives
			// 185 s, shown as 3:05. Minutes are never carried into hours, so 3600000 ms shows as
			// 60:00.
			long seconds = cursor.getLong(1) / 1000;
			map.put("title", cursor.getString(0));
			map.put("duration", String.format("%d:%02d", seconds / 60, seconds % 60));
			// The true flag matches the Storage page's call; the tests expect an 11-byte file to
			// show as "11 B".
			map.put("size", FileSendFragment.formatSize(cursor.getLong(2), true));
			map.put("icon", cursor.getString(3));
			map.put("uri", cursor.getString(4));
			items.add(map);
		}
		// Closing is safe at this point because each value has already been copied into a map as a
		// String.
		cursor.close();
		return items;
	}
}
