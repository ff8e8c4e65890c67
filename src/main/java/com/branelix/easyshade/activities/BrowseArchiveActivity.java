/*
 * Finds archived measurements on storage and shows them as a list the user can open or delete. On
 * creation, every subfolder of the archive root that contains a file ending in "-esv.jpg" (case
 * ignored) becomes an item, added through the adapter. Tapping an item opens
 * DatatransferArchiveActivity with the folder and image paths as extras. The activity also acts as
 * the adapter's BrowseArchiveView, so deleteItem removes the folder through StorageManager and
 * drops the item from the backing list.
 */
package com.branelix.easyshade.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branelix.easyshade.R;
import com.branelix.easyshade.util.StorageManager;
import com.branelix.easyshade.util.archive.ArchiveItem;
import com.branelix.easyshade.util.archive.ArchiveItemAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the existing archive items for the user to select.
 */
public class BrowseArchiveActivity extends Activity implements BrowseArchiveView {

    public static final String EXTRA_ARCHIVE_FOLDER = "extra_archive_data";
    public static final String EXTRA_ARCHIVE_IMAGE = "extra_archive_image_data";

	/**
	 * Static, so one StorageManager is shared by every instance of this activity.
	 */
	private static final StorageManager storageManager = new StorageManager();
    private ArchiveItemAdapter archiveItemsAdapter;

	/**
	 * Backing list given to the adapter; deleteItem looks items up and removes them by position in
	 * this list.
	 */
	private ArrayList<ArchiveItem> archiveItems = new ArrayList<ArchiveItem>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_archive);
        
        ListView listView = (ListView)findViewById(R.id.archive_listview);
        
        listView.setEmptyView(findViewById(R.id.archive_emptylist));
        // The activity itself is passed as the BrowseArchiveView, giving the adapter a way to
        // reach deleteItem.
        archiveItemsAdapter = new ArchiveItemAdapter(this, archiveItems, this);
        listView.setAdapter(archiveItemsAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Both absolute paths go out as extras; the receiving activity finishes at once if
				// either is missing or empty.
				ArchiveItem item = (ArchiveItem)listView.getAdapter().getItem(position);
				Intent dataTransferIntent = new Intent(BrowseArchiveActivity.this, DatatransferArchiveActivity.class);
				dataTransferIntent.putExtra(EXTRA_ARCHIVE_FOLDER, item.getFolder().getAbsolutePath());
                dataTransferIntent.putExtra(EXTRA_ARCHIVE_IMAGE, item.getPreviewImage().getAbsolutePath());
				
				startActivity(dataTransferIntent);
			}
		});
 
        // Must run after the adapter is created, since processArchiveDirectory adds items through
        // archiveItemsAdapter.
        checkArchiveItems();
    }

	private void checkArchiveItems() {
		File archiveRoot = storageManager.getArchiveRoot();
		
		// A null or missing root adds nothing, so the list's empty view is shown.
		if( archiveRoot != null && archiveRoot.exists()) {
			File[] archivedItems = archiveRoot.listFiles();
			// A root that cannot be listed leaves the list empty as well.
			if (archivedItems == null) {
				return;
			}
			
			for(File item : archivedItems) {
				// Plain files at the root level are ignored; only folders can become items.
				if( item.isDirectory()) {
					processArchiveDirectory(item);
				}
			}
		}
	}

	private void processArchiveDirectory(File item) {
		String title = item.getName();
		
		File[] contents = item.listFiles();
		File image = null;
		// A folder that cannot be listed is not listed either.
		if (contents == null) {
			return;
		}
		
		for(File content : contents) {
			
			String filename = content.getName();
			
			// The first match in listing order wins, and case is ignored, so "scan-ESV.JPG"
			// qualifies; File.listFiles guarantees no particular order.
			if( content.isFile() && filename.toLowerCase().endsWith("-esv.jpg")) {
				image = content;
				break;
			}
		}
		
		// Folders without such an image are left out entirely.
		if( image != null) {
			ArchiveItem archiveItem = new ArchiveItem(title, item, image);
			archiveItemsAdapter.add(archiveItem);
		}
	}

	@Override
	public void deleteItem(int position) {
		ArchiveItem item = archiveItems.get(position);
		String name = item.getFolder().getName();
		
		// The stored archive is deleted by folder name before the item leaves the list.
		storageManager.deleteArchive(name);
		
		// Removing the item from the internal data set
		archiveItems.remove(position);
		archiveItemsAdapter.notifyDataSetChanged();
	}
	
}
