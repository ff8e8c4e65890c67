/*
 * Shows measurement results from a connected device as overlay layers on top of a photo. The user
 * can choose the display system, take, pick or zoom the photo, step through the device's queue,
 * and share the composed result. A CommunicationThread started in onStart calls postCommState,
 * postHostData and postNewMeasurement, which hop onto the UI thread; results configure the
 * overlays through an AddingDatatransferViewProxy wrapping this activity. loadImage stores scale,
 * offset, rotation and an on-screen boundary, which every overlay is clamped to and shareData
 * reuses. Button visibility is recomputed from that shared state by checkDeviceControlsVisibility
 * after most changes.
 */
package com.branelix.easyshade.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.branelix.easyshade.R;
import com.branelix.easyshade.easyshade.CommunicationCallback;
import com.branelix.easyshade.easyshade.CommunicationState;
import com.branelix.easyshade.easyshade.CommunicationThread;
import com.branelix.easyshade.easyshade.EasyshadeDevice;
import com.branelix.easyshade.easyshade.command.EasyshadeCommand;
import com.branelix.easyshade.easyshade.command.ShowQueuedCommand;
import com.branelix.easyshade.easyshade.io.data.ESIIResults;
import com.branelix.easyshade.easyshade.io.data.ESII_Mode;
import com.branelix.easyshade.easyshade.io.data.HostData;
import com.branelix.easyshade.util.PrepareImageAsync;
import com.branelix.easyshade.util.StorageManager;
import com.branelix.easyshade.widget.EasyshadeMeasurementView;
import com.branelix.easyshade.widget.EasyshadeMeasurementView.DetailState;
import com.branelix.easyshade.widget.EasyshadeMeasurementView.DisplaySystem;
import com.branelix.easyshade.widget.EasyshadeTextView;
import com.branelix.easyshade.writer.DataWriter;
import com.branelix.easyshade.writer.ImageDataWriter;
import com.branelix.easyshade.writer.MultiAttachmentArchiveWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Implements the callbacks of the communication thread, which can arrive off the UI thread, and
 * the DatatransferView interface through which measurement results create and adjust the overlay
 * layers.
 */
public class DatatransferActivity extends Activity implements CommunicationCallback, DatatransferView {

    /**
     * Intent extra key holding the Serializable EasyshadeDevice; onCreate reads it and
     * dereferences it at once, so the starting intent must carry it.
     */
    public static final String EXTRA_DEVICE = "EXTRA_DEVICE";
    private static final String TAG = "DatatransferActivity";
    /**
     * Thirty seconds in milliseconds (1000 * 30 = 30000), the repost delay of watchdogResetTask.
     */
    private static final int WATCHDOG_INTERVAL = 1000 * 30;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * camera, picker and zoom/pan results apart.
     */
    private static final int RESULT_REQUEST_IMAGE_CAPTURE = 100;
    private static final int RESULT_SELECT_PICTURE = 101;
    private static final int RESULT_ZOOM_PAN_PICTURE = 102;
    private View background;
    private ImageView backgroundImage;
    private FrameLayout measurementFrame;
    private EasyshadeDevice selectedDevice;
    private Button btnClearData;
    private Button btnShare;
    private ToggleButton btnCl3D;
    private ToggleButton btnClassic;
    private ToggleButton btnBleached;
    private ToggleButton btn3DMaster;
    private Button btnZoomPan;
    private Button btnMemoryAccess;
    private Button btnBleachGuide;
    private ToggleButton btnToggleDetail;
    private ToggleButton btnToggleLab;
    private ToggleButton btnTextfield;
    private ToggleButton btnAdd;
    private ToggleButton btnBlocs;
    private ImageView imgStatusIndicator;
    private CommunicationThread commThread;
    private Animation imgStatusIndicatorBlinkAnimation;
    /**
     * URI of the current photo, used by loadImage, shareData and zoom/pan; a zoom/pan result
     * replaces it without changing cachedImage.
     */
    private Uri cachedImageUri;
    /**
     * Screen rectangle the scaled photo covers, or the whole display while there is no photo; each
     * overlay layer and the text view are limited to it through setWidgetBoundary.
     */
    private Rect imageBoundary;
    /**
     * Set by disableBleachedBlocButtons; while true checkDeviceControlsVisibility leaves the
     * Bleached and Blocs buttons as they are.
     */
    private boolean isBleachBlocDisabled = false;
    private Handler watchdogHandler;
    /**
     * Range 0..29, enforced by setBleachGuideValue; a value above zero makes the bleach guide
     * button visible in BGU mode, and the value is passed to BleachZoomActivity.
     */
    private int lastBleachGuideValue = 0;
    // Reschedules itself every WATCHDOG_INTERVAL until removed in onStop
    private Runnable watchdogResetTask = new Runnable() {
        @Override
        public void run() {
            watchdogHandler.postDelayed(watchdogResetTask, WATCHDOG_INTERVAL);
        }
    };
    /**
     * True when the scaled bitmap is taller than wide; handed to the image writer when sharing.
     */
    private boolean isPortrait = false;
    /**
     * Selects which button set checkDeviceControlsVisibility shows; starts as ES4 and is replaced
     * by the device's initial mode in onCreate.
     */
    private DatatransferControlMode datatransferControlMode = DatatransferControlMode.ES4;
    /**
     * Display system applied to every newly added overlay layer, kept in step with the checked
     * display-system toggle.
     */
    private DisplaySystem currentDisplaySystem = DisplaySystem.CLASSICAL_MASTER3D;
    private StorageManager storageManager = new StorageManager();
    private List<EasyshadeMeasurementView> easyshadeMeasurements = new ArrayList<>();
    private File cachedImage = null;
    /** Photo shown while the camera takes a new one */
    private File previousImage;
    private Uri previousImageUri;
    /**
     * Set once a non-verify measurement arrives and cleared by a full clear; it gates most result
     * buttons.
     */
    private boolean hasResult = false;
    /**
     * Holds only the EXIF rotation, because loadImage copies it before the scale is appended;
     * sharing passes scaleFactor separately.
     */
    private Matrix rotationMatrix;
    private EasyshadeTextView easyshadeText;
    /**
     * Ratio from photo pixels to screen pixels computed by loadImage; stays 1 until a photo is
     * loaded.
     */
    private float scaleFactor = 1.f;
    /**
     * Top-left corner of the centred photo on screen, used together with scaleFactor when sharing.
     */
    private Point scaledImageOffset = new Point(0, 0);
    private final Point displaySize = new Point(0, 0);
    /**
     * Queue position the memory button walk is at, kept between 1 and maxMemoryPosition by
     * postHostData and loadFromMemory.
     */
    private int currentMemoryPosition = 0;
    private MemoryDirection currentMemoryDirection = MemoryDirection.DOWN;
    private int maxMemoryPosition = 0;
    /**
     * While true, the next DOWN press shows currentMemoryPosition itself instead of stepping below
     * it; set again whenever the device queue grows.
     */
    private boolean firstMemoryWalk = true;
    /**
     * Mirrored into the proxy by setAddMode; while true, disableBleachedBlocButtons does nothing
     * and clearMeasurements may remove only the last widget group.
     */
    private boolean addMode = false;
    /**
     * Passed to each result's configureDisplay in place of the activity; clearMeasurements asks it
     * for widget group counts and the last group's layer count.
     */
    private final AddingDatatransferViewProxy addViewProxy = new AddingDatatransferViewProxy(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datatransfer);

