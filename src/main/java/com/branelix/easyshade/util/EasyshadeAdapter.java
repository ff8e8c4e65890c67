/*
 * Binds a list of EasyshadeDevice items to rows showing a name and an icon. getView reuses rows
 * the list hands back, storing a ViewHolder in the row's tag so findViewById runs only when a row
 * is first inflated. Text colour shows whether the device is active, and the icon comes from
 * DeviceArt.
 */
package com.branelix.easyshade.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.easyshade.R;
import com.branelix.easyshade.easyshade.DeviceArt;
import com.branelix.easyshade.easyshade.EasyshadeDevice;

import java.util.ArrayList;

public class EasyshadeAdapter extends ArrayAdapter<EasyshadeDevice> {
    private final Activity context;
    private final DeviceArt deviceArt;

    public EasyshadeAdapter(Activity context,
                            ArrayList<EasyshadeDevice> devices) {
        // The layout id passed to super is not used for inflation, because getView is overridden
        // and inflates easyshade_row itself.
        super(context, R.layout.easyshade_row, devices);
        this.context = context;
        this.deviceArt = new DeviceArt();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EasyshadeDevice device = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so one is inflated and its views are
        // cached in the tag.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.easyshade_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.easyow_txt);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.easyow_img_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int imgRessourceId = deviceArt.getDeviceResourceId(device);

        viewHolder.text.setText(device.getName());

        // Both branches set a colour so a recycled row never keeps the previous device's colour.
        if (device.isActive()) {
            viewHolder.text.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
        } else {
            viewHolder.text.setTextColor(context.getResources().getColor(R.color.dark_gray));
        }

        // DeviceArt returns -1 when there is no image; the drawable is cleared so a recycled row
        // does not show an old icon.
        if(imgRessourceId == -1) {
            viewHolder.image.setImageDrawable(null);
        } else {
            viewHolder.image.setImageResource(imgRessourceId);
        }
        return convertView;
    }

    /**
     * Caches the row's two views to avoid repeated lookups on every bind.
     */
    private static class ViewHolder {
        public TextView text;
        public ImageView image;
    }
}
