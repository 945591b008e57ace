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
import java.util.Calendar;
import java.util.Date;

/**
 * One row per path, each with an optional date header and a nested grid.
 */
class DateGridAdapter extends BaseAdapter {

	Context context;
	ImagesFragment.ImageRowAdapter imageAdapter;
	String[] paths;
	private LayoutInflater inflater;
	String lastDate;

	public DateGridAdapter(Context context, String[] paths, ImagesFragment.ImageRowAdapter imageAdapter) {
		this.paths = paths;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.imageAdapter=imageAdapter;
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// Seeded with today's date, so the first row bound for a file modified today shows no
		// header.
		lastDate = dateFormat.format(calendar.getTime());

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
		String str=new SimpleDateFormat("dd/MM/yyyy").format(date);
		// lastDate carries over between getView calls, so whether a header shows depends on which
		// row was bound just before, not on list order.
		if (!lastDate.equalsIgnoreCase(str)) {
			// Set the date header
			holder.titleView.setText(str);
			lastDate = str;
			holder.titleView.setVisibility(View.VISIBLE);
		} else
		{
			holder.titleView.setVisibility(View.GONE);
		}
		// Every row gets the same imageAdapter instance.
		holder.gridView.setAdapter(imageAdapter);
		
		return view;
	}

	static class DateGridHolder {
		TextView titleView;

		MyGridView gridView;

	}
}