        // Setup View
        measurementFrame = (FrameLayout) findViewById(R.id.dataer_measureview_frame);
        btnZoomPan = (Button) findViewById(R.id.dataer_btn_zoom_pan);
        // Zoom/pan needs a photo; loadImage shows the button once one is loaded.
        btnZoomPan.setVisibility(View.GONE);

        btnTextfield = (ToggleButton) findViewById(R.id.dataer_btn_textfield);
        btnTextfield.setVisibility(View.VISIBLE);
        btn3DMaster = (ToggleButton) findViewById(R.id.dataer_btn_3d);
        btnBleached = (ToggleButton) findViewById(R.id.dataer_btn_bleached);
        btnBlocs = (ToggleButton) findViewById(R.id.dataer_btn_blocs);
        btnCl3D = (ToggleButton) findViewById(R.id.dataer_btn_cl3d);
        btnClassic = (ToggleButton) findViewById(R.id.dataer_btn_cl);
        btnToggleDetail = (ToggleButton) findViewById(R.id.dataer_btn_detail);
        btnToggleLab = (ToggleButton) findViewById(R.id.dataer_btn_lab);
        btnMemoryAccess = (Button) findViewById(R.id.dataer_btn_use_memory);
        btnClearData = (Button) findViewById(R.id.dataer_btn_clear_meas);
        btnShare = (Button) findViewById(R.id.dataer_btn_share);
        btnAdd = (ToggleButton) findViewById(R.id.dataer_btn_add);
        btnBleachGuide = (Button) findViewById(R.id.dataer_btn_bleach_zoom);
        imgStatusIndicator = (ImageView) findViewById(R.id.dataer_img_status);
        backgroundImage = (ImageView) findViewById(R.id.dataer_image);
        imgStatusIndicatorBlinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
        background = findViewById(R.id.dataer_fullscreen);
        rotationMatrix = new Matrix();
        // Must be present, since setDisplayMode and onStart use it straight away.
        selectedDevice = (EasyshadeDevice) getIntent().getSerializableExtra(EXTRA_DEVICE);

        // Created on the UI thread, so watchdog posts run there.
        watchdogHandler = new Handler();

