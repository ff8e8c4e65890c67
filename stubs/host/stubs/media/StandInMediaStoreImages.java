/*
 * Stand-in for the phone's media store images, as a Robolectric shadow of
 * MediaStore.Images.Media (registered in src/test/resources/robolectric.properties). Robolectric's
 * own shadow answers getBitmap with a made-up 100 x 100 bitmap; this one decodes the image the URI
 * names, as the phone does.
 */
package stubs.media;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class StandInMediaStoreImages {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return BitmapFactory.decodeStream(in);
        }
    }
}
