/*
 * A smoke run rather than a check: it asserts nothing, so it passes as long as the launcher
 * activity can be built, created, started and resumed, and its output names the first screen it
 * asked for.
 */
package iscon.dev.magicbrush;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a launcher would: the manifest's launcher activity, found
 * through the package manager. Prints which screen started and which screen it opened.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName throws if the manifest names a class not on the test classpath, and
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("Started " + launcher.getName() + ", which opened "
                + (opened == null ? "nothing" : opened.getComponent().getClassName()));
    }
}
