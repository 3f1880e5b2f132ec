/*
 * Works on the photo in the static AppSettings.appBitmap rather than on intent extras: the field
 * is read on start and overwritten on Crop, and the caller takes the result back from there after
 * RESULT_OK.
 */
package iscon.dev.magicbrush.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import iscon.dev.magicbrush.R;
import iscon.dev.magicbrush.config.AppSettings;

/**
 * Shows AppSettings.appBitmap. Crop puts its largest centred square back into
 * AppSettings.appBitmap and returns RESULT_OK; back returns without a result.
 */
public class CropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SelectActivity sets a bitmap before it opens this screen; a restarted process has none.
        if (AppSettings.appBitmap == null) {
            // Without setResult the caller gets RESULT_CANCELED, the same as for back.
            finish();
            return;
        }

        setContentView(R.layout.activity_crop);
        ((ImageView) findViewById(R.id.cropImage)).setImageBitmap(AppSettings.appBitmap);

        findViewById(R.id.cropButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = AppSettings.appBitmap;
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // The offsets centre the square on the longer side: a 600x400 photo gives side 400
                // and starts at (100, 0), and odd slack rounds down, so 5x2 starts at (1, 0).
                AppSettings.appBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                        (bitmap.getHeight() - side) / 2, side, side);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
