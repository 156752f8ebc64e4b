/*
 * Drives CustomLoginActivity against the stubs, where editor/editor1 has one location and
 * multi/multi1 has three. It checks when sign-in is enabled, the no-internet text, the failure
 * dialog, the extras passed to MainActivity, credentials kept between starts, and the location
 * chooser. The helpers signIn and startedMain build a login screen, submit it, and check for the
 * hand-over to MainActivity.
 */
package login;

import static com.calterix.android.sbbbeaconinstallation.TestTools.run;
import static com.calterix.android.sbbbeaconinstallation.TestTools.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calterix.android.sbbbeaconinstallation.MainActivity;
import com.calterix.android.sbbbeaconinstallation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StatusService;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void servers() {
        StubServer.start();
        // Each test starts online; tests that need the status page down switch it off themselves.
        StatusService.setOnline(true);
    }

    @Test
    public void loginScreenShowsNameVersionAndNeedsBothFields() {
        CustomLoginActivity activity = Robolectric.buildActivity(CustomLoginActivity.class).setup().get();
        assertEquals("Beacon Installation", ((TextView) activity.findViewById(R.id.textAppName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.textVersion)).getText().toString());
        Button signin = activity.findViewById(R.id.buttonSignin);
        // Sign-in stays disabled until both name and password have text; each check comes after
        // running the looper for 400 ms.
        assertFalse(signin.isEnabled());
        ((EditText) activity.findViewById(R.id.editUserName)).setText("editor");
        run(400);
        assertFalse(signin.isEnabled());
        ((EditText) activity.findViewById(R.id.editPassword)).setText("editor1");
        run(400);
        assertTrue(signin.isEnabled());
    }

    @Test
    public void showsNoInternetTextWhileStatusPageIsDown() {
        StatusService.setOnline(false);
        // With the status stub off before the screen is built, the no-internet text must appear,
        // and it must disappear again once the stub is back.
        CustomLoginActivity activity = Robolectric.buildActivity(CustomLoginActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.textNoInternetConnection).getVisibility() == View.VISIBLE);
        StatusService.setOnline(true);
        waitUntil(() -> activity.findViewById(R.id.textNoInternetConnection).getVisibility() == View.GONE);
    }

    /**
     * Builds a new login screen, fills both fields, sets the keep box, runs the looper 400 ms so
     * the button can enable, and clicks it.
     */
    private CustomLoginActivity signIn(String user, String password, boolean keep) {
        CustomLoginActivity activity = Robolectric.buildActivity(CustomLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        ((CheckBox) activity.findViewById(R.id.checkKeep)).setChecked(keep);
        run(400);
        activity.findViewById(R.id.buttonSignin).performClick();
        return activity;
    }

    private Intent startedMain(CustomLoginActivity activity) {
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume it;
        // getNextStartedActivity then takes it, and the login screen must be finishing.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent;
    }

    @Test
    public void wrongCredentialsFail() {
        signIn("editor", "falsch", false);
        // A wrong password ends in an alert dialog with the message "Authentication failed".
        waitUntil(() -> "Authentication failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void oneLocationOpensMainScreenAndKeptCredentialsSignInAtStart() {
        // With a single location, sign-in goes straight to the main screen with that location and
        // the user name, and with keep set the password is stored.
        Intent intent = startedMain(signIn("editor", "editor1", true));
        assertEquals("1201", intent.getStringExtra("LOCATIONID"));
        assertEquals("Werkstatt Olten", intent.getStringExtra("NAME"));
        assertEquals("editor", intent.getStringExtra("USERNAME"));
        assertEquals("editor1", LoginData.getPassword(RuntimeEnvironment.getApplication(), false));
        // A new login screen with no input then signs in with the stored credentials by itself.
        assertEquals("editor", startedMain(Robolectric.buildActivity(CustomLoginActivity.class).setup().get()).getStringExtra("USERNAME"));

        startedMain(signIn("editor", "editor1", false));
        // Signing in with keep cleared leaves no stored user name.
        assertEquals("", LoginData.getUserName(RuntimeEnvironment.getApplication(), false));
    }

    @Test
    public void severalLocationsAreListedFilteredAndOpened() {
        CustomLoginActivity activity = signIn("multi", "multi1", false);
        ListView list = activity.findViewById(R.id.listChooseLocation);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LayoutChooseLocation).getVisibility());
        assertEquals(3, list.getCount());
        // Each row shows the location ID padded to six digits, then the name.
        assertEquals("001202 - Depot Basel", list.getItemAtPosition(0).toString());
        ((EditText) activity.findViewById(R.id.findLocation)).setText("bern");
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        Button open = activity.findViewById(R.id.buttonSignin);
        // Choosing a row turns the sign-in button into "Open location" and shows the choice;
        // opening it passes the ID without padding.
        assertEquals("Open location", open.getText().toString());
        assertEquals("001203 - Werkstatt Bern", ((TextView) activity.findViewById(R.id.textChooseLocation)).getText().toString());
        open.performClick();
        assertEquals("1203", startedMain(activity).getStringExtra("LOCATIONID"));
    }

    @Test
    public void indentedLocationsAnswerIsRead() {
        // Indentation and nested properties must parse into the location's fields and its property
        // list.
        AuthLocation loc = new AuthLocationsParser().parse("<GetLocationsResult>\n <AuthLocation>\n"
                + "  <UID>3f0c2a71-5b1e-4d8a-9c44-1a2b3c4d5e01</UID>\n  <LocationID>1201</LocationID>\n"
                + "  <Name>Werkstatt Olten</Name>\n  <Properties>\n   <AuthProperty>\n    <Key>NAME</Key>\n"
                + "    <Value>Olten</Value>\n   </AuthProperty>\n  </Properties>\n </AuthLocation>\n</GetLocationsResult>").get(0);
        assertEquals("3f0c2a71-5b1e-4d8a-9c44-1a2b3c4d5e01 1201 Werkstatt Olten", loc.uid + " " + loc.locationID + " " + loc.name);
        assertEquals("NAME=Olten", loc.properties.get(0).key + "=" + loc.properties.get(0).value);
    }
}
