/*
 * Drives the photo-picking flow under Robolectric as a user would. Results are fed back by hand
 * with receiveResult, because separately built activities don't pass results to each other.
 * Assertions read the static AppSettings.appBitmap and PhotoEditorActivity.finalBitmap, which
 * carry the photo between screens, and ad steps are checked from log lines tagged Ads.
 */
package iscon.dev.magicbrush.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import iscon.dev.magicbrush.R;
import iscon.dev.magicbrush.config.AppSettings;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectFlowTest {

    private PhotoEditorActivity photo;
    private Intent selectIntent;
    private SelectActivity select;

    @Before
    public void startFromLauncher() {
        // appBitmap is static, so without this a photo left by an earlier test could reach this
        // test's null checks.
        AppSettings.appBitmap = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        photo = Robolectric.buildActivity(PhotoEditorActivity.class, launch).setup().get();
        // The launcher's onCreate started SelectActivity; the intent is kept both to build that
        // screen and, later, to hand its result back to photo.
        selectIntent = shadowOf(photo).getNextStartedActivity();
        select = Robolectric.buildActivity(SelectActivity.class, selectIntent).setup().get();
    }

    @Test
    public void launcherHandsThePhotoToShareAndEndsWithoutOne() {
        assertEquals(SelectActivity.class.getName(), selectIntent.getComponent().getClassName());
        AppSettings.appBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // receiveResult finds REQUEST_SELECT by matching selectIntent, so with RESULT_OK the
        // launcher copies appBitmap into finalBitmap and starts ShareActivity.
        shadowOf(photo).receiveResult(selectIntent, RESULT_OK, null);
        assertSame(AppSettings.appBitmap, PhotoEditorActivity.finalBitmap);
        Intent shareIntent = shadowOf(photo).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());

        shadowOf(photo).receiveResult(shareIntent, RESULT_OK, null);
        Intent again = shadowOf(photo).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), again.getComponent().getClassName());
        shadowOf(photo).receiveResult(again, RESULT_CANCELED, null);
        assertTrue(photo.isFinishing());
    }

    @Test
    public void galleryPhotoIsScaledCroppedAndHandedOn() throws Exception {
        select.findViewById(R.id.gallery).performClick();
        IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);

        // The 600x400 PNG is wider than it is tall, so its width is fitted to displayWidth: if
        // that were 480, the photo would become 480x320.
        shadowOf(select).receiveResult(pick.intent, RESULT_OK, new Intent().setData(Uri.fromFile(writePng(600, 400))));
        int width = select.displayWidth;
        assertEquals(width, AppSettings.appBitmap.getWidth());
        // Multiplying before dividing keeps the ratio, since 400 / 600 alone would truncate to 0
        // in int arithmetic.
        assertEquals(400 * width / 600, AppSettings.appBitmap.getHeight());

        IntentForResult cropRequest = shadowOf(select).getNextStartedActivityForResult();
        // 101 marks the crop screen, apart from the pick's 1 and the camera's 2.
        assertEquals(101, cropRequest.requestCode);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropRequest.intent).setup().get();
        crop.findViewById(R.id.cropButton).performClick();
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap square = AppSettings.appBitmap;
        assertEquals(square.getHeight(), square.getWidth());
        // The square keeps the shorter side, the height: 320 in the 480 example.
        assertEquals(400 * width / 600, square.getWidth());
        // The photo's green part is its centred square; an uncentred crop would show red at the side.
        assertEquals(Color.GREEN, square.getPixel(5, square.getHeight() / 2));

        // Only the crop's RESULT_OK, fed back here, makes SelectActivity finish with RESULT_OK.
        // That result is then passed to the launcher by hand, which hands the square on as
        // finalBitmap.
        shadowOf(select).receiveResult(cropRequest.intent, RESULT_OK, null);
        assertEquals(RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());
        shadowOf(photo).receiveResult(selectIntent, RESULT_OK, null);
        assertSame(square, PhotoEditorActivity.finalBitmap);
    }

    @Test
    public void cameraThumbnailOpensCropAndTheAdShowsAndReloads() {
        select.findViewById(R.id.camera).performClick();
        IntentForResult capture = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(2, capture.requestCode);

        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera's result carries a thumbnail in the data extra; it becomes appBitmap as the
        // very same object, without the scaling that gallery files get.
        shadowOf(select).receiveResult(capture.intent, RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertSame(thumbnail, AppSettings.appBitmap);
        IntentForResult cropRequest = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
        assertEquals(101, cropRequest.requestCode);
        // adLog keeps the first word of each Ads line, so this pins the order: a load, one show
        // during this flow, then a new load.
        assertEquals(Arrays.asList("loaded", "shown", "loaded"), adLog());
    }

    @Test
    public void cancelledPickAndCropChangeNothing() {
        select.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(select).getNextStartedActivity();
        shadowOf(select).receiveResult(pick, RESULT_CANCELED, null);
        // An OK result with no data intent is ignored like a cancel: no crop screen opens and
        // appBitmap stays null.
        shadowOf(select).receiveResult(pick, RESULT_OK, null);
        assertNull(shadowOf(select).getNextStartedActivity());
        assertNull(AppSettings.appBitmap);

        select.findViewById(R.id.camera).performClick();
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), RESULT_OK, new Intent().putExtra("data", thumbnail));
        Intent cropIntent = shadowOf(select).getNextStartedActivity();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        // Back sets no result, so the crop screen returns the default RESULT_CANCELED and leaves
        // appBitmap as the thumbnail.
        crop.onBackPressed();
        assertEquals(RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertSame(thumbnail, AppSettings.appBitmap);
        shadowOf(select).receiveResult(cropIntent, RESULT_CANCELED, null);
        assertFalse(select.isFinishing());
    }

    @Test
    public void unreadableFileOpensNoCropScreen() {
        select.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(select).getNextStartedActivity();
        // Opening this file fails, so no photo is set, no crop screen starts and SelectActivity
        // stays open.
        shadowOf(select).receiveResult(pick, RESULT_OK, new Intent().setData(Uri.fromFile(new File("/missing/photo.png"))));
        assertNull(AppSettings.appBitmap);
        assertNull(shadowOf(select).getNextStartedActivity());
        assertFalse(select.isFinishing());
    }

    @Test
    public void loadScaledBitmapFitsTheLongerSideToTheDisplayWidth() throws Exception {
        int width = select.displayWidth;
        // A (width/2) x (3*width) image is taller than wide, so its height is fitted to
        // displayWidth: with 480 that is 240x1440 scaled to 80x480.
        Bitmap tall = select.loadScaledBitmap(Uri.fromFile(writePng(width / 2, width * 3)));
        assertEquals(width, tall.getHeight());
        assertEquals(width / 6, tall.getWidth());

        Bitmap small = select.loadScaledBitmap(Uri.fromFile(writePng(100, 50)));
        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());
    }

    /** A red PNG whose centred square is green. */
    private static File writePng(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        int side = Math.min(width, height);
        Canvas canvas = new Canvas(bitmap);
        // The clip is the centred square: for 600x400 the side is 400, and the green rectangle
        // runs from (100, 0) to (500, 400).
        canvas.clipRect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        canvas.drawColor(Color.GREEN);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored and getPixel later sees exact
            // RED and GREEN.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static List<String> adLog() {
        List<String> steps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            // Only the step word is kept, which drops the ad unit id logged after it.
            steps.add(item.msg.split(" ")[0]);
        }
        return steps;
    }
}
