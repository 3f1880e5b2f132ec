/*
 * Shows the edited image, saves a rendering of it as a PNG, and shares that file with other apps.
 * On create the image is taken from PhotoEditorActivity.finalBitmap and placed in the layout. The
 * save button draws finalFrame into a bitmap, writes it to a folder named by AppSettings.appName
 * on external storage and records the path in sharedImagePath. Every share button checks whether
 * saveButton is still visible; once it is hidden, the button sends an ACTION_SEND intent with a
 * file uri for that path. After a save, a background thread runs a timed progress count shown on
 * the UI through handler, and at 100 the home icon appears and a rating dialog may open.
 */
package iscon.dev.magicbrush.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import iscon.dev.magicbrush.R;
import iscon.dev.magicbrush.config.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView shareImage, twitterIcon, homeIcon, saveButton, facebookIcon, whatsappIcon, messengerIcon, instagramIcon, moreIcon, snapIcon, googleIcon;
    private TextView saveText, remainingText;
    private LinearLayout saveLayout, adLayout;
    FrameLayout finalFrame;
    private ProgressBar progressBar;
    /**
     * Shared between the progress thread, which raises it, and the posted UI runnables, which read
     * it when they run.
     */
    private int progress = 0;
    /**
     * Created on the UI thread during field initialization, so its posts run on the main thread,
     * where views may be changed.
     */
    private Handler handler = new Handler();
    /**
     * Holds the last frame capture passed to saveImage.
     */
    private Bitmap savedBitmap;
    /**
     * Static field set by saveImage and read by every share button. It stays null until the first
     * successful save in the process.
     */
    public static String sharedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adLayout = findViewById(R.id.ll_Adview);

        initViews();
    }

    private void initViews() {

        homeIcon = findViewById(R.id.icHome);
        homeIcon.setOnClickListener(this);

        shareImage = findViewById(R.id.main_share_image);
        progressBar = findViewById(R.id.progressBar);
        saveText = findViewById(R.id.txt_save);

        moreIcon = findViewById(R.id.ivMore);
        moreIcon.setOnClickListener(this);

        facebookIcon = findViewById(R.id.ivFacebook);
        facebookIcon.setOnClickListener(this);

        twitterIcon = findViewById(R.id.ivTwitter);
        twitterIcon.setOnClickListener(this);

        instagramIcon = findViewById(R.id.ivInsta);
        instagramIcon.setOnClickListener(this);

        whatsappIcon = findViewById(R.id.ivWhatsapp);
        whatsappIcon.setOnClickListener(this);

        saveButton = findViewById(R.id.ivSaveBtn);
        saveButton.setOnClickListener(this);

        saveLayout = findViewById(R.id.saveLinear);
        saveLayout.setOnClickListener(this);

        messengerIcon = findViewById(R.id.ivMessenger);
        messengerIcon.setOnClickListener(this);

        snapIcon = findViewById(R.id.ivSnap);
        snapIcon.setOnClickListener(this);

        googleIcon = findViewById(R.id.ivGoogle);
        googleIcon.setOnClickListener(this);

        remainingText = findViewById(R.id.textRemaning);
        finalFrame = findViewById(R.id.finalFrame);
        remainingText.setOnClickListener(this);

        // The blinking draws attention to save until a save succeeds and the animation is cleared.
        Animation blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blinking);
        saveButton.startAnimation(blink);

        showSharedImage();
    }

    /**
     * finalBitmap is a static field of another activity. If it is null, the image view keeps
     * whatever the layout gives it.
     */
    private void showSharedImage() {
        if (PhotoEditorActivity.finalBitmap != null) {
            shareImage.setImageBitmap(PhotoEditorActivity.finalBitmap);
        }
    }

    @Override
    public void onClick(View view) {

        // The intent is built for every click, home included. Each share case only adds the file
        // stream and, for a named app, a target package.
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // EXTRA_TEXT carries the app name and a store link built from this app's package name.
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppSettings.defaultAppName + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        switch (view.getId()) {
            case R.id.icHome:
                // Home returns the same result as onBackPressed.
                setResult(RESULT_OK);
                finish();
                break;

            // Hiding saveButton is what unlocks the share buttons, so it stays shown when the write
            // fails. The progress bar is a timed animation that starts after the write, and
            // saveImage runs synchronously on the UI thread.
            case R.id.ivSaveBtn:
                savedBitmap = captureLayout(finalFrame);
                if (!saveImage(savedBitmap)) {
                    Toast.makeText(ShareActivity.this, "Image could not be saved.", Toast.LENGTH_LONG).show();
                    break;
                }
                saveLayout.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                saveButton.clearAnimation();
                startProgress();

                break;

            // Each named share case works the same way. It is blocked while saveButton is visible;
            // otherwise the intent is aimed at one app with setPackage. If that app is missing,
            // startActivity throws ActivityNotFoundException, which is caught to show the toast.
            case R.id.ivWhatsapp:
                try {
                    if (saveButton.getVisibility() == View.VISIBLE) {
                        Toast.makeText(ShareActivity.this, "Please First Save the Image After Share.", Toast.LENGTH_LONG).show();
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharedImagePath)));
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                    }

                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivFacebook:
                try {
                    if (saveButton.getVisibility() == View.VISIBLE) {
                        Toast.makeText(ShareActivity.this, "Please First Save the Image After Share.", Toast.LENGTH_LONG).show();
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharedImagePath)));
                        shareIntent.setPackage("com.facebook.katana");
                        startActivity(shareIntent);
                    }
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivMessenger:
                try {
                    if (saveButton.getVisibility() == View.VISIBLE) {
                        Toast.makeText(ShareActivity.this, "Please First Save the Image After Share.", Toast.LENGTH_LONG).show();
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharedImagePath)));
                        shareIntent.setPackage("com.facebook.orca");
                        startActivity(shareIntent);
                    }
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, " Facebook Messenger doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivInsta:
                try {
                    if (saveButton.getVisibility() == View.VISIBLE) {
                        Toast.makeText(ShareActivity.this, "Please First Save the Image After Share.", Toast.LENGTH_LONG).show();
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharedImagePath)));
                        shareIntent.setPackage("com.instagram.android");
                        startActivity(shareIntent);
                    }
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivSnap:
                try {
                    if (saveButton.getVisibility() == View.VISIBLE) {
                        Toast.makeText(ShareActivity.this, "Please First Save the Image After Share.", Toast.LENGTH_LONG).show();
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharedImagePath)));
                        shareIntent.setPackage("com.snapchat.android");
                        startActivity(shareIntent);
                    }
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, " Snapchat doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivTwitter:
                try {
                    if (saveButton.getVisibility() == View.VISIBLE) {
                        Toast.makeText(ShareActivity.this, "Please First Save the Image After Share.", Toast.LENGTH_LONG).show();
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharedImagePath)));
                        shareIntent.setPackage("com.twitter.android");
                        startActivity(shareIntent);
                    }
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivGoogle:
                try {
                    if (saveButton.getVisibility() == View.VISIBLE) {
                        Toast.makeText(ShareActivity.this, "Please First Save the Image After Share.", Toast.LENGTH_LONG).show();
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharedImagePath)));
                        shareIntent.setPackage("com.google.android.apps.plus");
                        startActivity(shareIntent);
                    }
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, " Google Plus doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivMore:
                if (saveButton.getVisibility() == View.VISIBLE) {
                    Toast.makeText(ShareActivity.this, "Please First Save the Image After Share.", Toast.LENGTH_LONG).show();
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharedImagePath)));
                    startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                }
                break;
        }
    }

    /**
     * Draws the frame's current view tree, children included, into a new ARGB_8888 bitmap of the
     * frame's current size. The frame must already be laid out, because createBitmap rejects a
     * zero width or height.
     */
    private Bitmap captureLayout(FrameLayout finalFrame) {
        final Bitmap globalBitmap = Bitmap.createBitmap(finalFrame.getWidth(), finalFrame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(globalBitmap);
        finalFrame.draw(canvas);
        return globalBitmap;
    }

    /**
     * Writes the bitmap as a PNG named by local time to the second, in the pattern
     * yyyyMMdd_HHmmss.png. Two saves within the same second get the same name, and the later write
     * replaces the earlier file. Returns false if any step, from opening the stream to starting
     * the media scan, throws.
     */
    private boolean saveImage(Bitmap globalBitmap) {
        File extStorage = Environment.getExternalStorageDirectory();
        String path = extStorage.getAbsolutePath();
        File dir = new File(path + "/" + AppSettings.appName);
        // The result of mkdirs is not checked. If the folder cannot be created, opening the stream
        // throws and the method returns false.
        dir.mkdirs();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = dateFormat.format(new Date());
        String filename = timestamp + ".png";
        File file = new File(dir, filename);
        FileOutputStream stream = null;

        try {
            stream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            globalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            // The path is set only once the write has succeeded.
            sharedImagePath = extStorage.getAbsolutePath() + "/" + AppSettings.appName + "/" + filename;
            Log.e("uri", "" + sharedImagePath);
            // Both the scanner connection and the broadcast ask the media store to index the new
            // file, so it shows up in gallery apps.
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{"image/png"}, null);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back and home both return RESULT_OK, so the caller treats them the same way.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Counts progress from its current value up to 100, sleeping 30 ms per step, so a count from
     * zero takes about 3 seconds. The counting runs off the main thread, and each step posts a
     * runnable through handler to update the views.
     */
    private void startProgress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progress < 100) {
                    progress++;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable reads the field when it runs, not when it was posted,
                            // so the displayed values can skip ahead; the last runnables all see
                            // 100.
                            progressBar.setProgress(progress);
                            saveText.setText(null);
                            saveText.setText(String.valueOf(progress) + "%");
                            if (progress == 100) {
                                remainingText.setText("Image Save successfully.");
                                // homeIcon is made visible at the end of the count.
                                homeIcon.setVisibility(View.VISIBLE);
                                // AppSettings.loaded limits the prompt to once per process, and
                                // none opens once the screen is finishing. The "isRate"
                                // preference stops it for good once the user taps rate.
                                if (!AppSettings.loaded && !isFinishing()) {
                                    if (!AppSettings.getBooleanPref(ShareActivity.this, "isRate")) {
                                        showRateDialog(ShareActivity.this);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sets AppSettings.loaded before anything else, so the guard in startProgress is closed even
     * if building the dialog throws.
     */
    private void showRateDialog(final Context mContext) {
        AppSettings.loaded = true;
        // A translucent full-screen dialog with no title. Because it cannot be cancelled, back and
        // outside taps do not close it, and only its two buttons do.
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_us_dailog);
        dialog.setCancelable(false);

        // The font is loaded from the app's assets on each call and applied to all five texts.
        Typeface text = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");

        TextView btnRate5Star = dialog.findViewById(R.id.txtRate5Star);
        TextView btnDislike = dialog.findViewById(R.id.txtDislike);

        TextView TxtAppName = dialog.findViewById(R.id.txtAppName);
        TextView TxtDescription1 = dialog.findViewById(R.id.txtRate1);
        TextView TxtDescription2 = dialog.findViewById(R.id.txtRate2);

        TxtAppName.setText("Like " + getString(R.string.app_name));
        TxtDescription1.setTypeface(text);
        TxtDescription2.setTypeface(text);
        TxtAppName.setTypeface(text);
        btnRate5Star.setTypeface(text);
        btnDislike.setTypeface(text);

        btnRate5Star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is stored before the store page is opened, so even a failed open
                // stops later prompts.
                AppSettings.putBooleanPref(mContext, "isRate", true);
                try {
                    // The market: scheme opens this app's store page. With no app to handle it,
                    // startActivity throws and the toast is shown. The finally block dismisses the
                    // dialog on either path.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(mContext, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                } finally {
                    dialog.dismiss();
                }
            }
        });
        btnDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does not set isRate, so the prompt can appear again in a later
                // process.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
