/*
 * Lets the user choose an image from the gallery or the camera, gets the bitmap back and passes it
 * on to the crop screen. Both source buttons start a system activity for a result.
 * onActivityResult then routes each result by its request code: 1 for gallery, 2 for camera and
 * 101 for crop. Gallery images go through loadScaledBitmap, which depends on displayWidth having
 * been read in onCreate. An interstitial ad is set up and loaded on create, shown right after the
 * crop screen is launched, and loaded again each time one is closed.
 */
package iscon.dev.magicbrush.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import iscon.dev.magicbrush.R;
import iscon.dev.magicbrush.config.AppSettings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Entry screen for picking a photo from the gallery or the camera. The chosen bitmap is passed on
 * through AppSettings.appBitmap rather than the intent, and CropActivity is then opened. This
 * screen closes with RESULT_OK only after the crop succeeds.
 */
public class SelectActivity extends AppCompatActivity {



    /**
     * Created once in setupAd. requestAd and showAd do nothing while it is null.
     */
    private InterstitialAd interstitialAd;
    Boolean adShown = false;

    /**
     * Display size read in onCreate. Only the width is used, as the limit for the longer image
     * side in loadScaledBitmap.
     */
    int displayWidth;
    int displayHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_select);

        // The ad is created and its first load requested here, so it has time to load while the
        // user is picking an image.
        setupAd(SelectActivity.this);
        requestAd();

        LinearLayout camera = findViewById(R.id.camera);
        LinearLayout gallery = findViewById(R.id.gallery);

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {


                    // Request code 1 marks a gallery pick in onActivityResult.
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickIntent, 1);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startCamera();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Read within onCreate, so the values exist before any picker result can arrive.
        displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Request code 2 marks a camera capture. No output location is given, so the camera returns a
     * small bitmap in the result's "data" extra.
     */
    void startCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(captureIntent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);




        switch (requestCode) {
            case 1:
                // Gallery
                if (resultCode == RESULT_OK && data != null) {
                    Log.d("test", "image from gallery");


                    Uri imageUri = data.getData();
                    if (imageUri != null) {


                        // The gallery image is decoded at a reduced size rather than at full
                        // resolution. A null result means the crop screen is not opened.
                        AppSettings.appBitmap = loadScaledBitmap(imageUri);
                        if (AppSettings.appBitmap != null) {
                            // Request code 101 brings the crop result back to the case below.
                            startActivityForResult(new Intent(this, CropActivity.class), 101);

                            // The ad is shown only if it has already loaded; otherwise the crop
                            // screen opens with no ad.
                            showAd();
                        }
                    }
                }
                break;

            case 2:
                // Camera
                if (resultCode == RESULT_OK) {
                    // The camera bitmap is used as returned and does not go through
                    // loadScaledBitmap.
                    AppSettings.appBitmap = (Bitmap) data.getExtras().get("data");
                    if (AppSettings.appBitmap != null) {
                        startActivityForResult(new Intent(this, CropActivity.class), 101);

                        showAd();
                    }
                }


                break;

            case 101:
                // Cropped
                if (RESULT_OK == resultCode) {
                    // A successful crop is passed back to the caller.
                    setResult(RESULT_OK);
                    // Any other crop result leaves this screen open, so the user can pick again.
                    finish();
                }
                break;
        }

    }

    /**
     * Reads only the image bounds first, then asks BitmapUtils to decode at a size whose longer
     * side is at most displayWidth, keeping the aspect ratio. Example with displayWidth 1080: a
     * 4000x3000 image takes the width branch, scale 1080/4000 = 0.27, target 1080x810. A 3000x4000
     * image takes the height branch and gives 810x1080. A square image takes the width branch. An
     * image whose longer side is already at most 1080 keeps scale 1 and its own size.
     */
    Bitmap loadScaledBitmap(Uri uri) {
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating pixels, so this pass stays cheap even for large photos.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, o);
        int imageWidth = o.outWidth;
        int imageHeight = o.outHeight;
        int width = displayWidth;

        try {
            // The bounds pass has already read from the stream, so it is closed and the uri opened
            // again.
            if (is != null) is.close();
            is = getContentResolver().openInputStream(uri);

        } catch (IOException e) {
            e.printStackTrace();
        }


        // scale the longer side down to the display width

        float imageDensity;

        if (imageWidth < imageHeight) {
            if (imageHeight > width) {

                imageDensity = width / (imageHeight * 1.f);
                Log.d("test", " if width " + width + " imageHeight " + imageHeight + " scale " + imageDensity);


            } else {

                imageDensity = 1;
            }
        } else {
            if (imageWidth > width) {

                imageDensity = width / (imageWidth * 1.f);
                Log.d("test", " else width " + width + " imageWidth " + imageWidth + " scale " + imageDensity);

            } else {

                imageDensity = 1;
            }
        }



        try {
            if (is != null) is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The cast to int rounds scaled sizes down. For example, 3000 x 0.27 gives exactly 810,
        // but 2999 x 0.27 = 809.73 becomes 809.
        return BitmapUtils.decodeScaledBitmap(this, uri, (int) (imageWidth * imageDensity), (int) (imageHeight * imageDensity));


    }

    private void setupAd(Context context) {

        interstitialAd = new InterstitialAd(context);
        // The ad unit id comes from the string resource admob_inter.
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loading the next ad as soon as one closes keeps one ready for the next image the
                // user picks.
                requestAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });


    }

    private void requestAd() {

        if (interstitialAd != null)
            interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showAd() {
        // isLoaded covers both a request still in progress and a failed load; in either case
        // nothing is shown.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


}
