/*
 * Orders media items by header text in reverse string order, so headers that sort later come
 * first; both arguments must be MediaItem.
 */
package com.fenmetec.filestransfer;

import java.util.Comparator;

/**
 * Compare Header View in descending order
 * 
 */
public class DescendingDateComparator implements Comparator<Object>
{

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareHeaders((MediaItem) lhs, (MediaItem) rhs);
	}

	public int compareHeaders(MediaItem lhs, MediaItem rhs)
	{
		return rhs.getHeaderText().compareTo(
				lhs.getHeaderText());
	}

}
