/*
 * Builds list rows, one per path, each with an optional date title and a grid. The title shows the
 * file's last-modified day as dd/MM/yyyy. It is hidden when the previous path has the same day, so
 * a run of same-day files shares one title.
 */
package com.fenmetec.filestransfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.appsbazaar.filestransfer.R;
import com.constant.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class DateGridAdapter extends BaseAdapter {

	Context context;
	ImagesFragment.ImageRowAdapter imageAdapter;
	String[] paths;
	private LayoutInflater inflater;
	/**
	 * Overwritten on every getView call with the previous path's date, and read only within that
	 * call.
	 */
	String lastDate;

	public DateGridAdapter(Context context, String[] paths, ImagesFragment.ImageRowAdapter imageAdapter) {
		this.paths = paths;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.imageAdapter=imageAdapter;

	}

	@Override
	public int getCount() {
		return paths.length;
	}

	@Override
	public Object getItem(int position) {
		return paths[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {

		DateGridHolder holder = null;

		// A new row is inflated only when none is recycled. Its holder is kept as the view's tag
		// so later binds skip the view lookups.
		if (view == null) {

			view = inflater.inflate(R.layout.list_grid, null);
			holder = new DateGridHolder();
			holder.gridView=(MyGridView)view.findViewById(R.id.gridView);
		    holder.titleView=(TextView)view.findViewById(R.id.title);
			
			view.setTag(holder);
		
		} else {
	
			holder = (DateGridHolder) view.getTag();
		
		}
		
		
		File file = new File(paths[position]);
		final Date date=new Date(file.lastModified());
		int year=date.getYear();
		int day=date.getDay();
		int month=date.getMonth();
		String dateText=new SimpleDateFormat("dd/MM/yyyy").format(date);
		// A row shows the date header when it is the first row or the row above has another date.
		lastDate = position == 0 ? "" : new SimpleDateFormat("dd/MM/yyyy").format(new Date(new File(paths[position - 1]).lastModified()));
		if (!lastDate.equalsIgnoreCase(dateText)) {
			// Set the date header
			holder.titleView.setText(dateText);
			holder.titleView.setVisibility(View.VISIBLE);
		} else
		{
			holder.titleView.setVisibility(View.GONE);
		}
		// Every row is given the same adapter instance, so each row's grid lists all of the
		// fragment's images, not only this date's files.
		holder.gridView.setAdapter(imageAdapter);
		
		return view;
	}

	static class DateGridHolder {
		TextView titleView;

		MyGridView gridView;

	}
}
