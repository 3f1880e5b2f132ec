/*
 * Checks the share screen as reached through the launcher: each test fakes a picked photo, lets
 * PhotoEditorActivity hand it on, and builds ShareActivity from the intent the launcher started. A
 * save completes asynchronously, so tests poll the progress text while draining the main looper.
 * The checks cover the saved PNG, sharing that stays locked until a save sets
 * ShareActivity.sharedImagePath, and a rate dialog governed by the isRate preference and
 * AppSettings.loaded.
 */
package iscon.dev.magicbrush.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import iscon.dev.magicbrush.R;
import iscon.dev.magicbrush.config.AppSettings;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * The toast shown when a share button is tapped before any save.
     */
    private static final String SAVE_FIRST = "Please First Save the Image After Share.";

    private ShareActivity share;

    @Before
    public void openFromLauncher() {
        // loaded is static and, once set, keeps the prompt from showing again in this process;
        // clearing it lets each test see the prompt.
        AppSettings.loaded = false;
        share = openShareScreen();
    }

    private static ShareActivity openShareScreen() {
        AppSettings.appBitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        PhotoEditorActivity photo = Robolectric.buildActivity(PhotoEditorActivity.class).setup().get();
        // The first started activity is SelectActivity. Answering it with RESULT_OK makes the
        // launcher copy the 120x80 photo to finalBitmap and start ShareActivity, whose intent is
        // the next one taken.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), RESULT_OK, null);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(photo).getNextStartedActivity()).setup().get();
        // Runs the work the screen posted to the main looper while starting, before any test reads
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }

    /** Taps Save and waits until the progress reaches 100%; returns the saved file. */
    private static File save(ShareActivity share) throws InterruptedException {
        share.findViewById(R.id.ivSaveBtn).performClick();
        return awaitProgress(share);
    }

    private static File awaitProgress(ShareActivity share) throws InterruptedException {
        TextView saved = share.findViewById(R.id.txt_save);
        // At most 200 polls, 50 ms apart, about 10 seconds, so a save that never reaches 100% ends
        // the wait instead of hanging the test.
        for (int i = 0; i < 200 && !"100%".contentEquals(saved.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new File(ShareActivity.sharedImagePath);
    }

    @Test
    public void saveWritesTheFrameAsPngAndAsksForARatingOnce() throws Exception {
        ImageView image = share.findViewById(R.id.main_share_image);
        assertSame(PhotoEditorActivity.finalBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        View frame = share.findViewById(R.id.finalFrame);
        // The size is read before saving because the PNG is compared with it: the frame view is
        // what gets saved, not the 120x80 photo.
        int width = frame.getWidth(), height = frame.getHeight();

        File file = save(share);
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppSettings.appName), file.getParentFile());
        assertTrue(file.getName().matches("\\d{8}_\\d{6}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(file.getPath());
        assertEquals(width, png.getWidth());
        assertEquals(height, png.getHeight());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked: the media-scanner request that lets other apps find
        // the new file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
        assertEquals("Image Save successfully.", ((TextView) share.findViewById(R.id.textRemaning)).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.icHome).getVisibility());

        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Dislike closes the dialog without setting isRate.
        rate.findViewById(R.id.txtDislike).performClick();
        assertFalse(rate.isShowing());
        assertFalse(AppSettings.getBooleanPref(share, "isRate"));

        // Saving on a second screen in the same process shows no new prompt, since loaded stayed
        // true, so the latest dialog is still the first one.
        save(openShareScreen());
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sharesOnlyAfterSaveToTheChosenAppThenRateOpensTheStore() throws Exception {
        // Before any save, the share buttons only toast SAVE_FIRST and start nothing.
        share.findViewById(R.id.ivWhatsapp).performClick();
        assertEquals(SAVE_FIRST, ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.ivMore).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.ivSaveBtn).performClick();
        // The path is read straight after the tap, without waiting for progress, so the screen
        // sets it during the click.
        Uri saved = Uri.fromFile(new File(ShareActivity.sharedImagePath));
        share.findViewById(R.id.ivMore).performClick();
        // ivMore starts a chooser that wraps a SEND intent whose EXTRA_STREAM is the saved file.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(saved, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        // An activity in the com.whatsapp package that accepts image SEND is registered.
        // checkActivities(true) makes starting an intent that nothing resolves throw, so the
        // targeted share must find that activity.
        shadowOf(share.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter sendImages = new IntentFilter(Intent.ACTION_SEND, "image/*");
        sendImages.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(share.getPackageManager()).addIntentFilterForActivity(whatsapp, sendImages);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.ivWhatsapp).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/*", sent.getType());
        assertEquals(saved, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(AppSettings.defaultAppName + " Create By : https://play.google.com/store/apps/details?id=iscon.dev.magicbrush",
                sent.getStringExtra(Intent.EXTRA_TEXT));

        // No activity is registered for this button's target, so the screen shows a not-installed
        // toast and starts nothing.
        share.findViewById(R.id.ivFacebook).performClick();
        assertEquals("Facebook doesn't installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        // Checking goes off again so that the market: URI opened by the rate dialog, which nothing
        // here resolves, does not throw.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        save(share);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtRate5Star).performClick();
        assertTrue(AppSettings.getBooleanPref(share, "isRate"));
        Intent store = shadowOf(share).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=iscon.dev.magicbrush"), store.getData());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noRatingPromptOnceRated() throws Exception {
        AppSettings.putBooleanPref(share, "isRate", true);
        save(share);
        assertEquals(View.VISIBLE, share.findViewById(R.id.icHome).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedWriteKeepsSharingLocked() throws Exception {
        // A plain file where the save folder should be keeps the folder from being made, so the
        // write fails.
        assertTrue(new File(Environment.getExternalStorageDirectory(), AppSettings.appName).createNewFile());
        share.findViewById(R.id.ivSaveBtn).performClick();
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, share.findViewById(R.id.ivSaveBtn).getVisibility());
        share.findViewById(R.id.ivMore).performClick();
        assertEquals(SAVE_FIRST, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void homeAndBackReturnOk() throws Exception {
        share.findViewById(R.id.icHome).performClick();
        assertEquals(RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());

        ShareActivity other = openShareScreen();
        // Back is pressed while this save is still running; the screen still returns RESULT_OK.
        other.findViewById(R.id.ivSaveBtn).performClick();
        other.onBackPressed();
        assertEquals(RESULT_OK, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
        // Once the abandoned save ends, no rate dialog appears for the finishing screen.
        awaitProgress(other);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
