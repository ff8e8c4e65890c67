/*
 * Binds ArchiveItem objects to list rows. A row inflates archive_row only when no view is
 * recycled, and caches its child views in a ViewHolder stored as the view's tag. Each bind shows
 * the preview image's file name as the row text and wires the delete button to
 * BrowseArchiveView.deleteItem with the row position. When the preview file exists, the bind also
 * decodes a downsampled thumbnail in two passes: the first reads only the bounds, and the second
 * decodes with a sample size chosen from them.
 */
package com.branelix.easyshade.util.archive;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.easyshade.R;
import com.branelix.easyshade.activities.BrowseArchiveView;

import java.util.List;

public class ArchiveItemAdapter extends ArrayAdapter<ArchiveItem>  {

    private final BrowseArchiveView view;
    /**
     * The target thumbnail size is 100 scaled by the system display density, so it is 200 px on a
     * density-2.0 screen. It is computed once, when the class loads.
     */
    private static final int REQUEST_PIXEL_HEIGHT = (int)(100 * Resources.getSystem().getDisplayMetrics().density);
    private static final int REQUEST_PIXEL_WIDTH = (int)(100 * Resources.getSystem().getDisplayMetrics().density);

    public ArchiveItemAdapter(Context context, List<ArchiveItem> objects, BrowseArchiveView view) {
        super(context, 0, objects);
        this.view = view;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ArchiveItem item = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.archive_row, parent, false);
            viewHolder.text = (TextView) convertView.findViewById(R.id.arcow_text);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.arcow_image);
            viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.arcow_btn_delete);
            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();

        // The listener is set again on every bind; otherwise a recycled row would keep the
        // position it was first bound to.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.deleteItem(position);
            }
        });

        viewHolder.text.setText(item.getPreviewImageName());
        if(item.getPreviewImage().exists()) {

            //Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // returns no bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.getPreviewImage().getAbsolutePath(), options);

            int scale = 1;
            int actHeight = options.outHeight;
            int actWidth = options.outWidth;
            // Images no larger than the target in either dimension keep scale 1. With a 200 px
            // target, a 1600x1200 image has halves 800 and 600: scale becomes 2 (400 and 300 are
            // still above 200), then 4, and stops there because 600/4 = 150, giving a 400x300
            // bitmap.
            if (actHeight > REQUEST_PIXEL_HEIGHT || actWidth > REQUEST_PIXEL_WIDTH) {
                final int halfHeight = actHeight / 2;
                final int halfWidth = actWidth / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / scale) > REQUEST_PIXEL_HEIGHT && (halfWidth / scale) > REQUEST_PIXEL_WIDTH) {
                    scale *= 2;
                }
            }
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            // decodeFile returns null when the file cannot be decoded, which leaves the row
            // without a thumbnail.
            Bitmap bm = BitmapFactory.decodeFile(item.getPreviewImage().getAbsolutePath(), options);
            viewHolder.image.setImageBitmap(bm);
        } else {
            // A recycled row keeps no other item's thumbnail.
            viewHolder.image.setImageBitmap(null);
        }

        return convertView;
    }

    /**
     * Holds the cached child views of one row, so findViewById runs only when a row is inflated.
     */
    private class ViewHolder {
        public TextView text;
        public ImageView image;
        public ImageButton deleteButton;
    }
}
