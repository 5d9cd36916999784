/*
 * Starts an app screen under Robolectric the way a phone's launcher does, then prints what a user
 * would see. launch fixes the device's ANDROID_ID and builds the activity found through the
 * manifest's launcher entries. waitUntil pumps the main looper until a condition holds, and
 * noProgressShown is the usual condition, so background fetches finish before anything is read.
 * print walks the view tree. The other tests reuse launch, waitUntil and noProgressShown, and
 * compare stored wallets against DEVICE_ID.
 */
package zenvelix.developingpanda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

// The start, as a phone's launcher would: mvn -q test -Dtest=Launcher -Dscreen=LuckySpinActivity
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * The ANDROID_ID that every screen built by launch reads, and the key the wallet test looks up
     * on the server.
     */
    static final String DEVICE_ID = "9774d56d682e549c";

    @Test
    public void start() throws Exception {
        // The screen comes from the system property screen, e.g. -Dscreen=NotificationActivity,
        // and is LuckySpinActivity when the property is unset.
        Activity activity = launch(System.getProperty("screen", "LuckySpinActivity"));
        waitUntil(Launcher::noProgressShown);
        print(activity.getWindow().getDecorView(), "");
        // The list also keeps dismissed dialogs, so only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    // starts the launcher entry of the manifest whose activity has this name, on a device with an id
    static Activity launch(String screen) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is written before the activity is built, so any read of ANDROID_ID during the
        // activity's creation already gets this id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Only this package's activities with MAIN and LAUNCHER filters are found, so a screen
        // without such a filter ends in the exception below even though the class exists.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
            // Matching on a dot plus the name keeps e.g. SpinActivity from matching
            // LuckySpinActivity; the first match wins.
            if (info.activityInfo.name.endsWith("." + screen)) {
                Intent intent = new Intent(main).setClassName(context, info.activityInfo.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                // setup runs create, start, postCreate, resume and visible, so the views are
                // attached and shown when this returns.
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        throw new IllegalArgumentException("no launcher entry for " + screen);
    }

    static boolean noProgressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    // runs the main looper, while background work goes on, until the condition holds (10 s at most)
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep make the 10 s limit; the sleep gives real background
        // threads time to post their results for the next idle.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle, so a condition already true still costs
            // one idle and returns without sleeping.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static void print(View view, String indent) {
        // A hidden view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with text print that text, marked when disabled; other leaf views, empty text
        // views among them, print their class name only once laid out with a width; groups print
        // nothing of their own.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        } else if (!(view instanceof ViewGroup) && view.getWidth() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list in tree order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
