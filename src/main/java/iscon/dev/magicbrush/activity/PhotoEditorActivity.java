/*
 * Never shows a layout of its own: each screen change goes out and comes back through
 * onActivityResult, and the photo moves in static fields, AppSettings.appBitmap in and finalBitmap
 * out, not in the intents.
 */
package iscon.dev.magicbrush.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import iscon.dev.magicbrush.config.AppSettings;

/**
 * The launcher. Opens SelectActivity, hands the picked photo to ShareActivity through finalBitmap,
 * and opens SelectActivity again when ShareActivity returns. Leaving SelectActivity without a
 * photo ends the app.
 */
public class PhotoEditorActivity extends AppCompatActivity {

    private static final int REQUEST_SELECT = 1;
    private static final int REQUEST_SHARE = 2;

    /** The image that ShareActivity shows and saves. */
    public static Bitmap finalBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, SelectActivity is already running above this one, and starting it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, SelectActivity.class), REQUEST_SELECT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from ShareActivity loops back to selection whatever its result code; only
        // SelectActivity's result code is checked.
        if (requestCode == REQUEST_SHARE) {
            startActivityForResult(new Intent(this, SelectActivity.class), REQUEST_SELECT);
        } else if (resultCode == RESULT_OK) {
            finalBitmap = AppSettings.appBitmap;
            startActivityForResult(new Intent(this, ShareActivity.class), REQUEST_SHARE);
        } else {
            finish();
        }
    }
}
