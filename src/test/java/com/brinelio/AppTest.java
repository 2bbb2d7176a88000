package com.brinelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinelio.stub.StubServer;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the server stand-in of stubs/, started once on a free
 * loopback port and reset to its seed before each test. ApiUrls and the stored serverUrl point at
 * it, as a setting would on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;
    protected Application app;
    protected PreferenceStore prefs;

    @Before
    public void pointAppAtStandIn() throws Exception {
        if (server == null) {
            server = new StubServer(0).start();
        }
        server.reset();
        String base = server.baseUrl();
        ApiUrls.rechargeApiUrl = ApiUrls.balanceApiUrl = ApiUrls.reportApiUrl = base;
        ApiUrls.memberApiUrl = ApiUrls.aboutApiUrl = base;
        ApiUrls.firstServerUrl = ApiUrls.secondServerUrl = ApiUrls.thirdServerUrl = ApiUrls.fourthServerUrl = base;
        ApiUrls.privacyPolicyUrl = server.url("/download/privacy.html");
        ApiUrls.ifscApiUrl = server.url("/ifsc/");
        app = RuntimeEnvironment.getApplication();
        // On a device Firebase's init provider does this at start; Robolectric runs no providers.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        prefs = new PreferenceStore(app);
        prefs.setServerUrl(base);
        // The permissions that MainActivity asks for at the start, granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Lets the replies to requests that a test left going land while it still runs. One that lands
     * in the next test's set-up reaches its screen before Robolectric has made the application.
     */
    @After
    public void letRepliesLand() {
        waitUntil("the stand-in to go quiet", () -> server.quietFor(300));
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Creates, starts and resumes an activity, as the system does for an intent. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits until the given activity starts one of the given type (passing over other intents, such
     * as the Play services pickers), and launches it.
     */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName() + " started", () -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return launch(type, found[0]);
    }

    /**
     * Signs a member in as a user does: the login screen sends the OTP, the OTP screen takes the one
     * the stand-in made and logs in, and the account summary opens, which is returned.
     */
    protected InfoPageActivity signIn(String mobile) {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        ((CheckBox) login.findViewById(R.id.Terms_checkbox)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        OtpActivity otp = follow(login, OtpActivity.class);
        ((EditText) otp.findViewById(R.id.etOtp)).setText(server.byMobile(mobile).otp);
        otp.findViewById(R.id.btnSubmit).performClick();
        return follow(otp, InfoPageActivity.class);
    }

    /** The dashboard of a signed-in member, as the PIN screen opens it. */
    protected DashboardActivity dashboard(String mobile) {
        signIn(mobile);
        return launch(DashboardActivity.class, null);
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest AlertDialog while it shows, unless it is a ProgressDialog; else null. */
    protected static AlertDialog latestDialog() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog) ? latest : null;
    }

    /** Waits until latestDialog() is one with this title, and returns it. */
    protected static AlertDialog dialog(String title) {
        waitUntil("dialog " + title, () -> latestDialog() != null
                && title.equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        return latestDialog();
    }

    /** The last AlertDialog (ProgressDialogs too) that shows with this title, under others or not; else null. */
    protected static AlertDialog shownDialog(String title) {
        AlertDialog found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()
                    && title.equals(String.valueOf(shadowOf(shown).getTitle()))) {
                found = (AlertDialog) shown;
            }
        }
        return found;
    }

    /** Waits until shownDialog(title) finds one (a later dialog may show over it), and returns it. */
    protected static AlertDialog anyDialog(String title) {
        waitUntil("dialog " + title, () -> shownDialog(title) != null);
        return shownDialog(title);
    }

    /** The message that an AlertDialog shows. */
    protected static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The fragment that the dashboard shows in its content frame. */
    protected static Fragment shown(DashboardActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the dashboard shows a fragment of this type, with its view, and returns it. */
    protected static <T extends Fragment> T shown(DashboardActivity home, Class<T> type) {
        waitUntil(type.getSimpleName() + " shown", () -> type.isInstance(shown(home)) && shown(home).getView() != null);
        return type.cast(shown(home));
    }

    /** Taps the item at this position of a list or grid, once its adapter holds it, and runs the looper. */
    protected static void click(AdapterView<?> list, int position) {
        waitUntil("item " + position, () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps a row of the dashboard's drawer. */
    protected static void drawer(DashboardActivity home, int position) {
        click(home.findViewById(R.id.left_drawer), position);
    }

    /** Taps a tile of the dashboard's home grid, once its home screen is in. */
    protected static void grid(DashboardActivity home, int position) {
        waitUntil("the home grid", () -> home.findViewById(R.id.gridViewDashboard) != null);
        click(home.findViewById(R.id.gridViewDashboard), position);
    }

    /** The text of the TextView with this id under the given view. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the activity's TextView with this id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
