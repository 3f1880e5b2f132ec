/*
 * Opens the image behind a URI through the content resolver, decodes it and stretches it to
 * exactly the requested size.
 */
package iscon.dev.magicbrush.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes the image at uri and scales it to width x height. Returns null when the image can't
     * be opened or decoded.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, int width, int height) {
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            // Both sides are forced to width and height, so the aspect ratio is not kept: a
            // 600x400 photo asked for at 300x300 comes out squashed.
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
