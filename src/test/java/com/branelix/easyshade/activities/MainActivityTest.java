/*
 * Checks the device list on the start screen through Robolectric: devices saved with DeviceCache,
 * devices found by discovery from StandInBluetoothAdapter, which rows accept taps, and the
 * selected device's name. It also checks swipe removal, which must persist across a restart. Row
 * views are built fresh from the list adapter, and taps, menu clicks and touches are followed by
 * idling the main looper; idleFor moves time on so the ten-second discovery and the animations
 * finish. Permission and Bluetooth-enable requests are answered by hand through
 * onRequestPermissionsResult and receiveResult. The last test checks that the impressum page
 * follows the default locale, which is restored after each test.
 */
package com.branelix.easyshade.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branelix.easyshade.R;
import com.branelix.easyshade.easyshade.DeviceCache;
import com.branelix.easyshade.easyshade.EasyshadeDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import stubs.bluetooth.StandInBluetoothAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Major class for discovered devices that should be listed; a device with the PERIPHERAL major
     * class is left out even though its name looks like the listed ones.
     */
    private static final int NO_PERIPHERAL = BluetoothClass.Device.Major.UNCATEGORIZED;
    private final Application app = RuntimeEnvironment.getApplication();
    private final EasyshadeDevice known = new EasyshadeDevice("VITA 12345 A", "00:11:22:33:44:01");
    private final EasyshadeDevice selected = new EasyshadeDevice("VITA 40000 B", "00:11:22:33:44:02");
    /**
     * Saved before any test runs and put back afterwards, because the impressum test changes the
     * JVM-wide default.
     */
    private final Locale startLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
    }

    private void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private void grant(String permission) {
        shadowOf(app).grantPermissions(permission);
    }

    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idles so work posted while the screen starts has run before any assertion.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.main_listview);
    }

    private View row(Activity activity, int position) {
        ListView listView = list(activity);
        // Builds a new row from the adapter instead of reading the list's child, so it shows the
        // adapter's binding even for rows not laid out.
        return listView.getAdapter().getView(position, null, listView);
    }

    private String rowName(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.easyow_txt)).getText().toString();
    }

    private String selectedName(Activity activity) {
        TextView name = (TextView) activity.findViewById(R.id.frag_seleice_name);
        // Null when the selected-device name view is absent, which the tests read as no selection.
        return name == null ? null : name.getText().toString();
    }

    /** The options menu as the window builds it when the user opens it. */
    private MenuItem searchItem(MainActivity activity) {
        // Creating and then preparing the menu matches what the window does when the menu opens,
        // so state set in onPrepareOptionsMenu, such as the dimmed search item, is visible.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_search);
    }

    private void tapRow(Activity activity, int position) {
        ListView listView = list(activity);
        // The id comes from the list, so the click listener gets the same view, position and id a
        // real tap would give.
        listView.performItemClick(row(activity, position), position, listView.getItemIdAtPosition(position));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Row 0, the known device, is drawn in the active colour; row 1, the saved selection, is grey
     * until discovery finds it, and only then is its name shown.
     */
    @Test
    public void listShowsCachedDevicesGreysTheSelectedOneAndAddsDiscoveredVitaDevices() {
        new DeviceCache(app).saveKnownDevices(Arrays.asList(known, selected));
        new DeviceCache(app).saveSelectedDevice(selected);

        MainActivity activity = launch().get();

        assertEquals(2, list(activity).getAdapter().getCount());
        int active = app.getColor(android.R.color.primary_text_light);
        int grey = app.getColor(R.color.dark_gray);
        assertEquals(active, ((TextView) row(activity, 0).findViewById(R.id.easyow_txt)).getCurrentTextColor());
        assertEquals(grey, ((TextView) row(activity, 1).findViewById(R.id.easyow_txt)).getCurrentTextColor());
        assertNull("the selection waits for discovery", selectedName(activity));
        ImageView art = (ImageView) row(activity, 0).findViewById(R.id.easyow_img_icon);
        // Each icon is checked by the resource it was created from; the two devices get different
        // icons.
        assertEquals(R.drawable.ic_easyshade_adv_4, shadowOf(art.getDrawable()).getCreatedFromResId());
        art = (ImageView) row(activity, 1).findViewById(R.id.easyow_img_icon);
        assertEquals(R.drawable.ic_easyshade_adv_5, shadowOf(art.getDrawable()).getCreatedFromResId());

        // Of the four devices switched on, the saved selection reactivates its row; only the new
        // uncategorised one adds a row, while the peripheral and the one named Headset do not,
        // giving three rows.
        StandInBluetoothAdapter.switchOn(selected.getName(), selected.getAdress(), NO_PERIPHERAL);
        StandInBluetoothAdapter.switchOn("VITA 50000 C", "00:11:22:33:44:03", NO_PERIPHERAL);
        StandInBluetoothAdapter.switchOn("VITA 50001 P", "00:11:22:33:44:04", BluetoothClass.Device.Major.PERIPHERAL);
        StandInBluetoothAdapter.switchOn("Headset", "00:11:22:33:44:05", NO_PERIPHERAL);
        bluetoothOn();
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // Bluetooth is on and location is granted beforehand, so the search starts without asking.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        shadowOf(getMainLooper()).idle();

        assertEquals(3, list(activity).getAdapter().getCount());
        assertEquals("VITA 50000 C", rowName(activity, 2));
        // Once found again, the selected row switches to the active colour and its name shows.
        assertEquals(active, ((TextView) row(activity, 1).findViewById(R.id.easyow_txt)).getCurrentTextColor());
        assertEquals(selected.getName(), selectedName(activity));
    }

    @Test
    public void emptyViewShowsWithoutDevices() {
        MainActivity activity = launch().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_emptylist).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void searchAsksForLocationAndBluetoothAndIsDimmedWhileRunning() {
        // A device is on before launch, but Bluetooth stays off, so the first search finds
        // nothing.
        StandInBluetoothAdapter.switchOn("VITA 50000 C", "00:11:22:33:44:03", NO_PERIPHERAL);
        MainActivity activity = launch().get();

        shadowOf(activity).clickMenuItem(R.id.action_search);
        // The first search asks for fine location before doing anything else.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The grant goes on with the search, which finds nothing while Bluetooth is off.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not deliver permission results itself, so the grant is passed in by
        // hand with request code 4.
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list(activity).getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.action_search);
        // With location granted but Bluetooth off, the second search asks to enable Bluetooth.
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        bluetoothOn();
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        // Enabling Bluetooth lets the search find the one device that is switched on.
        assertEquals(1, list(activity).getAdapter().getCount());

        MenuItem search = searchItem(activity);
        // While a search runs, the item is disabled and its icon alpha is 130 of 255; both come
        // back once ten seconds pass.
        assertFalse(search.isEnabled());
        assertEquals(130, search.getIcon().getAlpha());

        // The discoverer ends the search after ten seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        search = searchItem(activity);
        assertTrue(search.isEnabled());
        assertEquals(255, search.getIcon().getAlpha());
    }

    @Test
    public void tappingAnActiveRowSelectsItAndOpensTheTransferInactiveRowsIgnoreTaps() {
        new DeviceCache(app).saveKnownDevices(Arrays.asList(known));
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // Clears whatever launch started, so the next started activity is the one the tap causes.
        shadowOf(activity).clearNextStartedActivities();

        // The cached device counts as active; Bluetooth is off, so the app asks for it first.
        tapRow(activity, 0);
        // The tap selects the device at once, before Bluetooth is on.
        assertEquals(known.getName(), selectedName(activity));
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

        bluetoothOn();
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        // Once Bluetooth is enabled, the screen asks for storage write permission before it opens
        // the transfer screen.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 7 is passed by hand, like the location grant.
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent transfer = shadowOf(activity).getNextStartedActivity();
        assertEquals(DatatransferActivity.class.getName(), transfer.getComponent().getClassName());
        // The transfer screen receives the tapped device as its serializable extra.
        assertEquals(known, transfer.getSerializableExtra(DatatransferActivity.EXTRA_DEVICE));

        // The selected device is inactive after a restart until discovery finds it again.
        controller.pause().stop().destroy();
        activity = launch().get();
        shadowOf(activity).clearNextStartedActivities();
        tapRow(activity, 0);
        // The inactive row ignores the tap: nothing starts and no name is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(selectedName(activity));
    }

    @Test
    public void aLoneDeviceFoundByDiscoveryIsSelectedByItselfALoneCachedOneIsNot() {
        new DeviceCache(app).saveKnownDevices(Arrays.asList(known));
        bluetoothOn();
        MainActivity activity = launch().get();
        // Bluetooth is on at launch, and ten seconds of looper time pass; the single cached device
        // is still not chosen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(selectedName(activity));

        StandInBluetoothAdapter.switchOn("VITA 50000 C", "00:11:22:33:44:03", NO_PERIPHERAL);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // When the only device discovery finds is this one, it is chosen by itself once the
        // ten-second search ends.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals("VITA 50000 C", selectedName(activity));
    }

    @Test
    public void aSwipedRowLeavesTheListAndTheSelectionAndStaysRemovedAfterARestart() {
        new DeviceCache(app).saveKnownDevices(Arrays.asList(known, selected));
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // Row 1 is selected first, so the swipe can be shown to clear the selection as well.
        tapRow(activity, 1);
        assertEquals(selected.getName(), selectedName(activity));

        ListView listView = list(activity);
        // getChildAt works because setup laid the list out; the touch y is the row's vertical
        // centre.
        View rowView = listView.getChildAt(1);
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Four moves of a fifth of the width each, 100 ms apart, carry the finger from x = 10 to
        // 10 + 4/5 of the width, which is far enough to dismiss the row.
        for (int step = 1; step <= 4; step++) {
            listView.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE,
                    10 + step * listView.getWidth() / 5f, y, 0));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP,
                10 + 4 * listView.getWidth() / 5f, y, 0));
        // One second of looper time lets the dismiss animation finish and the row be removed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(known.getName(), rowName(activity, 0));
        assertNull(selectedName(activity));

        // The restart reads the list and the selection back from DeviceCache, so both removals
        // must have been saved.
        controller.pause().stop().destroy();
        activity = launch().get();
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals(known.getName(), rowName(activity, 0));
        assertNull(new DeviceCache(app).loadSelectedDevice());
    }

    @Test
    public void aShortSwipeSpringsBack() {
        new DeviceCache(app).saveKnownDevices(Arrays.asList(known));
        MainActivity activity = launch().get();

        ListView listView = list(activity);
        View rowView = listView.getChildAt(0);
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moving from x = 10 to 60 shifts the row by exactly 50 while the finger is down, but that
        // is too short to dismiss it.
        listView.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, 60, y, 0));
        assertEquals(50f, rowView.getTranslationX(), 0.1f);
        listView.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, 60, y, 0));
        // After release and one second of animation, the row is back at translation 0 and still
        // listed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(0f, rowView.getTranslationX(), 0.1f);
    }

    @Test
    public void impressumShowsThePageForTheLanguageWithEnglishAsFallbackAndTheVersion() {
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_impressum);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImpressumActivity.class.getName(), intent.getComponent().getClassName());

        // With a German default the German page loads; with French the English page loads.
        Locale.setDefault(Locale.GERMAN);
        ImpressumActivity impressum = Robolectric.buildActivity(ImpressumActivity.class, intent).setup().get();
        WebView webView = (WebView) impressum.findViewById(R.id.imprum_webview);
        assertEquals("file:///android_asset/impressum-de.html", shadowOf(webView).getLastLoadedUrl());
        // The version text shown on the impressum screen is 1.0.
        assertEquals("1.0", ((TextView) impressum.findViewById(R.id.imprum_textVersion)).getText().toString());

        Locale.setDefault(Locale.FRENCH);
        impressum = Robolectric.buildActivity(ImpressumActivity.class, intent).setup().get();
        webView = (WebView) impressum.findViewById(R.id.imprum_webview);
        assertEquals("file:///android_asset/impressum-en.html", shadowOf(webView).getLastLoadedUrl());
    }
}
