/*
 * Drives the archive flow through Robolectric with mounted external storage and real JPEG files.
 * The main screen's archive menu item, once the storage permission is granted, starts
 * BrowseArchiveActivity. Its rows open DatatransferArchiveActivity, which shares the folder's
 * files, and the row's delete button removes the folder. Two more tests cover an archive root that
 * is a plain file and an archive screen started without extras.
 */
package com.branelix.easyshade.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branelix.easyshade.R;
import com.branelix.easyshade.util.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics lets the written JPEGs decode into real bitmaps, whose presence and widths the
 * tests check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseArchiveActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        // Marks external storage as mounted before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates a folder under the archive root and writes each named file into it as a 300 x 200
     * JPEG with normal orientation.
     */
    private File archiveFolder(String name, String... jpegs) throws IOException {
        File folder = new File(new StorageManager().getArchiveRoot(), name);
        folder.mkdirs();
        for (String jpeg : jpegs) {
            DatatransferPhotoTest.writeJpeg(new File(folder, jpeg), 300, 200, ExifInterface.ORIENTATION_NORMAL);
        }
        return folder;
    }

    @Test
    public void archiveListsFoldersWithAPreviewOpensSharesAndDeletesThem() throws IOException {
        // The only folder that holds an -ESV file; the other folder and the stray file at the root
        // are expected not to be listed.
        File shared = archiveFolder("17-12-2026-101010", "Tooth 11 20261217_101010-ESV.jpg", "20261217_101000-IMG.jpg");
        archiveFolder("no-preview", "20261217_090000-IMG.jpg");
        new File(new StorageManager().getArchiveRoot(), "stray-ESV.jpg").createNewFile();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_archive);
        // Grants the permission in the shadow, then delivers the result by hand with request code
        // 6, as the activity would receive it after asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(6, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowseArchiveActivity.class.getName(), browse.getComponent().getClassName());

        // Built from the captured intent, and the looper is idled so the list is filled before it
        // is read.
        BrowseArchiveActivity activity = Robolectric.buildActivity(BrowseArchiveActivity.class, browse).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.archive_listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        // The row is labeled with the ESV file's name and shows a decoded preview.
        assertEquals("Tooth 11 20261217_101010-ESV.jpg", ((TextView) row.findViewById(R.id.arcow_text)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.arcow_image)).getDrawable()).getBitmap());

        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DatatransferArchiveActivity.class.getName(), open.getComponent().getClassName());
        DatatransferArchiveActivity archive = Robolectric.buildActivity(DatatransferArchiveActivity.class, open).setup().get();
        ImageView image = (ImageView) archive.findViewById(R.id.dataer_image);
        // 300 matches the width written by archiveFolder.
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Registers an app for the share action and type so the share click finds a target.
        DatatransferPhotoTest.installAppFor(Intent.ACTION_SEND_MULTIPLE, "image/jpeg");
        archive.findViewById(R.id.dataer_btn_share).performClick();
        Intent send = shadowOf(archive).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        HashSet<String> names = new HashSet<>();
        for (Uri stream : streams) {
            names.add(new File(stream.getPath()).getName());
        }
        // Every file in the folder, both JPEGs, is shared; the check compares file names.
        assertEquals(new HashSet<>(Arrays.asList(shared.list())), names);

        // Delete removes the folder on disk and its row, and the empty-list view appears.
        row.findViewById(R.id.arcow_btn_delete).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(shared.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.archive_emptylist).getVisibility());
    }

    @Test
    public void anArchiveThatCannotBeListedShowsTheEmptyList() throws IOException {
        // A file stands where the archive folder belongs.
        File archiveRoot = new StorageManager().getArchiveRoot();
        // Replaces the archive folder with a plain file of the same name.
        assertTrue(archiveRoot.delete() && archiveRoot.createNewFile());

        BrowseArchiveActivity activity = Robolectric.buildActivity(BrowseArchiveActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        assertEquals(0, ((ListView) activity.findViewById(R.id.archive_listview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.archive_emptylist).getVisibility());
    }

    @Test
    public void theArchiveScreenClosesWithoutItsExtras() {
        DatatransferArchiveActivity archive = Robolectric.buildActivity(DatatransferArchiveActivity.class).setup().get();

        // Without the intent extras, the archive screen finishes during setup.
        assertTrue(archive.isFinishing());
    }
}
