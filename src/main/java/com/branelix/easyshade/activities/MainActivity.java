package com.branelix.easyshade.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.branelix.easyshade.R;
import com.branelix.easyshade.easyshade.DeviceCache;
import com.branelix.easyshade.easyshade.EasyshadeDevice;
import com.branelix.easyshade.easyshade.EasyshadeDiscoverer;
import com.branelix.easyshade.util.EasyshadeAdapter;
import com.branelix.easyshade.util.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows a list of available easyshades.
 * It uses a discoverer to search for new easyshade devices
 * and shows these in the list view.
 *
 * On Start, it shows the known devices; the previously
 * selected device is shown as deactivated until it is
 * discovered again.
 *
 * When resumed it starts a discovery and then shows
 * all found devices as active. User can then choose one
 * to start the data transfer.
 *
 * User can also search for devices again by clicking the
 * search button in the options.
 *
 */
public class MainActivity extends Activity
    implements EasyshadeDiscoverer.EasyshadeReceiver, ActivityCompat.OnRequestPermissionsResultCallback {

    /** Discoverer for easyshade devices */
    private EasyshadeDiscoverer discoverer;
    /** List of known devices */
    private ArrayList<EasyshadeDevice> devices = new ArrayList<>();
    /** Adapter for the devices list view */
    private EasyshadeAdapter itemsAdapter;
    /** Tells me if discovery is running */
    private boolean isSearchRunning = false;
    /** Reads and writes stored list of known devices */
    private DeviceCache deviceCache;
    /** Remember selected device */
    private EasyshadeDevice selectedDevice;
    /** Keep a reference to the created child fragment */
    private Fragment selectedDeviceFragment;
    /** Local bluetooth adapter */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * These request codes are shared by startActivityForResult and requestPermissions, so each
     * value must stay unique. onActivityResult and onRequestPermissionsResult tell the callers
     * apart only by these numbers.
     */
    private static final int REQUEST_DATATRANSFER = 1;
    /** Request from discoverer to switch on Bluetooth */
    private static final int REQUEST_ENABLE_BT_SEARCH = 2;
    /** Request from datatransfer to switch on Bluetooth */
    private static final int REQUEST_ENABLE_BT_TRANSFER = 3;
    /** Request ACCESS_FINE_LOCATION from discoverer */
    private static final int REQUEST_ACCESS_FINE_LOCATION_SEARCH = 4;
    /** Request to write to external storage from OnCreate */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_FROM_ONCREATE = 5;
    /** Request to write to external storage from the archive menu item */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_FROM_ARCHIVE = 6;
    /** Request to write to external storage from DatatransferStart */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_FROM_STARTTRANSFER = 7;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The adapter is built on devices. The click handler, onStart, onStop and onDiscoverEnd
        // read that same list by index or size, so both must keep referring to one list.
        itemsAdapter = new EasyshadeAdapter(this, devices);
        // List view of devices
        ListView listView = (ListView) findViewById(R.id.main_listview);
        // Binding the device adapter to the ListView
        listView.setAdapter(itemsAdapter);
        // Load last selected device and add this here as well
        deviceCache = new DeviceCache(this);
        // Showing the cached selection here puts its fragment up at once. onStart then hides it
        // again until discovery finds the device.
        setSelectDevice(deviceCache.loadSelectedDevice());
        // Changing the empty View - this will be shown if the list was empty
        listView.setEmptyView(findViewById(R.id.main_emptylist));

        // Add event handling
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            /**
             * Check if the device we've clicked is still active
             * (visible in Bluetooth).
             * If so, make it the selected device and start
             * the data transfer on it.
             */
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // position indexes devices directly, so this relies on the list view showing
                // devices in list order with no header rows.
                EasyshadeDevice rowItem = devices.get(position);
                // Inactive rows are known but not yet rediscovered, and they ignore clicks. A
                // transfer is only started on a device seen by discovery.
                if (rowItem.isActive())
                {
                    setSelectDevice(rowItem);
                    startDatatransfer(view);
                }
            }
        });

        //-------------------------------------------------------------------------------------------------------------
        //                                       Accessor class for swipe listener
        //-------------------------------------------------------------------------------------------------------------
        // Creating the swipe listener and applying it to the adapter
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                listView,
                new SwipeDismissListViewTouchListener.DismissCallbacks()
                {
                    @Override
                    public boolean canDismiss(int position)
                    {
                        // Every row may be swiped away, including the selected row and inactive
                        // rows.
                        return true;
                    }
                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        // Positions arrive highest first, so removing one never shifts the index
                        // of those still to be removed.
                        for (int position : reverseSortedPositions)
                        {
                            // Deselect the removed device if it was the selected one
                            EasyshadeDevice devRemoved = itemsAdapter.getItem(position);
                            // Removing the selected device clears the selection and its fragment,
                            // so startDatatransfer cannot open a transfer for a row that is gone.
                            if (null != selectedDevice)
                            {
                                if (selectedDevice.equals(devRemoved))
                                {
                                    setSelectDevice(null);
                                }
                            }
                            // Remove item
                            itemsAdapter.remove(itemsAdapter.getItem(position));
                        }
                        itemsAdapter.notifyDataSetChanged();
                    }
                });

        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(touchListener.makeScrollListener());
        //-------------------------------------------------------------------------------------------------------------
        //                                         Check permissions
        //-------------------------------------------------------------------------------------------------------------
        checkExternalWritePermission(REQUEST_WRITE_EXTERNAL_STORAGE_FROM_ONCREATE);

        //-------------------------------------------------------------------------------------------------------------
        //                                          Get Bluetooth
        //-------------------------------------------------------------------------------------------------------------
        // Bluetooth start
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Try to use the device
        discoverer = new EasyshadeDiscoverer(this, bluetoothAdapter, this);
    }
    //-------------------------------------------------------------------------------------------------------------
    //                                       Activity helperss
    //-------------------------------------------------------------------------------------------------------------
    /**
     * This result will be handled ONLY when we requested either
     * Bluetooth activation when starting discovery or
     * Bluetooth activation when starting data transfer
     * @param requestCode Type of action
     * @param resultCode User input result
     * @param data Activity result data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the two Bluetooth enable requests are acted on. If the user declines the dialog,
        // nothing happens, and search or transfer has to be started again.
        switch (requestCode) {
            case REQUEST_ENABLE_BT_SEARCH:
                // Uses the same resume-then-discover order as onResume. Discovery is not started
                // if the user refuses to enable Bluetooth.
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth successful enabled, start discovery mode
                    discoverer.resume();
                    discoverer.discoverNewDevices();
                }
                break;
            // startDatatransfer checks Bluetooth and write permission again, so a successful
            // enable can still lead to a permission request before the transfer opens.
            case REQUEST_ENABLE_BT_TRANSFER:
                if (resultCode == Activity.RESULT_OK)
                {
                    // Start data transfer with selected device
                    startDatatransfer(null);
                }
                break;

            default:
                /* Any other requestCode  - handled elsewhere */
        }
    }
    //-------------------------------------------------------------------------------------------------------------
    //                                  Request permission handling
    //-------------------------------------------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
        Intent intent;
        // grantResults can be empty when a request is interrupted, hence the length check before
        // reading index 0.
        switch (requestCode) {
            case REQUEST_ACCESS_FINE_LOCATION_SEARCH:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    // ACCESS_FINE_LOCATION granted, so performing the search now.
                    discoverer.resume();
                    discoverer.discoverNewDevices();
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_FROM_STARTTRANSFER:
            // The request from onCreate shares this branch. Granting the first-launch prompt also
            // opens the transfer when a device is already selected; with no selection nothing
            // happens.
            case REQUEST_WRITE_EXTERNAL_STORAGE_FROM_ONCREATE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    // WRITE_EXTERNAL_STORAGE granted,
                    // so bring up the data transfer activity
                    if (null != selectedDevice)
                    {
                        // Start data transfer activity
                        intent = new Intent(this, DatatransferActivity.class);
                        // Uses the same extra key and request code as startDatatransfer; the two
                        // launches must stay in step.
                        intent.putExtra(DatatransferActivity.EXTRA_DEVICE, selectedDevice);
                        startActivityForResult(intent, REQUEST_DATATRANSFER);
                    }
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_FROM_ARCHIVE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    // WRITE_EXTERNAL_STORAGE granted,
                    // so bring up the activity to browse the archive
                    intent = new Intent(this, BrowseArchiveActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                /* All other requestCodes, ignore */
        }
    }
    //-------------------------------------------------------------------------------------------------------------
    //                                     Life cycle helpers
    //-------------------------------------------------------------------------------------------------------------
    /**
     * Remember the selected device and show it in the selected device fragment
     * @param dev Device to be set as Fragment's parameter, null to remove the fragment
     */
    private void setSelectDevice(EasyshadeDevice dev)
    {
        // The field and the fragment are always updated together here. Callers that only show or
        // hide the fragment call setSelectedFragment directly and leave the field alone.
        selectedDevice = dev;
        setSelectedFragment(dev);
    }
    //-------------------------------------------------------------------------------------------------------------
    //                                      Life cycle methods
    //-------------------------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();

        // Call the adapter clear() method to clear the previous data stored in the adapter.
        // It is important to remember that data stored in adapter is not related to the data
        // stored in a file. So, we need to clear the adapter before fetching the data from the file
        // to avoid any unwanted results.
        itemsAdapter.clear();
        // fetch the data and populate in a arraylist
        itemsAdapter.addAll(deviceCache.loadKnownDevices());
        // Mark all of the devices loaded from storage as active
        for (EasyshadeDevice device: devices) {
            // Devices loaded from the cache start out active; only the selected one is held back.
            // The list holds its own copy of it, so that copy is matched by equals.
            device.setActive(!device.equals(selectedDevice));
        }
        // For the device previously selected this needs to be disabled
        if (selectedDevice != null)
        {
            // The selected device stays in selectedDevice but is marked inactive and its fragment
            // is hidden. onDiscovered restores both when an equal device is found.
            selectedDevice.setActive(false);
            // Remove the selected device fragment until it is discovered again
            setSelectedFragment(null);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Start discovery, runs until onPause
        discoverer.resume();
        // Discovery restarts on every resume and stops in onPause, so it runs only while the
        // activity is in the foreground.
        discoverer.discoverNewDevices();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Always stop the discoverer when we're not visible
        discoverer.stop();
    }
    @Override
    protected void onStop() {
        super.onStop();

        // Store selected device and list of known devices
        deviceCache.saveSelectedDevice(selectedDevice);

        // Saved on every stop and reloaded in onStart, so swiped-away rows stay removed and newly
        // discovered devices are kept across restarts.
        deviceCache.saveKnownDevices(devices);
    }
    //-------------------------------------------------------------------------------------------------------------
    //                                      Selected device fragment
    //-------------------------------------------------------------------------------------------------------------
    private void removeFragment()
    {
        if (selectedDeviceFragment != null) {
            getFragmentManager().beginTransaction().remove(selectedDeviceFragment).commit();
        }
    }
    /**
     * Create a new selected device fragment
     * @param dev Device that will appear in the fragment
     */
    private void setSelectedFragment(EasyshadeDevice dev)
    {
        if (dev == null)
        {
            // No device, remove existing fragment
            removeFragment();
        } else {
            // replace leaves at most one selected-device fragment in the container; every call
            // creates a new instance.
            selectedDeviceFragment = SelectedDeviceFragment.newInstance(dev);
            getFragmentManager().beginTransaction()
                    .replace(R.id.main_selected_device, selectedDeviceFragment)
                    .commit();
        }
    }

    //-------------------------------------------------------------------------------------------------------------
    //                                      Bluetooth
    //-------------------------------------------------------------------------------------------------------------
    /**
     * Check Bluetooth activation
     * @param requestCode Denotes usage e.g. search, transfer
     * @return true if Bluetooth on, false if requested to switch on
     */
    private boolean checkBluetooth(int requestCode) {

        /* True if everything ok */
        boolean res = false;
        /*
         * Turn on local Bluetooth, a result code will be returned to onActivityResult
         */
        if (bluetoothAdapter != null) {

            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBluetoothTransferIntent =
                        new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetoothTransferIntent, requestCode);
            } else {
                // Bluetooth is turned on
                res = true;
            }
        }
        // False means either a dialog was started, with its answer arriving in onActivityResult
        // under requestCode, or there is no Bluetooth adapter, in which case nothing further
        // happens.
        return (res);
    }

    /**
     * Check Location permission (for the SEARCH mode)
     * @return true if permission grated, false if requested
     */
    private boolean checkLocationPermission() {
        boolean grantedLocationPermission = false;
        // Searches start only with this permission. If it has to be requested, a grant arrives in
        // onRequestPermissionsResult, which then starts discovery itself.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // We do not have permission yet, request it now
            // The dialog will run separately, we will get the result
            // in callback onRequestPermissionsResult

            // Display rationale if for previous test the user denied permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                // The rationale appears only after an earlier denial. The request follows at once;
                // the toast does not wait for the user.
                Toast toast = Toast.makeText(this, R.string.permission_rationale_location, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }

            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_ACCESS_FINE_LOCATION_SEARCH);

        } else {
            // We already have permission
            grantedLocationPermission = true;
        }
        return grantedLocationPermission;
    }
    /**
     * Check permission to write to external storage
     * @return true if permission granted, false if requested
     * If requested, a response will be delivered to onRequestPermissionsResult().
     */
    private boolean checkExternalWritePermission(int reqCode) {
        boolean grantedWritePermission = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // We do not have permission yet, so we request it now
            // The dialog will run separately, we will get the result
            // in callback onRequestPermissionsResult
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    reqCode);
        } else {
            // We already have permission, no actions needed
            grantedWritePermission = true;
        }
        return grantedWritePermission;
    }
    /**
     * The OnClick handler starts an activity for the selected device
     * @param view Calling view - not used
     */
    public void startDatatransfer(View view)
    {
        if (selectedDevice != null)
        {
            // Make sure we have enabled bluetooth
            if (checkBluetooth(REQUEST_ENABLE_BT_TRANSFER))
            {
                // Make sure we have permission to write to the external storage
                if (checkExternalWritePermission(REQUEST_WRITE_EXTERNAL_STORAGE_FROM_STARTTRANSFER))
                {
                    Intent intent = new Intent(this, DatatransferActivity.class);
                    intent.putExtra(DatatransferActivity.EXTRA_DEVICE, selectedDevice);
                    startActivityForResult(intent, REQUEST_DATATRANSFER);
                }
            }
        }
    }
    //-------------------------------------------------------------------------------------------------------------
    //                                      Options menu handling
    //-------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    /**
     * This is called every time the options menu is being opened.
     * Allows defining of dynamic content.
     * @param menu Our main menu
     * @return true to show the menu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Disable the search item while a discovery is running
        MenuItem item = menu.findItem(R.id.action_search);
        // The menu is rebuilt from isSearchRunning each time a discovery callback calls
        // invalidateOptionsMenu.
        if (isSearchRunning) {
            item.setEnabled(false);
            // An alpha of 130 out of 255 dims the icon to about half while the item is disabled.
            item.getIcon().setAlpha(130);
        } else {
            item.setEnabled(true);
            item.getIcon().setAlpha(255);
        }
        return(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        int id = item.getItemId();

        switch (id)
        {
            // Each check that returns false has already started a dialog whose callback runs the
            // search, so nothing more is done here.
            case (R.id.action_search):

                // Make sure we have location permission
                if (checkLocationPermission())
                {
                    // Make sure we have enabled bluetooth
                    if (checkBluetooth(REQUEST_ENABLE_BT_SEARCH)) {
                        // Make discoverer discover again
                        discoverer.discoverNewDevices();
                    }
                }
                return(true);

            case (R.id.action_impressum):
                intent = new Intent(this, ImpressumActivity.class);
                startActivity(intent);
                return(true);

            case (R.id.action_archive):
                // Make sure we have external write permission
                if (checkExternalWritePermission(REQUEST_WRITE_EXTERNAL_STORAGE_FROM_ARCHIVE)) {
                    intent = new Intent(this, BrowseArchiveActivity.class);
                    startActivity(intent);
                }
                return(true);

            default:
                /* Do nothing */
        }
        return super.onOptionsItemSelected(item);
    }
    //-------------------------------------------------------------------------------------------------------------
    //                                       Discoverer callbacks
    //-------------------------------------------------------------------------------------------------------------
    /**
     * Discoverer callback after discovery has started.
     */
    @Override
    public void onDiscoverStart()
    {
        isSearchRunning = true;
        // Update the options menu
        invalidateOptionsMenu();
    }
    @Override
    public void onDiscoverEnd()
    {
        isSearchRunning = false;
        // Update the options menu
        invalidateOptionsMenu();
        // If only one device available, make it the selected device. Cached devices that this
        // discovery did not find are not available.
        List<EasyshadeDevice> foundDevices = discoverer.getFoundDevices();
        if (foundDevices.size() == 1) {
            setSelectDevice(foundDevices.get(0));
        }
    }
    /**
     * Discoverer callback during discovery.
     */
    @Override
    public void onDiscovered(EasyshadeDevice dev)
    {
        // Find this (unique) device in the current list of devices
        int ix = itemsAdapter.getPosition(dev);
        // A non-negative position means an equal device is already listed. That existing entry,
        // not dev, is marked active, so the list keeps its own objects.
        if (ix >= 0)
        {
            /* Mark the known device as active */
            itemsAdapter.getItem(ix).setActive(true);
            itemsAdapter.notifyDataSetChanged();
        } else {
            itemsAdapter.add(dev);
            dev.setActive(true);
        }
        // Set the newly discovered device to be selected again - if it was selected previously
        if ((selectedDevice != null) && (selectedDevice.equals(dev)))
        {
            // Reactivates and shows again the selection hidden in onStart. The check uses equals
            // because the cached selection and the discovered device may be different objects.
            selectedDevice.setActive(true);
            setSelectedFragment(selectedDevice);
        }
    }
}
