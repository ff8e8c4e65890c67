/*
 * Checks the writers that save a measurement photo. ImageZipfileWriter saves an image through an
 * ImageDataWriter and zips it together with extra files, MultiAttachmentArchiveWriter saves the
 * image into a new folder under the archive root, and ImageDataWriter fails when its source file
 * is gone. Each test builds its image writer with imageWriter, which writes a 120 by 80 JPEG into
 * the cache folder and sets no measurements, an identity rotation and a grey background. The tests
 * then look at the zip entries, the sharing intent, and what is left in the storage folder after a
 * failure. Native graphics mode makes the saved JPEG decode to a real bitmap.
 */
package com.branelix.easyshade.writer;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import com.branelix.easyshade.activities.DatatransferPhotoTest;
import com.branelix.easyshade.util.StorageManager;
import com.branelix.easyshade.widget.EasyshadeMeasurementView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageZipfileWriterTest {

    private final File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out");

    private ImageDataWriter imageWriter() throws IOException {
        // The folder must exist before the writers save into it; mkdirs just returns false when it
        // is already there.
        folder.mkdirs();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // The photo is 120 by 80 with normal orientation, so no EXIF rotation swaps its width and
        // height.
        DatatransferPhotoTest.writeJpeg(photo, 120, 80, ExifInterface.ORIENTATION_NORMAL);
        return new ImageDataWriter.ImageDataWriterBuilder()
                .setMeasurements(new ArrayList<EasyshadeMeasurementView>())
                .setStorageDir(folder)
                .setSourceImage(photo)
                .setRotationMatrix(new Matrix())
                .setBackgroundColor(Color.GRAY)
                .create();
    }

    @Test
    public void packsTheSavedImageAndTheExtraFilesIntoAZipInTheStorageFolder() throws IOException {
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        FileUtils.writeStringToFile(notes, "Tooth 11", StandardCharsets.UTF_8);
        // notes.txt is the one extra file packed after the image.
        ImageZipfileWriter writer = new ImageZipfileWriter(folder, imageWriter(), notes);

        File zip = writer.save();

        assertEquals(folder, zip.getParentFile());
        try (ZipFile zipFile = new ZipFile(zip)) {
            List<String> names = new ArrayList<>();
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                names.add(entry.getName());
            }
            // The zip holds exactly two entries: the image first, then the extra file under its
            // bare name, with no folder.
            assertEquals(2, names.size());
            // Only the -ESV.jpg ending of the image's name is fixed; the rest of it is not
            // checked.
            assertTrue(names.get(0).endsWith("-ESV.jpg"));
            assertEquals("notes.txt", names.get(1));
            byte[] image = zipFile.getInputStream(zipFile.getEntry(names.get(0))).readAllBytes();
            // A width of 120 shows the image kept the photo's size under the identity matrix.
            assertEquals(120, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
            assertArrayEquals("Tooth 11".getBytes(StandardCharsets.UTF_8),
                    zipFile.getInputStream(zipFile.getEntry("notes.txt")).readAllBytes());
        }
        Intent share = writer.getSharingIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/zip", share.getType());
        // The stream extra is a file Uri pointing at the zip itself.
        assertEquals(Uri.fromFile(zip), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aMissingExtraFileFailsTheZipAndRemovesTheSavedImage() throws IOException {
        ImageZipfileWriter writer = new ImageZipfileWriter(folder, imageWriter(), new File(folder, "missing.txt"));

        try {
            writer.save();
            fail("a missing file can not be packed");
        } catch (IOException expected) {
            // The image was saved first, then removed again.
        }
        // No .jpg may remain in the folder, so the image saved before the zip failed must have
        // been deleted.
        for (File file : folder.listFiles()) {
            assertFalse(file.getName(), file.getName().endsWith(".jpg"));
        }
    }

    @Test
    public void aSourceImageThatCanNotBeReadFailsTheSave() throws IOException {
        ImageDataWriter writer = imageWriter();
        // The photo is deleted after the writer was built, so the failure can only come from save.
        new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg").delete();

        try {
            writer.save();
            fail("a missing image can not be saved");
        } catch (IOException expected) {
            // No image was drawn.
        }
    }

    @Test
    public void theArchiveWriterReturnsTheSavedImageInItsNewArchiveFolder() throws IOException {
        // External storage is set to mounted before the archive writer saves.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        File saved = new MultiAttachmentArchiveWriter(folder, imageWriter()).save();

        assertTrue(saved.exists());
        // The saved file sits in a folder directly under the archive root, so the save created its
        // own subfolder there.
        assertEquals(new StorageManager().getArchiveRoot(), saved.getParentFile().getParentFile());
    }
}
