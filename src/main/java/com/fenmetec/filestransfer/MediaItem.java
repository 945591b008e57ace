package com.fenmetec.filestransfer;

/**
 * One image of the Images page: its path and the date it comes under.
 */
public class MediaItem {
	private final String path;
	private final String headerText;
	private int index;

	/**
	 * @param headerText the date, as ImagesFragment.formatDate gives it ("yyyy/MM/dd")
	 */
	public MediaItem(String path, String headerText) {
		this.path = path;
		this.headerText = headerText;
	}

	public String getPath() {
		return path;
	}

	public String getHeaderText() {
		return headerText;
	}

	/** Images of one date share one header: the id is the date's digits, 2015/01/01 gives 20150101. */
	public long getHeaderId() {
		return Long.parseLong(headerText.replaceAll("\\D", ""));
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
