package com.branelix.easyshade.activities;

/**
 * The interface to the archive list.
 */
public interface BrowseArchiveView {
	/**
	 * position is the list row of the entry to delete from storage and from the list.
	 */
	public void deleteItem(int position);
}
