/*
 * Runs DatatransferActivity against a StandInShadeDevice switched on under the same MAC as the
 * device in the intent, while the activity's transfer thread works in the background. Helpers open
 * the activity, wait by alternating short sleeps with main looper idles, and read private fields
 * by reflection to find each measurement layer's renderer and shown values. Tests cover connecting
 * and failing to connect, how different measurements become layers, the display toggles, the
 * memory walk, add and clear, and dragging widgets and the label.
 */
package com.branelix.easyshade.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.branelix.easyshade.R;
import com.branelix.easyshade.easyshade.EasyshadeDevice;
import com.branelix.easyshade.easyshade.MeasurementExtractor;
import com.branelix.easyshade.widget.AverageWidgetRenderWrapper;
import com.branelix.easyshade.widget.BleachedIndexBGURender;
import com.branelix.easyshade.widget.BleachedIndexRender;
import com.branelix.easyshade.widget.Detailed3DMasterWidgetRender;
import com.branelix.easyshade.widget.DetailedClassicWidgetRender;
import com.branelix.easyshade.widget.EasyshadeMeasurementView;
import com.branelix.easyshade.widget.EasyshadeTextView;
import com.branelix.easyshade.widget.LabWidgetRender;
import com.branelix.easyshade.widget.SimpleClassicWidgetRender;
import com.branelix.easyshade.widget.SimpleDualWidgetRender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.bluetooth.StandInShadeDevice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatatransferActivityTest {

    /**
     * Shared by the switched-on device and the intent extra, which is how the activity reaches
     * that device.
     */
    private static final String MAC = "00:11:22:33:44:AA";
    /**
     * Kept so close can end the activity after each test that opened one.
     */
    private ActivityController<DatatransferActivity> controller;
    private DatatransferActivity activity;

    @After
    public void close() {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy so each test ends with it torn
            // down.
            controller.pause().stop().destroy();
        }
    }

    private void open(String name) {
        // Bluetooth is enabled before the activity starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DatatransferActivity.class)
                .putExtra(DatatransferActivity.EXTRA_DEVICE, new EasyshadeDevice(name, MAC));
        controller = Robolectric.buildActivity(DatatransferActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Runs the main looper while the transfer thread works, until the condition holds. */
    private void waitUntil(String what, BooleanSupplier condition) {
        // Gives up after 30 seconds of wall time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting until " + what);
            }
            try {
                // The sleep gives the transfer thread time to work; the idle then runs anything it
                // posted to the UI.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    private StandInShadeDevice connect(String name, int firmware) throws InterruptedException {
        StandInShadeDevice device = StandInShadeDevice.switchOn(name, MAC, firmware);
        open(name);
        // Connected means the connected icon is shown and has stopped blinking.
        waitUntil("connected", () -> statusIcon() == R.drawable.ic_bluetooth_audio && status().getAnimation() == null);
        // Returns only after the app has polled the device once.
        device.awaitPoll(10000);
        return device;
    }

    private ImageView status() {
        return (ImageView) activity.findViewById(R.id.dataer_img_status);
    }

    private int statusIcon() {
        // Identifies the shown drawable by the resource id it was created from, or 0 when there is
        // none.
        return status().getDrawable() == null ? 0 : shadowOf(status().getDrawable()).getCreatedFromResId();
    }

    private List<EasyshadeMeasurementView> layers() {
        // Only EasyshadeMeasurementView children of the frame count as layers; other children are
        // skipped.
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.dataer_measureview_frame);
        List<EasyshadeMeasurementView> layers = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof EasyshadeMeasurementView) {
                layers.add((EasyshadeMeasurementView) frame.getChildAt(i));
            }
        }
        return layers;
    }

    /**
     * Package-private and static, so other tests in this package can read private fields too.
     */
    static Object field(Object target, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so the field must be declared
            // there and not inherited.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The renderer that draws the widget, unwrapped from the average count wrapper. */
    private static Class<?> renderer(EasyshadeMeasurementView layer) {
        Object renderer = field(layer, "widgetRenderer");
        // The wrapper keeps the real renderer in its wrappedRender field.
        if (renderer instanceof AverageWidgetRenderWrapper) {
            renderer = field(renderer, "wrappedRender");
        }
        return renderer.getClass();
    }

    private static String shownClassical(EasyshadeMeasurementView layer) {
        // The values the layer is showing, read through its measurementValues field.
        return ((MeasurementExtractor) field(layer, "measurementValues")).getClassical();
    }

    private static StandInShadeDevice.Measurement tooth(String classical) {
        // A single measurement: only the first entry of each array is filled.
        StandInShadeDevice.Measurement m = new StandInShadeDevice.Measurement();
        m.classical = new String[]{classical, "", ""};
        m.shades3D = new String[]{"2M2", "", ""};
        m.interpolated3D = new String[]{"2M2", "", ""};
        m.bleached3D = new String[]{"7", "", ""};
        return m;
    }

    private static StandInShadeDevice.Measurement toothArea() {
        StandInShadeDevice.Measurement m = tooth("A2");
        // Mode 2 with three filled entries; the tests expect one layer per entry.
        m.mode = 2;
        m.classical = new String[]{"A1", "A2", "A3"};
        m.shades3D = new String[]{"1M1", "2M2", "3M3"};
        m.interpolated3D = m.shades3D;
        return m;
    }

    private void showMeasurement(StandInShadeDevice device, StandInShadeDevice.Measurement m, int layerCount) {
        device.measure(m);
        // The layer count is the sign that the measurement reached the screen.
        waitUntil(layerCount + " layers", () -> layers().size() == layerCount);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling applies what the click posted before the test checks.
        shadowOf(getMainLooper()).idle();
    }

    private boolean checked(int id) {
        return ((ToggleButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void connectsBlinkingThenLitAndShowsASingleToothAsOneLayer() throws InterruptedException {
        // Unlike connect, this waits in two steps so the blinking phase can be seen.
        StandInShadeDevice device = StandInShadeDevice.switchOn("VITA 40000", MAC, 30);
        open("VITA 40000");
        waitUntil("connecting", () -> statusIcon() == R.drawable.ic_bluetooth_audio);
        assertNotNull("blinks while connecting", status().getAnimation());
        // Blinking ends on connection while the icon stays the same.
        waitUntil("connected", () -> status().getAnimation() == null);
        assertEquals(R.drawable.ic_bluetooth_audio, statusIcon());
        device.awaitPoll(10000);

        showMeasurement(device, tooth("A3"), 1);

        assertEquals("A3", shownClassical(layers().get(0)));
        assertSame(SimpleDualWidgetRender.class, renderer(layers().get(0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataer_btn_bleached).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dataer_btn_use_memory).getVisibility());
    }

    @Test
    public void aDeviceThatIsOffEndsInTheErrorState() {
        // No device is switched on under MAC, so the connection cannot be made.
        open("VITA 40000");

        // The transfer thread is read by reflection; its end marks the error state.
        waitUntil("error", () -> !((Thread) field(activity, "commThread")).isAlive());
        // One more idle runs anything still queued before the icon is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_bluetooth_grey, statusIcon());
        assertNull(status().getAnimation());
        assertTrue(layers().isEmpty());
    }

    @Test
    public void aToothAreaGivesThreeLayersAndHidesBleachedAndBlocs() throws InterruptedException {
        StandInShadeDevice device = connect("VITA 40000", 30);
        // An area whose shades the device has not worked out yet is not shown.
        StandInShadeDevice.Measurement unfinished = toothArea();
        unfinished.shades3D = new String[]{"1M1", "---", "3M3"};
        device.measure(unfinished);
        // The fourth host read is the next poll, after the app has fetched that measurement.
        for (int read = 0; read < 4; read++) {
            device.awaitPoll(10000);
        }
        shadowOf(getMainLooper()).idle();
        // No layer was added for the unfinished area.
        assertTrue(layers().isEmpty());

        showMeasurement(device, toothArea(), 3);

        assertEquals("A1", shownClassical(layers().get(0)));
        assertEquals("A3", shownClassical(layers().get(2)));
        // For an area, the bleached and blocs buttons are gone and the classic one stays.
        assertEquals(View.GONE, activity.findViewById(R.id.dataer_btn_bleached).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dataer_btn_blocs).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataer_btn_cl).getVisibility());
    }

    @Test
    public void version31RecordsShowInEs5ModeOrAsBguSummaryWithOneWidgetPerEntry() throws InterruptedException {
        StandInShadeDevice device = connect("VITA 40000", 31);

        showMeasurement(device, tooth("B1"), 1);
        // With firmware 31, a single tooth makes the cl3d button visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataer_btn_cl3d).getVisibility());

        // A record of mode 12 and device type 1, with an average count of 3.
        StandInShadeDevice.Measurement bgu = new StandInShadeDevice.Measurement();
        bgu.mode = 12;
        bgu.deviceType = 1;
        bgu.averageCount = 3;
        bgu.shades3D = new String[]{"050312040902", "", ""};
        bgu.bleached3D = new String[]{"9", "", ""};
        // This record yields four layers: a BGU summary first, then one BleachedIndexRender layer
        // per entry.
        showMeasurement(device, bgu, 4);

        assertSame(BleachedIndexBGURender.class, renderer(layers().get(0)));
        for (int i = 1; i < 4; i++) {
            assertSame(BleachedIndexRender.class, renderer(layers().get(i)));
        }
        assertEquals("12", ((MeasurementExtractor) field(layers().get(2), "measurementValues")).getBleachedIndex());
        assertEquals(View.GONE, activity.findViewById(R.id.dataer_btn_cl3d).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataer_btn_bleach_zoom).getVisibility());
    }

    @Test
    public void displayTogglesActAsOneRadioGroupAndDetailAndLabAsAPair() throws InterruptedException {
        StandInShadeDevice device = connect("VITA 40000", 30);
        showMeasurement(device, tooth("A3"), 1);
        EasyshadeMeasurementView layer = layers().get(0);
        // After a single tooth, cl3d is the default display.
        assertTrue(checked(R.id.dataer_btn_cl3d));

        click(R.id.dataer_btn_cl);
        assertTrue(checked(R.id.dataer_btn_cl));
        assertFalse(checked(R.id.dataer_btn_cl3d));
        assertSame(SimpleClassicWidgetRender.class, renderer(layer));

        click(R.id.dataer_btn_cl);
        assertTrue("a second tap keeps the system", checked(R.id.dataer_btn_cl));

        click(R.id.dataer_btn_detail);
        assertSame(DetailedClassicWidgetRender.class, renderer(layer));
        // 3d unchecks cl and, with detail still on, selects the detailed 3D renderer.
        click(R.id.dataer_btn_3d);
        assertFalse(checked(R.id.dataer_btn_cl));
        assertSame(Detailed3DMasterWidgetRender.class, renderer(layer));

        // Detail and lab exclude each other, and each switches the renderer.
        click(R.id.dataer_btn_lab);
        assertFalse(checked(R.id.dataer_btn_detail));
        assertSame(LabWidgetRender.class, renderer(layer));
        click(R.id.dataer_btn_detail);
        assertFalse(checked(R.id.dataer_btn_lab));
        assertSame(Detailed3DMasterWidgetRender.class, renderer(layer));

        // Bleached belongs to the same group as cl and 3d, so it unchecks 3d.
        click(R.id.dataer_btn_bleached);
        assertTrue(checked(R.id.dataer_btn_bleached));
        assertFalse(checked(R.id.dataer_btn_3d));
        assertSame(BleachedIndexRender.class, renderer(layer));
    }

    @Test
    public void memoryButtonWalksDownToTheFirstMeasurementAndBackUp() throws InterruptedException {
        // With this device name the memory button is visible, unlike with the name used in the
        // first test.
        StandInShadeDevice device = connect("VITA-ESA 12345", 30);
        // A1 and A2 go to the device first, so A3 is the newest of three.
        device.measure(tooth("A1"));
        device.measure(tooth("A2"));
        showMeasurement(device, tooth("A3"), 1);
        View memory = activity.findViewById(R.id.dataer_btn_use_memory);
        assertEquals(View.VISIBLE, memory.getVisibility());

        // Each press steps one measurement: the first shows the newest, A3, then the walk goes
        // down to A1, turns and goes back up.
        String[] walk = {"A3", "A2", "A1", "A2", "A3", "A2"};
        for (String expected : walk) {
            click(R.id.dataer_btn_use_memory);
            waitUntil("memory shows " + expected, () -> expected.equals(shownClassical(layers().get(0))));
            if (expected.equals("A1")) {
                // At the oldest measurement the button shows the up drawable.
                assertEquals(R.drawable.btn_use_memory_up, shadowOf(memory.getBackground()).getCreatedFromResId());
            }
        }
        // The last step, A3 to A2, goes down again, so the down drawable is back.
        assertEquals(R.drawable.btn_use_memory_down, shadowOf(memory.getBackground()).getCreatedFromResId());
    }

    @Test
    public void addModeAddsLayersAndClearRemovesTheLastGroupElseAll() throws InterruptedException {
        StandInShadeDevice device = connect("VITA 40000", 30);
        showMeasurement(device, tooth("A3"), 1);

        // Add mode keeps earlier layers when the next measurement arrives.
        click(R.id.dataer_btn_add);
        showMeasurement(device, toothArea(), 4);
        // The single tooth stays first, followed by the three area layers.
        assertEquals("A3", shownClassical(layers().get(0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dataer_btn_bleached).getVisibility());

        // The first clear removes only the last group, the three area layers.
        click(R.id.dataer_btn_clear_meas);
        assertEquals(1, layers().size());
        assertEquals("A3", shownClassical(layers().get(0)));

        // Clearing the last group also turns add mode off and hides the clear button.
        click(R.id.dataer_btn_clear_meas);
        assertEquals(0, layers().size());
        assertFalse(checked(R.id.dataer_btn_add));
        assertEquals(View.GONE, activity.findViewById(R.id.dataer_btn_clear_meas).getVisibility());

        showMeasurement(device, tooth("A3"), 1);
        // Without add mode, clear removes every layer.
        click(R.id.dataer_btn_clear_meas);
        assertEquals(0, layers().size());
        assertFalse(checked(R.id.dataer_btn_add));
        showMeasurement(device, tooth("C1"), 1);
        // Without add mode, B3 replaces C1 instead of adding a layer.
        device.measure(tooth("B3"));
        // Waits on the last layer's value, because the count stays 1 and cannot signal the change.
        waitUntil("B3 shown", () -> "B3".equals(shownClassical(layers().get(layers().size() - 1))));
        assertEquals(1, layers().size());
    }

    /**
     * Native graphics gives real text measurement for the label width check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widgetsAndTheLabelAreDraggedWithinTheirBoundary() throws InterruptedException {
        StandInShadeDevice device = connect("VITA 40000", 30);
        showMeasurement(device, tooth("A3"), 1);
        EasyshadeMeasurementView layer = layers().get(0);
        View frame = activity.findViewById(R.id.dataer_measureview_frame);

        Point widget = layer.getDisplayPoint();
        // Dragging far past the top left corner stops the widget at 0, 0.
        drag(frame, widget.x + 5, widget.y + 5, -1000, -1000);
        assertEquals(new Point(0, 0), layer.getDisplayPoint());

        click(R.id.dataer_btn_textfield);
        // The label view is read from the activity's private field.
        EasyshadeTextView label = (EasyshadeTextView) field(activity, "easyshadeText");
        assertEquals(View.VISIBLE, label.getVisibility());
        String typed = "Zahn 11 inzisal";
        EditText edit = label.findViewById(R.id.textet_text);
        edit.setText(typed);
        // The label reports the typed text through getText.
        assertEquals(typed, label.getText());
        // Idling lets the label lay out with the new text before widths are measured.
        shadowOf(getMainLooper()).idle();
        Rect bounds = new Rect();
        edit.getPaint().getTextBounds(typed, 0, typed.length(), bounds);
        // The edit box's inner width must hold the measured text width, so the whole label is
        // visible.
        assertTrue("whole label shows", edit.getWidth() - edit.getTotalPaddingLeft()
                - edit.getTotalPaddingRight() >= bounds.width());

        Point text = label.getTextPosition();
        // Starting 5 px inside the label and moving by 20, 40 moves it by exactly that amount.
        drag(frame, text.x + 5, text.y + 5, text.x + 25, text.y + 45);
        assertEquals(new Point(text.x + 20, text.y + 40), label.getTextPosition());
    }

    /**
     * One move between down and up, 100 ms apart, so the view gets the final point at once; the
     * looper is idled afterwards.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(getMainLooper()).idle();
    }
}
