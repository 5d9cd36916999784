/*
 * Drives the lucky-spin screen through Robolectric. choose picks a number in the chooser dialog,
 * spin turns the wheel by an exact angle and idles the main looper so the ad callback and the
 * result dialog run, and assertResult checks that dialog's message and button. Each test starts
 * from a fresh activity built by Launcher.launch. The wallet test points WebServices.base at a
 * Server on a free port and reads the stored points back from it.
 */
package zenvelix.developingpanda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.adefruandta.spinningwheel.SpinningWheelView;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;

import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class LuckySpinActivityTest {
    /**
     * The message shown when the wheel stops on any number other than the chosen one, as
     * resultIsTheItemUnderThePointer checks for 0 and 40.
     */
    private static final String LOSS = "Sorry you Lose this time Try Again!";
    private LuckySpinActivity activity;
    private Button rotate;

    @Before
    public void open() throws Exception {
        activity = (LuckySpinActivity) Launcher.launch("LuckySpinActivity");
        rotate = activity.findViewById(R.id.rotate);
    }

    private void choose(String number) {
        activity.findViewById(R.id.chooseLuckyNumber).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Buttons are found by their resource name, btn45 and so on; a name missing from the
        // layout gives id 0 and findViewById then returns null.
        dialog.findViewById(activity.getResources().getIdentifier("btn" + number, "id", activity.getPackageName()))
                .performClick();
        // Picking a number must also close the chooser.
        assertFalse(dialog.isShowing());
    }

    // turns the wheel by angle degrees at once; answers the result dialog shown after the ad
    private AlertDialog spin(float angle) {
        ((SpinningWheelView) activity.findViewById(R.id.wheel)).rotate(angle, 20, 20);
        // With duration and interval both 20, the wheel moves once by the whole angle and reports
        // its stop 20 ms later; one second also covers the ad, which answers after 500 ms when
        // there is no network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertResult(AlertDialog result, String message, String button) {
        assertTrue(result.isShowing());
        assertEquals(message, ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        assertEquals(button, result.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void opensWithChooserDisabledSpinAndBanner() {
        assertTrue(activity.findViewById(R.id.wheel).isShown());
        assertEquals("Choose Lucky Number", ((Button) activity.findViewById(R.id.chooseLuckyNumber)).getText());
        // The spin button stays disabled until a number is chosen.
        assertFalse(rotate.isEnabled());
        assertTrue(((ViewGroup) activity.findViewById(R.id.bannerAdAdView)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void eachNumberButtonChoosesItsNumber() {
        // All twelve choices run on the same activity, so each must also work after an earlier
        // choice.
        for (String number : new String[]{"45", "40", "35", "30", "25", "22", "20", "19", "12", "10", "7", "5"}) {
            choose(number);
            assertEquals(number, ShadowToast.getTextOfLatestToast());
            assertTrue(rotate.isEnabled());
        }
    }

    @Test
    public void spinStopsOnAnItemAndOkEnablesSpinAgain() {
        choose("45");
        rotate.performClick();
        assertFalse(rotate.isEnabled());
        // 11 seconds of main-looper time are taken to be enough for the app's own spin and the ad
        // before the result dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) result.findViewById(android.R.id.message)).getText().toString();
        // Where this spin stops is not fixed by the test, so either outcome passes.
        assertTrue(message, message.equals(LOSS) || message.equals("Congratulation! Your Won 45 Coins"));
        // Closing the result with its positive button must enable spinning again.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rotate.isEnabled());
    }

    @Test
    public void resultIsTheItemUnderThePointer() {
        choose("45");
        // The angles add up across spins: the wheel rests at 0, then 24, then 336, so the third
        // check lands one item counter-clockwise of the start and depends on the two spins before
        // it.
        assertResult(spin(360), "Congratulation! Your Won 45 Coins", "Claim!!"); // a full turn: 45 again
        assertResult(spin(24), LOSS, "Ok!!"); // one item clockwise: 0
        assertResult(spin(312), LOSS, "Ok!!"); // one item back from the start: 40, not the chosen number
    }

    @Test
    public void resultShowsWhenTheAdFailsToLoad() {
        choose("45");
        // With no active network the ad fails to load, and the result dialog must still appear.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertResult(spin(360), "Congratulation! Your Won 45 Coins", "Claim!!");
    }

    @Test
    public void claimAddsThePointsToTheDeviceWallet() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back.
        Server server = new Server(0, Paths.get("stubs/server/notifications.tsv"));
        // addwallet() joins base at each call, so changing base here sends the claim to this
        // server.
        WebServices.base = "http://localhost:" + server.port() + "/";
        try {
            choose("45");
            spin(360).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waiting until no progress dialog shows is how the test knows the claim's request has
            // been handled.
            Launcher.waitUntil(Launcher::noProgressShown);
            // The server adds to the device's total, so a fresh server holds exactly 45 after this
            // first claim.
            assertEquals(Integer.valueOf(45), server.wallets.get(Launcher.DEVICE_ID));
            assertEquals("Points Added Successfully", ShadowToast.getTextOfLatestToast());
            // With the server stopped the second claim cannot connect, and it must end in the
            // failure toast.
            server.stop();
            spin(360).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Launcher.waitUntil(Launcher::noProgressShown);
            assertEquals("Points Could Not Be Added", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
