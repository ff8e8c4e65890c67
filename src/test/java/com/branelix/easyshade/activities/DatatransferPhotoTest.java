/*
 * Drives the data transfer screen through Robolectric to check how a photo becomes its background:
 * taken with a camera app, picked through a chooser, cropped in the zoom-and-pan screen, and
 * shared with a rendered copy. Each test opens the screen with open(), registers any outside app
 * it needs with installAppFor, and answers the screen's started activities with receiveResult.
 * After each answer it idles the main looper so posted work has run. Photos are real JPEGs from
 * writeJpeg, red on the left half and blue on the right, so crops and rotation can be checked by
 * size and colour. External storage is mounted before every test, and the screen is torn down
 * after it.
 */
package com.branelix.easyshade.activities;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.branelix.easyshade.Gestures;
import com.branelix.easyshade.R;
import com.branelix.easyshade.easyshade.EasyshadeDevice;
import com.branelix.easyshade.util.StorageManager;
import com.branelix.easyshade.widget.EasyshadeTextView;
import com.ortiz.touch.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import stubs.bluetooth.StandInShadeDevice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The background photo, its crop and sharing it on the data transfer screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DatatransferPhotoTest {

    /**
     * Address given both to the screen's device extra and to the device switched on in the share
     * test, so the screen and that device share one address.
     */
    private static final String MAC = "00:11:22:33:44:BB";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by open(), so it stays null in tests that never open the screen; close() relies on
     * that.
     */
    private ActivityController<DatatransferActivity> controller;
    private DatatransferActivity activity;

    /**
     * Capture and archive files live on external storage, so each test starts with it mounted; one
     * test unmounts it later to check the camera is then not started.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void close() {
        // JUnit makes a new instance per test, so a null controller means this test opened no
        // screen and there is nothing to tear down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void open() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent intent = new Intent(app, DatatransferActivity.class)
                .putExtra(DatatransferActivity.EXTRA_DEVICE, new EasyshadeDevice("VITA 40000", MAC));
        // setup() runs create, start and resume and makes the window visible, so views are laid
        // out and their sizes can be asserted.
        controller = Robolectric.buildActivity(DatatransferActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Lets another app answer the action, as the camera, gallery or a share target would. */
    static void installAppFor(String action, String type) {
        Application app = RuntimeEnvironment.getApplication();
        // One fixed outside component serves every action; addActivityIfNotPresent keeps the
        // second call in the share test from adding it twice.
        ComponentName handler = new ComponentName("other.app", "other.app.Handler");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null type registers the action alone, as for the camera intent; the share test passes
        // image/jpeg so the filter matches the share intent.
        if (type != null) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                // A bad MIME string is a broken test, so it is rethrown as an unchecked error
                // instead of widening the signature.
                throw new AssertionError(e);
            }
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /**
     * Fills the whole canvas red, then clips to x from width / 2 to width and fills that blue; for
     * 640 x 480 the colours meet at x = 320. The orientation is saved afterwards as an EXIF tag,
     * so the pixels stay unrotated and only readers that honour the tag turn them;
     * ORIENTATION_NORMAL writes no tag.
     */
    public static void writeJpeg(File file, int width, int height, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
            exif.saveAttributes();
        }
    }

    private Bitmap background() {
        // The cast assumes a BitmapDrawable on the image view, so this is only called once a photo
        // has been loaded.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.dataer_image)).getDrawable()).getBitmap();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Takes a photo with the camera app, which writes a JPEG to the file the app asks for. */
    private File takePhoto(int width, int height, int orientation) throws IOException {
        activity.findViewById(R.id.dataer_btn_use_cam).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen names the capture file in EXTRA_OUTPUT; writing the JPEG there plays the
        // camera's part before the result is delivered.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(photo, width, height, orientation);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // Idled so any work the result posts to the main looper has run before the caller checks
        // the background.
        shadowOf(getMainLooper()).idle();
        return photo;
    }

    /**
     * Without a registered camera app nothing could answer the capture intent, so one is installed
     * before opening; the zoom-and-pan button stays gone until a photo exists.
     */
    @Test
    public void aCameraPhotoBecomesTheRotatedFittedBackgroundAndACancelledOneLeavesNoFile()
            throws IOException, InterruptedException {
        installAppFor(MediaStore.ACTION_IMAGE_CAPTURE, null);
        open();
        assertEquals(View.GONE, visibility(R.id.dataer_btn_zoom_pan));

        activity.findViewById(R.id.dataer_btn_use_cam).performClick();
        Intent cancelled = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The output file already exists when the camera is started, and a cancelled result must
        // delete it.
        File unused = new File(((Uri) cancelled.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(unused.exists());
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertFalse(unused.exists());

        // The label, dragged into the screen's bottom right corner, is kept inside the photo.
        activity.findViewById(R.id.dataer_btn_textfield).performClick();
        EasyshadeTextView label = (EasyshadeTextView) DatatransferActivityTest.field(activity, "easyshadeText");
        Point text = label.getTextPosition();
        // Drags from just inside the label's top left corner to (1000, 1000), past the 320 x 470
        // screen.
        DatatransferActivityTest.drag(activity.findViewById(R.id.dataer_measureview_frame), text.x + 5, text.y + 5, 1000, 1000);

        // A 400 x 300 photo turned by 90 degrees shows 300 x 400, fitted into the 320 x 470 screen.
        File photo = takePhoto(400, 300, ExifInterface.ORIENTATION_ROTATE_90);

        // The rotated 300 x 400 image is scaled by 320 / 300, so its height is 400 × 320 / 300 ≈
        // 426.7, checked as 427 within one pixel.
        assertEquals(320, background().getWidth());
        assertEquals(427, background().getHeight(), 1);
        assertEquals(View.VISIBLE, visibility(R.id.dataer_btn_zoom_pan));
        assertEquals(View.VISIBLE, visibility(R.id.dataer_btn_share));
        Rect boundary = (Rect) DatatransferActivityTest.field(activity, "imageBoundary");
        // The boundary is the photo's area on screen, centred vertically: the screen's 470 minus
        // the photo's 428 leaves 21 above and 21 below, so top 21 and bottom 449.
        assertEquals(new Rect(0, 21, 320, 449), boundary);
        View field = label.getChildAt(0);
        text = label.getTextPosition();
        // The box is built from the label's position and its first child's measured size, so the
        // whole field must lie within the photo, not just its corner.
        assertTrue("label inside the photo", boundary.contains(
                new Rect(text.x, text.y, text.x + field.getMeasuredWidth(), text.y + field.getMeasuredHeight())));

        // Cancelling the next photo leaves this one current; capture files are named by the second.
        Thread.sleep(1100);
        // Without the 1.1 s wait both captures could get one file name, and this cancel would
        // delete the photo still in use.
        activity.findViewById(R.id.dataer_btn_use_cam).performClick();
        cancelled = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertEquals(Uri.fromFile(photo), DatatransferActivityTest.field(activity, "cachedImageUri"));

        // Without storage for its output the camera is not started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.findViewById(R.id.dataer_btn_use_cam).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * No app is installed here; the screen wraps its picker in ACTION_CHOOSER, and the test
     * answers that chooser directly with a file URI.
     */
    @Test
    public void aPickedPictureIsCopiedAndBecomesTheBackground() throws IOException {
        open();
        File picked = new File(app.getCacheDir(), "picked.jpg");
        // 940 x 470 fits the 320 wide screen at 320 / 940, giving 470 × 320 / 940 = 160 rows, as
        // asserted below.
        writeJpeg(picked, 940, 470, ExifInterface.ORIENTATION_NORMAL);

        activity.findViewById(R.id.dataer_btn_use_file).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(getMainLooper()).idle();

        assertEquals(320, background().getWidth());
        assertEquals(160, background().getHeight());
        File copy = (File) DatatransferActivityTest.field(activity, "cachedImage");
        // cachedImage is the screen's own copy; an equal length checks that the bytes were copied
        // whole.
        assertEquals(picked.length(), copy.length());
        assertEquals(View.VISIBLE, visibility(R.id.dataer_btn_zoom_pan));
    }

    /**
     * The zoom-and-pan screen is built from the exact intent the transfer screen started, and its
     * result intent is passed back unchanged, so both ends of the hand-off are exercised.
     */
    @Test
    public void zoomPanCropsToTheVisiblePartAndTheTransferScreenLoadsTheCrop() throws IOException, InterruptedException {
        installAppFor(MediaStore.ACTION_IMAGE_CAPTURE, null);
        open();
        // A 640 x 480 photo, red on the left half and blue on the right, shows at half size.
        takePhoto(640, 480, ExifInterface.ORIENTATION_NORMAL);
        // Capture files are named by the second; the crop gets a file of its own.
        Thread.sleep(1100);

        activity.findViewById(R.id.dataer_btn_zoom_pan).performClick();
        Intent zoomPan = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<ZoomPanActivity> zoomController = Robolectric.buildActivity(ZoomPanActivity.class, zoomPan).setup();
        ZoomPanActivity zoomPanActivity = zoomController.get();
        shadowOf(getMainLooper()).idle();
        TouchImageView image = (TouchImageView) zoomPanActivity.findViewById(R.id.zoompan_guide);

        Gestures.pinchAndPan(image, -60);
        // values[0] is the matrix's x scale and values[2] its x translation; a negative
        // translation means the image moved left, so left is how far into the displayed image the
        // visible part starts.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        float zoom = values[0];
        float left = -values[2];
        // The image shows at 320 x 240, so the zoom must make it taller than the 470 screen for
        // the crop to fill it.
        assertTrue("zoomed past the screen height", 240 * zoom > 470);
        assertTrue("panned", left > 0);

        zoomPanActivity.findViewById(R.id.dataer_btn_ok).performClick();
        assertTrue(zoomPanActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(zoomPanActivity).getResultCode());
        Intent result = shadowOf(zoomPanActivity).getResultIntent();
        String cropped = result.getStringExtra(ZoomPanActivity.ZOOM_PAN_IMAGE_URI_EXTRA);
        // The result carries the crop as a URI string, whose path is decoded straight from disk.
        Bitmap crop = BitmapFactory.decodeFile(Uri.parse(cropped).getPath());
        // The photo shows at half size, so the screen's part of it is twice as large in the JPEG.
        assertEquals(320 * 2 / zoom, crop.getWidth(), 4);
        assertEquals(470 * 2 / zoom, crop.getHeight(), 4);
        // The colour edge sits at x = 320 in the JPEG, and the crop starts left × 2 / zoom JPEG
        // pixels in, so the edge lands at 320 − left × 2 / zoom. Example: zoom 2 and left 60 give
        // a 320 x 470 crop with the edge at 260, sampled 10 pixels either side.
        int redEnd = Math.round(320 - left * 2 / zoom);
        assertEquals(Color.RED, nearest(crop.getPixel(redEnd - 10, 100)));
        assertEquals(Color.BLUE, nearest(crop.getPixel(redEnd + 10, 100)));

        // Passing the zoom result back makes the crop the cached image and refits it to the screen
        // width.
        shadowOf(activity).receiveResult(zoomPan, Activity.RESULT_OK, result);
        shadowOf(getMainLooper()).idle();
        assertEquals(320, background().getWidth());
        assertEquals(Uri.parse(cropped), DatatransferActivityTest.field(activity, "cachedImageUri"));
    }

    /**
     * JPEG compression blurs the pure colours, so a pixel is classed by whichever of its red and
     * blue channels is stronger.
     */
    private static int nearest(int color) {
        return Color.red(color) > Color.blue(color) ? Color.RED : Color.BLUE;
    }

    /**
     * Started with no image extra, the zoom-and-pan screen finishes during setup and reports a
     * cancelled result.
     */
    @Test
    public void zoomPanWithoutAnImageReturnsCancelled() {
        ZoomPanActivity zoomPan = Robolectric.buildActivity(ZoomPanActivity.class).setup().get();

        assertTrue(zoomPan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(zoomPan).getResultCode());
    }

    /**
     * Sharing needs a shown measurement and a photo, plus a camera app and an app that accepts
     * ACTION_SEND_MULTIPLE of image/jpeg to receive the share.
     */
    @Test
    public void shareDrawsTheWidgetsOnThePhotoAndSendsItWithTheOriginalFromANewArchiveFolder()
            throws IOException, InterruptedException {
        StandInShadeDevice device = StandInShadeDevice.switchOn("VITA 40000", MAC, 30);
        installAppFor(MediaStore.ACTION_IMAGE_CAPTURE, null);
        installAppFor(Intent.ACTION_SEND_MULTIPLE, "image/jpeg");
        open();
        assertEquals("nothing to share without a photo", View.INVISIBLE, visibility(R.id.dataer_btn_share));
        // One 20 second deadline covers both waits below, for the measurement and for the share.
        long end = System.currentTimeMillis() + 20000;
        // Waits for the screen to poll the device before a measurement is sent.
        device.awaitPoll(10000);
        StandInShadeDevice.Measurement m = new StandInShadeDevice.Measurement();
        m.classical = new String[]{"A3", "", ""};
        device.measure(m);
        // The measurement shows only after looper work runs, so the loop sleeps and idles until
        // the clear-measurement button appears.
        while (activity.findViewById(R.id.dataer_btn_clear_meas).getVisibility() != View.VISIBLE) {
            if (System.currentTimeMillis() > end) {
                fail("no measurement shown");
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        File photo = takePhoto(400, 300, ExifInterface.ORIENTATION_NORMAL);
        // Drops the queued camera intent so the loop below sees only what sharing starts.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.dataer_btn_textfield).performClick();
        ((EditText) activity.findViewById(R.id.textet_text)).setText("Tooth 11");

        // The send intent does not appear at once, so the loop polls started activities until it
        // does or the deadline passes.
        activity.findViewById(R.id.dataer_btn_share).performClick();
        Intent send = null;
        while (send == null) {
            if (System.currentTimeMillis() > end) {
                fail("nothing shared");
            }
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            send = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two streams: the photo file first, then the image rendered with the widgets drawn on.
        assertEquals(2, streams.size());
        File original = new File(streams.get(0).getPath());
        File rendered = new File(streams.get(1).getPath());
        assertEquals(photo.getName(), original.getName());
        // The rendered file's name starts with the label text and a space and ends with -ESV.jpg.
        assertTrue(rendered.getName().startsWith("Tooth 11 ") && rendered.getName().endsWith("-ESV.jpg"));
        assertEquals(original.getParentFile(), rendered.getParentFile());
        // Both files sit in one folder directly under the archive root.
        assertEquals(new StorageManager().getArchiveRoot(), rendered.getParentFile().getParentFile());
        // The render keeps the photo's own 400 pixel width, not the screen's 320.
        assertEquals(400, BitmapFactory.decodeFile(rendered.getPath()).getWidth());
        // The capture file itself is still in place after sharing.
        assertTrue(photo.exists());

        // With the photo gone nothing is shared.
        photo.delete();
        // With the source file deleted, the click starts no intent at all.
        activity.findViewById(R.id.dataer_btn_share).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
