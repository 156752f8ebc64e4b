package login;

import static com.calterix.android.sbbbeaconinstallation.TestTools.run;
import static com.calterix.android.sbbbeaconinstallation.TestTools.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calterix.android.sbbbeaconinstallation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StatusService;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void servers() {
        StubServer.start();
        StatusService.setOnline(true);
    }

    @Test
    public void loginScreenShowsNameVersionAndNeedsBothFields() {
        CustomLoginActivity activity = Robolectric.buildActivity(CustomLoginActivity.class).setup().get();
        assertEquals("Beacon Installation", ((TextView) activity.findViewById(R.id.textAppName)).getText().toString());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.textVersion)).getText().toString());
        Button signin = activity.findViewById(R.id.buttonSignin);
        assertFalse(signin.isEnabled());
        ((EditText) activity.findViewById(R.id.editUserName)).setText("editor");
        run(400);
        assertFalse(signin.isEnabled());
        ((EditText) activity.findViewById(R.id.editPassword)).setText("editor1");
        run(400);
        assertTrue(signin.isEnabled());
    }
}
