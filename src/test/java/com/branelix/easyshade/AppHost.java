/*
 * Asks the package manager for the launch intent, loads its component class by name, builds that
 * activity through setup and idles the main looper so posted work runs before the list is read.
 * Each row is built through the adapter's getView, and its name text is printed.
 */
package com.branelix.easyshade;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.bluetooth.StandInShadeDevice;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: switches on a stand-in device, launches the
 * manifest's launcher activity and prints what the main screen lists. Run it with
 * mvn test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws ClassNotFoundException {
        StandInShadeDevice.switchOn("VITA 35123 DEMO", "00:11:22:33:44:55", 31);
        // Enables the default adapter so the launched app finds Bluetooth switched on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        shadowOf(getMainLooper()).idle();

        ListView list = (ListView) main.findViewById(R.id.main_listview);
        System.out.println("Main screen (" + launcherClass.getSimpleName() + ") lists "
                + list.getAdapter().getCount() + " device(s):");
        // The count comes from the adapter, not from the list's children, so rows off screen are
        // included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view asks the adapter for a new row instead of reusing one the list
            // laid out.
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.easyow_txt);
            System.out.println("  " + name.getText());
        }
    }
}
