/*
 * Supplies LoginActivity with this app's layout, views and name, and forwards CMD and MESSAGE
 * extras from the launching intent to MainActivity. The base class uses the view getters and
 * createIntent. The user name and password fields and the keep checkbox are hidden only when
 * isCustom is set and the showInput resource reads "false".
 */
package login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calterix.android.sbbbeaconinstallation.MainActivity;
import com.calterix.android.sbbbeaconinstallation.R;

public class CustomLoginActivity extends LoginActivity {

    private String cmd;
    private String message;
    private Boolean isCustom = false;
    private Boolean showInput = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the exact resource text "false" turns input off; any other value keeps it shown.
        if (getString(R.string.showInput).equals("false"))
            showInput = false;
        // A missing extras bundle throws inside the try, leaving cmd and message null; both are
        // set before super.onCreate runs.
        try {
            message = getIntent().getExtras().getString("MESSAGE");
            cmd = getIntent().getExtras().getString("CMD");
        } catch (Exception ex) {
        }
        super.onCreate(savedInstanceState);
    }

    protected String getAppName() {
        return getString(R.string.app_name);
    };

    protected void setContentView() {
        setContentView(R.layout.activity_login);
    };

    protected EditText getEditPassword() {
        EditText ed = (EditText) findViewById(R.id.editPassword);
        // INVISIBLE hides the field but keeps its space in the layout.
        if (isCustom && !showInput)
            ed.setVisibility(View.INVISIBLE);
        return ed;
    };

    protected EditText getEditUserName() {
        EditText ed = (EditText) findViewById(R.id.editUserName);
        if (isCustom && !showInput)
            ed.setVisibility(View.INVISIBLE);
        return ed;
    };

    protected TextView getTextVersion() {
        return (TextView) findViewById(R.id.textVersion);
    };

    protected TextView getTextAppName() {
        return (TextView) findViewById(R.id.textAppName);
    };

    protected TextView getTextNoInternetConnection() {
        return (TextView) findViewById(R.id.textNoInternetConnection);
    };

    protected Button getButtonSignin() {
        return (Button) findViewById(R.id.buttonSignin);
    };

    protected CheckBox getCheckKeep() {
        CheckBox cb = (CheckBox) findViewById(R.id.checkKeep);
        if (isCustom && !showInput)
            cb.setVisibility(View.INVISIBLE);
        return cb;
    }

    @Override
    protected Intent createIntent() {
        // Extras are added only when present, so MainActivity gets no CMD or MESSAGE key
        // otherwise.
        Intent intent = new Intent(CustomLoginActivity.this, MainActivity.class);
        if (cmd != null)
            intent.putExtra("CMD", cmd);
        if (message != null)
            intent.putExtra("MESSAGE", message);
        return intent;
    }

}
