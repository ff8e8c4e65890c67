package com.branelix.easyshade.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.easyshade.R;
import com.branelix.easyshade.easyshade.DeviceArt;
import com.branelix.easyshade.easyshade.EasyshadeDevice;

/**
 * Shows the selected device with its artwork, its name and the Bluetooth button, whose click
 * goes to the activity's startDatatransfer.
 */
public class SelectedDeviceFragment extends Fragment {

    private static final String ARG_DEVICE = "device";

    /**
     * The device is kept in the arguments, so it survives the fragment being recreated.
     * @param device Device to show
     * @return New fragment showing the device
     */
    public static SelectedDeviceFragment newInstance(EasyshadeDevice device) {
        SelectedDeviceFragment fragment = new SelectedDeviceFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selected_device, container, false);
        EasyshadeDevice device = (EasyshadeDevice) getArguments().getSerializable(ARG_DEVICE);

        ((ImageView) view.findViewById(R.id.frag_seleice_image))
                .setImageResource(new DeviceArt().getDeviceResourceId(device));
        ((TextView) view.findViewById(R.id.frag_seleice_name)).setText(device.getName());
        return view;
    }
}