        // Runs checkDeviceControlsVisibility, which is why the buttons are looked up first; with
        // no result and no photo yet, the result buttons and share start hidden.
        setDisplayMode(selectedDevice.getInitialDisplayMode());

        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);

        // Without a photo the overlays may use the whole display.
        imageBoundary = new Rect(0, 0, displaySize.x, displaySize.y);

        easyshadeText = new EasyshadeTextView(this);
        easyshadeText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        measurementFrame.addView(easyshadeText);
        easyshadeText.setVisibility(View.INVISIBLE);
        // Starts the text 150 px left of the horizontal centre, e.g. a 1080 px wide display gives
        // x 390, y 200.
        easyshadeText.setPosition((displaySize.x / 2) - 150, 200);
        // Tapping the frame drops the text view's focus; returning false leaves the touch
        // unconsumed so other handling continues.
        measurementFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                easyshadeText.clearFocus();
                return false;
            }
        });
        // Selects Classic/3D as the starting display system; no layers exist yet, so only the
        // buttons and currentDisplaySystem change.
        toggleClassic3DMaster(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A thread still alive from before is cancelled with false and kept rather than replaced;
        // otherwise a new thread for the selected device is started. Both paths then request fast
        // polling.
        if (commThread != null && commThread.isAlive()) {
            commThread.cancel(false);
        } else {
            commThread = new CommunicationThread(this, selectedDevice);
            commThread.start();
        }
        commThread.setFastPolling();
        // Running the task once starts its 30 s self-reposting chain; onStop removes the pending
        // post.
        watchdogResetTask.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and stop slow the polling; onResume and onStart switch it back to fast.
        commThread.setSlowPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        commThread.setFastPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        commThread.setSlowPolling();
        watchdogHandler.removeCallbacks(watchdogResetTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread is cancelled and interrupted only when the activity is destroyed; pause and
        // stop merely slow its polling.
        commThread.cancel(true);
        commThread.interrupt();
    }

    /**
     * Replaces cachedImage and cachedImageUri with a new capture file from the StorageManager, or
     * throws IOException and leaves both unchanged when none can be created. Callers that must be
     * able to undo save the old values first, as takeImage does.
     */
    private void createImageFile() throws IOException {
        File image = storageManager.createImageCaptureFile();
        if (image == null) {
            throw new IOException("Can not create an image capture file.");
        }
        cachedImage = image;
        cachedImageUri = Uri.fromFile(cachedImage);
    }

    /**
     * Decodes the photo, rotates it by its EXIF orientation and scales it to fit the display. It
     * then centres it, records the scale, offset, rotation and boundary used by overlays and
     * sharing, and shows the zoom/pan button. A missing file, an I/O error or running out of
     * memory is only logged, and the previous image and boundary stay in place.
     */
    public void loadImage(Uri imageUri) {
        try {
            int photoW;
            int photoH;
            int targetW;
            int targetH;
            Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            // Orientation is read from the URI's path, while the pixels came through the content
            // resolver.
            ExifInterface exif = new ExifInterface(imageUri.getPath());
            int rotation = 0;
            // For 90 and 270 degrees width and height swap, so photoW and photoH describe the
            // picture as it is displayed.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    photoW = bm.getWidth();
                    photoH = bm.getHeight();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    photoH = bm.getWidth();
                    photoW = bm.getHeight();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    photoH = bm.getWidth();
                    photoW = bm.getHeight();
                    break;
                default:
                    // same as 1
                    photoW = bm.getWidth();
                    photoH = bm.getHeight();
                    break;
            }

            Matrix mat = new Matrix();

            mat.postRotate(rotation);
            // Copied before postScale, so rotationMatrix keeps only the rotation.
            rotationMatrix.set(mat);

            targetW = displaySize.x;
            targetH = displaySize.y;

            // Determine how much to scale: the limiting axis will be scaled
            // exactly to the target size
            scaleFactor = Math.min((float) targetW / photoW, (float) targetH / photoH);

            // Example: display 1080x1920 and stored bitmap 4000x3000 with ROTATE_90 give photoW
            // 3000 and photoH 4000, so scaleFactor = min(0.36, 0.48) = 0.36 and the shown picture
            // is 1080x1440.
            mat.postScale(scaleFactor, scaleFactor);

            // createBitmap applies rotation and scale in one filtered pass over the whole source
            // bitmap.
            Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mat, true);

            isPortrait = bitmap.getWidth() < bitmap.getHeight();
            backgroundImage.setImageBitmap(bitmap);
            @ColorInt int color = ContextCompat.getColor(this, R.color.datatransfer_back_gray);

            background.setBackgroundColor(color);

            // Centring offsets: in the example startX = (1080 − 1080) / 2 = 0 and startY = (1920 −
            // 1440) / 2 = 240.
            int startX = (int) ((targetW - (photoW * scaleFactor)) / 2.f);
            int startY = (int) ((targetH - (photoH * scaleFactor)) / 2.f);

            // The rectangle is symmetric around the centre, so in the example it is (0, 240, 1080,
            // 1680); overlays are then clamped to it.
            imageBoundary = new Rect(startX, startY, targetW - startX, targetH - startY);
            setWidgetBoundary();

            scaledImageOffset = new Point(startX, startY);
            btnZoomPan.setVisibility(View.VISIBLE);
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "Could not open bitmap file: " + imageUri.toString());
        } catch (IOException e) {
            Log.e(TAG, "Error in setting image: " + imageUri.toString());
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OOM Error in setting image: " + imageUri.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled
        if (requestCode == RESULT_REQUEST_IMAGE_CAPTURE && resultCode == RESULT_CANCELED) {
            // A cancelled camera leaves an unused capture file, which is deleted before the photo
            // saved by takeImage becomes current again.
            if (cachedImage != null) {
                cachedImage.delete();
            }
            cachedImage = previousImage;
            cachedImageUri = previousImageUri;
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_REQUEST_IMAGE_CAPTURE:
                    loadTakenPicture();
                    break;
                case RESULT_SELECT_PICTURE:
                    // A picked picture is first copied into a fresh capture file, so from then on
                    // it is handled like a camera photo; if creating or copying throws, nothing is
                    // loaded.
                    try {
                        createImageFile();
                        loadSelectedPicture(data.getData());
                        loadTakenPicture();
                    } catch (IOException e) {
                        Log.e(TAG, "Error while preparing selected picture.", e);
                    }

                    break;
                case RESULT_ZOOM_PAN_PICTURE:
                    String uriString = data.getStringExtra(ZoomPanActivity.ZOOM_PAN_IMAGE_URI_EXTRA);
                    // An empty URI string from the zoom/pan screen closes this activity with
                    // RESULT_CANCELED and skips the control refresh below.
                    if (uriString.isEmpty()) {
                        setResult(RESULT_CANCELED);
                        finish();
                        return;
                    } else {
                        cachedImageUri = Uri.parse(uriString);
                        loadImage(cachedImageUri);
                    }
                    break;
            }
            // Runs for every successful result, so the share button appears once a photo is
            // cached.
            checkDeviceControlsVisibility();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-measures the display after a configuration change; with a photo, loadImage recomputes
        // scale, offset and boundary for the new size.
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);

        // Do not have an image, just take the hole screen
        if (cachedImageUri == null) {
            imageBoundary = new Rect(0, 0, displaySize.x, displaySize.y);
            setWidgetBoundary();
        } else {
            loadImage(cachedImageUri);
        }
    }

    /**
     * Copies a whole channel through a 32 KiB direct buffer. The loop keeps going after read
     * returns -1 while bytes remain buffered, because write may take only part of them; compact
     * moves the unwritten rest to the buffer's start. Example: a 40 KiB source reads 32 KiB, then
     * 8 KiB, then -1, and ends once the buffer position is back to 0.
     */
    public static void copy(ReadableByteChannel in, WritableByteChannel out) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocateDirect(32 * 1024);
        while (in.read(buffer) != -1 || buffer.position() > 0) {
            buffer.flip();
            out.write(buffer);
            buffer.compact();
        }
    }

    /**
     * Copies the content behind the picked URI byte for byte into the file at cachedImageUri, so
     * createImageFile must run first. If either stream cannot be opened it logs and returns
     * without copying; an I/O error is logged and rethrown to the caller.
     */
    private void loadSelectedPicture(Uri uri) throws IOException {
        boolean shouldCloseInput = false;
        boolean shouldCloseOutput = false;

        ReadableByteChannel inputChannel = null;
        WritableByteChannel outputChannel = null;
        InputStream source = null;
        OutputStream out = null;

        try {
            source = getContentResolver().openInputStream(uri);
            out = getContentResolver().openOutputStream(cachedImageUri);
            if (source == null || out == null) {
                Log.e(TAG, "Can not load selected picture. Can not open either source or destination file.");
                return;
            } else {
                // The flags record that both streams opened, so the finally block closes them
                // through their channels.
                shouldCloseInput = true;
                shouldCloseOutput = true;
            }

            inputChannel = Channels.newChannel(source);
            outputChannel = Channels.newChannel(out);

            copy(inputChannel, outputChannel);
        } catch (IOException e) {
            Log.e(TAG, "Could not open channel.", e);
            // A failed copy is not loaded.
            throw e;
        } finally {
            // Closing a channel made by Channels.newChannel also closes the stream it wraps.
            if (shouldCloseInput) {
                try {
                    inputChannel.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close inputChannel.", e);
                }
            }
            if (shouldCloseOutput) {
                try {
                    outputChannel.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close outputChannel.", e);
                }
            } else {
                // Streams that were opened but not wrapped in channels are closed here.
                IOUtils.closeQuietly(source);
                IOUtils.closeQuietly(out);
            }
        }
    }

    /**
     * Recomputes button visibility from the cached photo, control mode, hasResult and bleach guide
     * value. Example: in ES5 with a result, the display-system, detail and Lab buttons are visible
     * while memory access stays GONE.
     */
    private void checkDeviceControlsVisibility() {
        boolean lastBleachGuideVisibility = lastBleachGuideValue > 0;

        // Share needs a cached photo file; INVISIBLE keeps the button's layout space.
        if (cachedImage != null) {
            btnShare.setVisibility(View.VISIBLE);
        } else {
            btnShare.setVisibility(View.INVISIBLE);
        }

        // Result-dependent buttons use GONE rather than INVISIBLE, so they free their space until
        // a result exists.
        int otherVisibility = hasResult ? View.VISIBLE : View.GONE;
        switch (datatransferControlMode) {
            // BGU mode hides every display-system, detail and memory control; only the bleach
            // guide button may show, once a guide value above 0 is set.
            case BGU:
                btnMemoryAccess.setVisibility(View.GONE);
                btn3DMaster.setVisibility(View.GONE);
                btnCl3D.setVisibility(View.GONE);
                btnBleached.setVisibility(View.GONE);
                btnToggleDetail.setVisibility(View.GONE);
                btnToggleLab.setVisibility(View.GONE);
                btnClassic.setVisibility(View.GONE);
                btnBlocs.setVisibility(View.GONE);
                btnBleachGuide.setVisibility(lastBleachGuideVisibility ? View.VISIBLE : View.GONE);
                break;
            case ES4:
            case ES5:
                // ES5 never offers memory access; ES4 offers it once there is a result.
                if (datatransferControlMode == DatatransferControlMode.ES5) {
                    btnMemoryAccess.setVisibility(View.GONE);
                } else {
                    btnMemoryAccess.setVisibility(otherVisibility);
                }
                btn3DMaster.setVisibility(otherVisibility);
                btnCl3D.setVisibility(otherVisibility);
                btnToggleDetail.setVisibility(otherVisibility);
                btnToggleLab.setVisibility(otherVisibility);
                btnClassic.setVisibility(otherVisibility);
                if (isBleachBlocDisabled) {
                    // Do nothing... no need because when they are disabled they visiblity is switched to "GONE".
                } else {
                    btnBleached.setVisibility(otherVisibility);
                    btnBlocs.setVisibility(otherVisibility);
                }
                break;
        }
        // Add and Clear follow hasResult in every mode.
        btnAdd.setVisibility(otherVisibility);
        btnClearData.setVisibility(otherVisibility);
    }

    /**
     * Builds an image writer from the current overlays, scale, offset, rotation, orientation and
     * source photo, wraps it in an archive writer, and hands that to PrepareImageAsync. Nothing
     * happens when the photo file no longer exists.
     */
    public void shareData(View view) {

        ImageDataWriter.ImageDataWriterBuilder builder = new ImageDataWriter.ImageDataWriterBuilder();
        File imageFile = new File(cachedImageUri.getPath());

        if (!imageFile.exists()) {
            return;
        }

        @ColorInt int grayColor = ContextCompat.getColor(this, R.color.gray);
        builder.setMeasurements(easyshadeMeasurements)
               .setScaleFactor(scaleFactor)
               .setStorageDir(storageManager.getStorageDir())
               .setSourceImage(imageFile)
               .setBackgroundColor(grayColor)
               .setOffset(scaledImageOffset)
               .setRotationMatrix(rotationMatrix)
               .setPortraitOrientation(isPortrait);

        // The text overlay is exported only while it is shown.
        if (easyshadeText.getVisibility() == View.VISIBLE) {
            builder.setTextDrawable(easyshadeText);
        }
        DataWriter writer = new MultiAttachmentArchiveWriter(storageManager.getStorageDir(), builder.create(), new File(cachedImageUri.getPath()));

        new PrepareImageAsync(this).execute(writer);
    }

    /**
     * Starts the writer's share intent only when some activity can handle it; a null writer is
     * ignored and an unhandled intent is only logged, so startActivity never meets an intent with
     * no target.
     */
    public void startShareDataIntent(DataWriter writer) {
        if (writer != null) {
            Intent shareIntent = writer.getSharingIntent();
            if (canHandleIntent(shareIntent)) {
                startActivity(shareIntent);
            } else {
                Log.w(TAG, "No activity can handle the share intent.");
            }
        }
    }


    /**
     * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
     */
    private boolean canHandleIntent(Intent intent) {
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return infos.size() > 0;
    }

    /**
     * Starts the camera only if some app handles ACTION_IMAGE_CAPTURE, and has it write into a new
     * capture file; the old photo is saved first so a cancel in onActivityResult can restore it.
     */
    public void takeImage(View view) {
        // Take a new photo with the camera
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // The photo shown so far stays the current one if the camera is cancelled.
                previousImage = cachedImage;
                previousImageUri = cachedImageUri;
                createImageFile();
            } catch (IOException ex) {
                // Without a file for its output the camera is not started.
                Log.e(TAG, "Could not create image file: " + ex.getMessage());
                return;
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cachedImageUri);
            startActivityForResult(takePictureIntent, RESULT_REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Lets the user pick an image through a chooser, with the storage directory URI set as data;
     * the result arrives in onActivityResult under RESULT_SELECT_PICTURE.
     */
    public void requestImage(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        File storageDir = storageManager.getStorageDir();
        Uri uri = Uri.fromFile(storageDir);
        intent.setDataAndType(uri, "image/*");
        startActivityForResult(Intent.createChooser(intent, getResources().getText(R.string.choose_image)), RESULT_SELECT_PICTURE);
    }

    /**
     * Pushes imageBoundary to every overlay layer and the text view; must run after any boundary
     * change or layer addition.
     */
    private void setWidgetBoundary() {
        for (EasyshadeMeasurementView esm : easyshadeMeasurements) {
            esm.setBoundary(imageBoundary);
        }
        easyshadeText.setBoundary(imageBoundary);
    }

    /**
     * Broadcasts a media scan request for the new file, then loads it as the background.
     */
    private void loadTakenPicture() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(cachedImageUri);
        sendBroadcast(mediaScanIntent);

        // Load image into background image
        loadImage(cachedImageUri);
    }

    @Override
    public void postNewMeasurement(final ESIIResults result) {
        // Results in verify-restoration mode are dropped before hasResult changes, so they neither
        // draw nor reveal buttons.
        if (result.iMode == ESII_Mode.ESII_MODE_VERIFY_RESTORATION) {
            return;
        }
        hasResult = true;
        // The callback can arrive from the communication thread, so view changes go through
        // runOnUiThread; the text view is raised last so it stays above newly added layers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                result.configureDisplay(addViewProxy, DatatransferActivity.this);
                checkDeviceControlsVisibility();
                easyshadeText.bringToFront();
            }
        });
    }

    @Override
    public void setDisplayMode(DatatransferControlMode mode) {
        datatransferControlMode = mode;
        checkDeviceControlsVisibility();
    }

    @Override
    public void activateBleached() {
        toggleBleached(null);
    }

    /**
     * Accepts 0 to 29 inclusive and throws IllegalArgumentException otherwise; 0 hides the bleach
     * guide button in BGU mode.
     */
    @Override
    public void setBleachGuideValue(int value) {
        if (value < 0 || value > 29) {
            throw new IllegalArgumentException("Value can not be small then 0 and not bigger then 29.");
        }
        lastBleachGuideValue = value;
        checkDeviceControlsVisibility();
    }

    @Override
    public void setMeasurementLayerCount(int count) {
        // Only a different count rebuilds the layers, and then all of them are replaced: with 2
        // layers and count 3, both are removed and 3 new ones added. Count 0 removes all; an equal
        // count keeps the existing layers and their contents.
        if (easyshadeMeasurements.size() != count) {
            for (EasyshadeMeasurementView v : easyshadeMeasurements) {
                measurementFrame.removeView(v);
            }
            easyshadeMeasurements.clear();
            addMeasurementLayerCount(count);
        }
    }

    @Override
    public void addMeasurementLayerCount(int count) {
        // Each new layer is stacked on top in the frame and starts with the current display system
        // and detail state, so earlier toggles apply to it.
        for (int i = 0; i < count; ++i) {
            EasyshadeMeasurementView emView = new EasyshadeMeasurementView(this);
            emView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            measurementFrame.addView(emView);
            easyshadeMeasurements.add(emView);
            emView.setDisplaySystem(currentDisplaySystem);
            emView.setDetail(getToggleDetailAndLabState());
        }
        setWidgetBoundary();
    }

    @Override
    public void removeMeasurementLayerCount(int count) {
        // Removes layers from the end of the list; with 5 layers and count 2, indexes 4 and 3 are
        // removed. A count larger than the list removes nothing.
        final int viewCounts = easyshadeMeasurements.size();
        if (count <= viewCounts) {
            for (int i = 0; i < count; ++i) {
                final EasyshadeMeasurementView v = easyshadeMeasurements.get(viewCounts - 1 - i);
                measurementFrame.removeView(v);
                easyshadeMeasurements.remove(v);
            }
        }
    }

    @Override
    public EasyshadeMeasurementView getMeasurementView(int index) {
        // List.get throws IndexOutOfBoundsException for an index outside the current layers.
        return easyshadeMeasurements.get(index);
    }

    @Override
    public void disableBleachedBlocButtons() {
        // Ignored in add mode. Otherwise, if Bleached or Blocs is the active system, the display
        // falls back to Classic/3D first; then both buttons are unchecked and hidden.
        if(!addMode) {
            isBleachBlocDisabled = true;
            if (btnBleached.isChecked() || btnBlocs.isChecked()) {
                toggleClassic3DMaster(null);
            }
            btnBlocs.setChecked(false);
            btnBleached.setChecked(false);
            btnBlocs.setVisibility(View.GONE);
            btnBleached.setVisibility(View.GONE);
        }
    }

    @Override
    public void enableBleachedBlocButtons() {
        // Makes both buttons visible regardless of hasResult; the next
        // checkDeviceControlsVisibility applies hasResult to them again.
        isBleachBlocDisabled = false;
        btnBlocs.setVisibility(View.VISIBLE);
        btnBleached.setVisibility(View.VISIBLE);
    }

    @Override
    public void postCommState(final CommunicationState state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first ensures that only the CONNECTING state blinks.
                imgStatusIndicator.clearAnimation();
                Drawable drawable;
                switch (state) {

                    // DISCONNECTED and ERROR share the grey icon; CONNECTING and CONNECTED share
                    // the other icon and differ only by the blink.
                    case DISCONNECTED:
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bluetooth_grey, null);
                        imgStatusIndicator.setImageDrawable(drawable);
                        break;
                    case CONNECTING:
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bluetooth_audio, null);
                        imgStatusIndicator.setImageDrawable(drawable);
                        imgStatusIndicator.startAnimation(imgStatusIndicatorBlinkAnimation);
                        break;
                    case CONNECTED:
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bluetooth_audio, null);
                        imgStatusIndicator.setImageDrawable(drawable);
                        break;
                    case ERROR:
                        drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_bluetooth_grey, null);
                        imgStatusIndicator.setImageDrawable(drawable);
                        break;
                }
                checkDeviceControlsVisibility();
            }
        });
    }

    @Override
    public void postHostData(final HostData data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tracks the device queue size. If it shrank, the maximum and, when needed, the
                // current position are clamped; if it grew, the walk jumps to the newest entry and
                // the next press shows it. Example: max 3, current 2, new max 5 gives current 5
                // and firstMemoryWalk true; an unchanged max keeps everything.
                int maxIndex = data.getMaxQueueIndex();
                if (maxMemoryPosition > maxIndex) {
                    maxMemoryPosition = maxIndex;
                    if (currentMemoryPosition > maxIndex) {
                        currentMemoryPosition = maxIndex;
                    }
                } else if (maxMemoryPosition < maxIndex) {
                    maxMemoryPosition = maxIndex;
                    currentMemoryPosition = maxIndex;
                    firstMemoryWalk = true;
                }
                checkMemoryOperation();
            }
        });
    }

    @SuppressLint("NewApi")
    private void checkMemoryOperation() {
        Drawable newBtnImage = null;
        if (currentMemoryDirection == MemoryDirection.UP) {

            if (currentMemoryPosition + 1 > maxMemoryPosition) {
                currentMemoryDirection = MemoryDirection.DOWN;
                newBtnImage = getResources().getDrawable(R.drawable.btn_use_memory_down);
            }
        } else {
            if (currentMemoryPosition == 1 && maxMemoryPosition > 1) {
                currentMemoryDirection = MemoryDirection.UP;
                newBtnImage = getResources().getDrawable(R.drawable.btn_use_memory_up);
            }
        }

        if (newBtnImage != null) {
            // setBackground exists only from Jelly Bean on; older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                btnMemoryAccess.setBackgroundDrawable(newBtnImage);
            } else {
                btnMemoryAccess.setBackground(newBtnImage);
            }
        }
    }

    /**
     * Asks the device to show a queued entry, then updates the direction. Example with max 3 after
     * a queue update: presses show 3, 2, 1 (the direction flips to UP), then 2, 3 (it flips to
     * DOWN since 4 > 3), then 2 again.
     */
    public void loadFromMemory(View view) {
        EasyshadeCommand cmd;

        if (currentMemoryDirection == MemoryDirection.DOWN) {
            if (firstMemoryWalk) {
                cmd = new ShowQueuedCommand(currentMemoryPosition);
                firstMemoryWalk = false;
            } else {
                // Never steps below position 1; returning here also skips the direction check.
                if (currentMemoryPosition <= 1) {
                    return;
                }
                --currentMemoryPosition;
                cmd = new ShowQueuedCommand(currentMemoryPosition);
            }
            commThread.addCommand(cmd);
        } else {
            ++currentMemoryPosition;
            cmd = new ShowQueuedCommand(currentMemoryPosition);
            commThread.addCommand(cmd);
        }

        checkMemoryOperation();
    }

    public void toggleDetail(View view) {
        // Detail and Lab exclude each other: the other button is unchecked, and the clicked
        // button's state decides what every layer shows.
        btnToggleLab.setChecked(false);

        DetailState state = getToggleDetailAndLabState();
        for (EasyshadeMeasurementView m : easyshadeMeasurements) {
            m.setDetail(state);
        }
    }

    public void toggleLab(View view) {
        // Same as toggleDetail with the roles of the two buttons swapped.
        btnToggleDetail.setChecked(false);

        DetailState state = getToggleDetailAndLabState();
        for (EasyshadeMeasurementView m : easyshadeMeasurements) {
            m.setDetail(state);
        }
    }

    public void toggleTextfield(View view) {
        if (btnTextfield.isChecked()) {
            easyshadeText.setVisibility(View.VISIBLE);
            // Focus is requested only for empty text, so existing text is shown without being
            // focused.
            if (easyshadeText.getText().length() == 0) {
                easyshadeText.setTextfieldFocus();
            }
        } else {
            easyshadeText.setVisibility(View.INVISIBLE);
            easyshadeText.clearFocus();
        }
    }

    public void openBleachZoom(View view) {
        Intent intent = new Intent(this, BleachZoomActivity.class);

        // Passes the last guide value (0..29), which is 0 if none has arrived since the last full
        // clear.
        intent.putExtra(BleachZoomActivity.BLEACH_INDEX_EXTRA, lastBleachGuideValue);

        startActivity(intent);
    }

    public void openZoomPanImage(View view) {
        // Without a photo there is nothing to zoom; the returned URI is handled in
        // onActivityResult.
        if (cachedImageUri != null) {
            Intent intent = new Intent(this, ZoomPanActivity.class);
            intent.putExtra(ZoomPanActivity.ZOOM_PAN_IMAGE_URI_EXTRA, cachedImageUri.toString());
            startActivityForResult(intent, RESULT_ZOOM_PAN_PICTURE);
        }
    }

    public void toggleAdd(View view) {
        setAddMode(!addMode);
    }

    /**
     * Keeps the flag, the Add button and the proxy in step; clearMeasurements also calls it to
     * leave add mode.
     */
    private void setAddMode(boolean isActive) {
        addMode = isActive;
        btnAdd.setChecked(isActive);
        addViewProxy.setActive(isActive);
    }

    public void toggleClassic3DMaster(View view) {
        // The five display-system toggles act as a radio group: all are unchecked, one is checked,
        // and currentDisplaySystem is stored so layers added later use it too.
        unsetAllToggleButtons();
        btnCl3D.setChecked(true);

        currentDisplaySystem = DisplaySystem.CLASSICAL_MASTER3D;

        for (EasyshadeMeasurementView m : easyshadeMeasurements) {
            m.setDisplaySystem(DisplaySystem.CLASSICAL_MASTER3D);
        }
    }

    public void toggleBlocs(View view) {
        unsetAllToggleButtons();
        btnBlocs.setChecked(true);

        currentDisplaySystem = DisplaySystem.BLOCS;

        for (EasyshadeMeasurementView m : easyshadeMeasurements) {
            m.setDisplaySystem(DisplaySystem.BLOCS);
        }
    }

    public void toggleClassic(View view) {
        unsetAllToggleButtons();
        btnClassic.setChecked(true);

        currentDisplaySystem = DisplaySystem.CLASSICAL;

        for (EasyshadeMeasurementView m : easyshadeMeasurements) {
            m.setDisplaySystem(DisplaySystem.CLASSICAL);
        }
    }

    public void toggleBleached(View view) {
        unsetAllToggleButtons();
        btnBleached.setChecked(true);

        currentDisplaySystem = DisplaySystem.BLEACHED;

        for (EasyshadeMeasurementView m : easyshadeMeasurements) {
            m.setDisplaySystem(DisplaySystem.BLEACHED);
        }
    }

    public void toggle3DMaster(View view) {
        unsetAllToggleButtons();
        btn3DMaster.setChecked(true);

        currentDisplaySystem = DisplaySystem.MASTER3D;

        for (EasyshadeMeasurementView m : easyshadeMeasurements) {
            m.setDisplaySystem(DisplaySystem.MASTER3D);
        }
    }

    /**
     * Detail wins if both buttons are checked; neither gives NONE.
     */
    public DetailState getToggleDetailAndLabState() {
        return btnToggleDetail.isChecked() ? DetailState.CL_3D :
                (btnToggleLab.isChecked() ? DetailState.LAB : DetailState.NONE);
    }

    public void clearMeasurements(View view) {
        // In add mode with more than one widget group, only the last group's layers are removed.
        // Otherwise everything is cleared, add mode is switched off, and the bleach guide value is
        // reset to 0.
        if (addViewProxy.usedWidgetsSize() > 1 && addMode) {
            removeMeasurementLayerCount(addViewProxy.getTailLayerCount());
            addViewProxy.removeTailLayerCount();
        } else {
            hasResult = false;
            addViewProxy.clear();
            setAddMode(false);
            setMeasurementLayerCount(0);
            lastBleachGuideValue = 0;
        }

        // After a full clear hasResult is false, so the result buttons are hidden again.
        checkDeviceControlsVisibility();
    }

    private void unsetAllToggleButtons() {
        // Touches only the display-system buttons; Detail, Lab, Add and Textfield keep their
        // state.
        btnCl3D.setChecked(false);
        btnClassic.setChecked(false);
        btnBlocs.setChecked(false);
        btnBleached.setChecked(false);
        btn3DMaster.setChecked(false);
    }

    /**
     * Direction the memory button walks through the device queue; DOWN moves toward position 1.
     */
    private enum MemoryDirection {
        UP, DOWN
    }
}
