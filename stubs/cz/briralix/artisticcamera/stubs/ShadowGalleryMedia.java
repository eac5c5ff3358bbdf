/*
 * Passes getBitmap straight to the platform method through a direct static reflector call, adding
 * no behaviour of its own.
 */
package cz.briralix.artisticcamera.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Stand-in fix for the host: Robolectric's MediaStore hands every Uri a blank 100x100 bitmap. This
 * shadow, registered for the tests and the start, runs the platform's own getBitmap, which decodes
 * what the Uri holds, so a picked or shared image opens as it is.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowGalleryMedia {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
        return reflector(MediaReflector.class).getBitmap(resolver, uri);
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri);
    }
}
