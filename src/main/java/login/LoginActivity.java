/*
 * Runs a login screen that checks the entered credentials on a worker thread, then settles on a
 * location and starts a follow-up activity. Edits to the user name or password are debounced
 * through a Handler: 300 ms after the last keystroke, handleMessage discards the fetched locations
 * and resets the controls. The worker stores the credentials through LoginData, fetches and sorts
 * the locations, and hands control back to the UI thread in onValidateCredentials. That method
 * reports failure, opens a single location directly, or shows a filterable list. The sign-in
 * button validates credentials while the chosen-location label is hidden and opens the selected
 * location once it is visible.
 */
package login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.sbbbeaconinstallation.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Activity that handles authentication. After the credentials are validated, the user chooses a location
 * (or the only available one is taken) and the activity returned by {@link #createIntent()} is opened with the
 * location's properties as extras.
 */
public class LoginActivity extends Activity implements AdapterView.OnItemClickListener, Handler.Callback,
        ICheckConnection {
    /**
     * Receives message 0 from both credential watchers; this activity is its callback, so
     * handleMessage runs on the UI thread.
     */
    private Handler handlerTextChanged;
    private EditText editUserName, editPassword, findLocation;
    private CheckBox checkKeep;
    private Button buttonSignin;
    /**
     * Set by a list tap, by the single-location path or by the stored-ID preselection;
     * onOpenLocation does nothing while it is null.
     */
    private AuthLocation selectedLocation = null;
    private TextView chooseLocation;
    private RelativeLayout layoutChooseLocation;
    private ListView locationList;
    private ProgressDialog progressDialog;
    private String validUserName = "";
    /**
     * Current search text from findLocation, matched case-insensitively by createCurrentItems.
     */
    private String textFindLocation = "";
    private ArrayList<AuthLocation> currentItems;
    private CheckConnection checkConnection;
    private ArrayAdapter<AuthLocation> adapter;
    /**
     * Result of the last credential check, with zero-ID entries removed and sorted; null after any
     * credential edit or when the service returned nothing.
     */
    private ArrayList<AuthLocation> locations;
    /**
     * Passed to the LoginData readers; while false they read only the stored preferences.
     */
    private Boolean isCustom = false;

    /**
     * Acts only when there is no location list or the chosen-location label is hidden. It then
     * closes the picker, returns the button to its log-in role and enables it only when both
     * fields are non-empty. Once a location label is shown, the button keeps its current text and
     * state.
     */
    private void updateControls() {
        if (locations == null || locations.size() == 0 || chooseLocation.getVisibility() != View.VISIBLE) {
            hideChooseLocation();

            buttonSignin.setText("Log-in");
            if (editUserName.getText().toString().length() == 0 || editPassword.getText().toString().length() == 0) {
                buttonSignin.setEnabled(false);
            } else {
                buttonSignin.setEnabled(true);
            }
        }
    }

    /**
     * Each input may hold focus, so the keyboard is hidden for each of the three views.
     */
    protected void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editPassword.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editUserName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(findLocation.getWindowToken(), 0);
    }

    protected void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(findLocation, 0);
    }

    /**
     * Overridable hooks through which onCreate reaches the layout and its views, so a subclass can
     * substitute its own.
     */
    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    protected EditText getEditPassword() {
        return ((EditText) findViewById(R.id.editPassword));
    }

    protected EditText getEditUserName() {
        return ((EditText) findViewById(R.id.editUserName));
    }

    protected TextView getTextVersion() {
        return ((TextView) findViewById(R.id.textVersion));
    }

    protected TextView getTextAppName() {
        return ((TextView) findViewById(R.id.textAppName));
    }

    protected Button getButtonSignin() {
        return ((Button) findViewById(R.id.buttonSignin));
    }

    protected CheckBox getCheckKeep() {
        return ((CheckBox) findViewById(R.id.checkKeep));
    }

    protected String getAppName() {
        return this.getString(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard closed when the screen first appears.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must follow requestWindowFeature, because the platform rejects window features once
        // content has been set.
        setContentView();
        // The base getter returns null, so the label is touched only when a subclass supplies one.
        if (getTextNoInternetConnection() != null) {
            this.getTextNoInternetConnection().setVisibility(View.INVISIBLE);
        }
        handlerTextChanged = new Handler(this);
        try {
            // Reads this app's own package; if the lookup fails, the version label keeps its
            // layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            TextView textVersion = getTextVersion();
            textVersion.setText("Version " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getTextAppName().setText(getAppName());
        editUserName = getEditUserName();
        editUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dropping any pending message 0 restarts the 300 ms wait, so only the last edit
                // in a burst reaches handleMessage.
                handlerTextChanged.removeMessages(0);
                Message msg = Message.obtain(handlerTextChanged, 0);
                msg.what = 0;
                handlerTextChanged.sendMessageDelayed(msg, 300);
            }
        });
        // Setting the text fires the watcher above, so restored credentials also queue a debounce
        // message.
        editUserName.setText(LoginData.getUserName(this, isCustom));
        editPassword = getEditPassword();
        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handlerTextChanged.removeMessages(0);
                Message msg = Message.obtain(handlerTextChanged, 0);
                msg.what = 0;
                handlerTextChanged.sendMessageDelayed(msg, 300);
            }
        });
        editPassword.setText(LoginData.getPassword(this, isCustom));
        checkKeep = getCheckKeep();
        // The box starts ticked exactly when a user name was restored.
        checkKeep.setChecked(LoginData.getUserName(this, isCustom).length() != 0);
        chooseLocation = ((TextView) findViewById(R.id.textChooseLocation));
        chooseLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChooseLocation();
            }
        });
        layoutChooseLocation = ((RelativeLayout) findViewById(R.id.LayoutChooseLocation));
        locationList = ((ListView) findViewById(R.id.listChooseLocation));
        locationList.setOnItemClickListener(LoginActivity.this);
        locationList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Closes the keyboard as soon as the user drags or flings the list, so more rows
                // are visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    closeKeyboard();

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        findLocation = (EditText) findViewById(R.id.findLocation);
        findLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, using the adapter that onValidateCredentials
                // attaches when it shows the list.
                textFindLocation = s.toString();
                refreshList();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        buttonSignin = getButtonSignin();

        buttonSignin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A visible location label means credentials were already accepted, so a click
                // opens that location instead of validating again.
                if (chooseLocation.getVisibility() == View.VISIBLE) {
                    onOpenLocation();
                } else {
                    validateCredentials();
                }
            }
        });
        // Calls the debounce target once directly to set the initial button state; the message
        // argument is not read, so null is passed.
        handleMessage(null);
        // The checker reports back through onConnectionChanged.
        checkConnection = new CheckConnection();
        checkConnection.setDelegate(this);
        checkConnection.startCheck();

        String username = editUserName.getText().toString();
        String password = editPassword.getText().toString();
        // Logs in automatically when both fields were restored with values.
        if (username.length() != 0 && password.length() != 0) {
            validateCredentials();
        }
    }

    /**
     * Rebuilds the adapter's contents from the full location list and the current filter.
     */
    protected void refreshList() {
        adapter.clear();
        currentItems = createCurrentItems(textFindLocation);
        adapter.addAll(currentItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps each location whose toString contains the filter, ignoring case. An empty filter keeps
     * all; for example, "hal" keeps "Main Hall".
     */
    private ArrayList<AuthLocation> createCurrentItems(String filter) {
        ArrayList<AuthLocation> current = new ArrayList<AuthLocation>();

        for (AuthLocation loc : locations) {
            if (loc.toString().toUpperCase().contains(filter.toUpperCase())) {
                current.add(loc);
            }
        }
        return current;
    }

    @Override
    public void onBackPressed() {
        closeKeyboard();
        // Back first closes an open picker; only a press while the picker is hidden leaves the
        // activity.
        if (layoutChooseLocation.getVisibility() == View.VISIBLE) {
            hideChooseLocation();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts threadValidateCredentials behind a progress dialog that cannot be dismissed by touch
     * or back; only its Cancel button ends the wait.
     */
    protected void validateCredentials() {
        closeKeyboard();
        final Thread thread;
        thread = new Thread(new Runnable() {
            public void run() {
                threadValidateCredentials();
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Validating credentials ...");
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the field is the cancel signal: onValidateCredentials returns early on
                // null, so a result arriving later is ignored.
                progressDialog = null;
                dialog.dismiss();
                if (thread.isAlive()) {
                    thread.interrupt();
                }
            }
        });
        progressDialog.show();
        thread.setName("Locations provider");
        thread.start();
    }

    /**
     * Needs a selected location and refuses one with ID 0. When Keep is ticked it stores the
     * credentials with this location's ID; otherwise it stores empty values. It then passes each
     * location property and the user name as extras, and finishes so back does not return here.
     */
    protected void onOpenLocation() {
        if (selectedLocation == null) {
            return;
        }
        if (selectedLocation.locationID == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Use another Location");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
            return;
        }

        String username = editUserName.getText().toString();
        String password = editPassword.getText().toString();

        if (checkKeep.isChecked()) {
            LoginData.setLoginData(this, username, password, selectedLocation.locationID);
        } else {
            LoginData.setLoginData(this, "", "", 0);
        }

        // This class returns null here, so a subclass supplies the target activity.
        Intent intent = createIntent();
        for (AuthProperty prop : selectedLocation.properties) {
            intent.putExtra(prop.key, prop.value);
        }
        intent.putExtra("USERNAME", username);
        startActivity(intent);
        finish();
    }

    protected void onFailedMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Authentication failed");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Runs on the UI thread after the worker has set locations.
     */
    protected void onValidateCredentials() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
        updateControls();
        // A null or empty list counts as failed authentication.
        if (locations == null || locations.size() == 0) {
            onFailedMessage();
            hideChooseLocation();
            return;
        } else if (locations.size() == 1) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Open location ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            selectedLocation = locations.get(0);
            chooseLocation.setVisibility(View.VISIBLE);
            chooseLocation.setText(selectedLocation.toString());
            onOpenLocation();
        } else {
            // With several locations the unfiltered list is shown and the search box gets focus.
            currentItems = createCurrentItems("");
            showChooseLocation();
            findLocation.requestFocus();
            adapter = new ArrayAdapter<AuthLocation>(this, android.R.layout.simple_spinner_dropdown_item, currentItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            locationList.setAdapter(adapter);
            // Preselect the location that was stored at the last login
            Handler h = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (locations != null) {
                        int lID = LoginData.getLocationID(LoginActivity.this);
                        for (int i = 0; i < locations.size(); i++) {
                            AuthLocation loc = locations.get(i);
                            if (loc.locationID == lID) {
                                locationList.setSelection(i);
                                selectedLocation = loc;
                                chooseLocation.setVisibility(View.VISIBLE);
                                chooseLocation.setText(selectedLocation.toString());
                                break;
                            }
                        }
                    }
                    return true;
                }
            });
            h.sendEmptyMessage(0);
        }

    }

    /**
     * Runs on the worker thread started by validateCredentials.
     */
    protected void threadValidateCredentials() {
        try {
            String username = editUserName.getText().toString();
            String password = editPassword.getText().toString();

            // When Keep is ticked, the credentials are stored with location ID 0 before the
            // service is called; otherwise empty values are stored.
            if (checkKeep.isChecked()) {
                LoginData.setLoginData(this, username, password, 0);
            } else {
                LoginData.setLoginData(this, "", "", 0);
            }

            // Fetches the user's locations from AuthenticationWebService; the result may be null.
            final ArrayList<AuthLocation> result = new AuthenticationWebService().getLocations(
                    username, password, "MAPS_EDITOR");

            // Zero-ID entries are collected first and removed in a second loop, since removing
            // inside the for-each would throw ConcurrentModificationException.
            ArrayList<AuthLocation> toDelete = new ArrayList<AuthLocation>();
            if (result != null)
            for (AuthLocation loc : result) {
                if (loc.locationID == 0) {
                    toDelete.add(loc);
                }
            }
            for (AuthLocation loc : toDelete) {
                result.remove(loc);
            }
            if (result != null) {
                Collections.sort(result, new AuthLocationComparator());
            }
            // The field is written on the worker thread; onValidateCredentials is then queued to
            // read it on the UI thread.
            locations = result;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onValidateCredentials();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Debounce target: any credential edit discards the fetched list, so updateControls hides the
     * picker and returns the button to its log-in role.
     */
    @Override
    public boolean handleMessage(Message msg) {
        locations = null;
        updateControls();
        return true;
    }

    /**
     * Shows the label while offline and removes it from layout when connected; without a label,
     * nothing happens.
     */
    @Override
    public void onConnectionChanged(boolean connected) {
        TextView textNoConnection = this.getTextNoInternetConnection();
        if (textNoConnection == null) {
            return;
        }
        if (connected) {
            textNoConnection.setVisibility(View.GONE);
        } else {
            textNoConnection.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns null here, which disables the connection label unless a subclass provides one.
     */
    protected TextView getTextNoInternetConnection() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter, so position indexes the filtered list, not locations.
        selectedLocation = adapter.getItem(position);
        hideChooseLocation();
        chooseLocation.setVisibility(View.VISIBLE);
        chooseLocation.setText(selectedLocation.toString());
    }

    private void hideChooseLocation() {
        // Acts only on a visible picker, so repeated calls do not close the keyboard again.
        if (layoutChooseLocation.getVisibility() == View.VISIBLE) {
            layoutChooseLocation.setVisibility(View.INVISIBLE);
            closeKeyboard();
        }
    }

    /**
     * Switches the sign-in button to its open-location role while the picker is shown.
     */
    private void showChooseLocation() {
        buttonSignin.setText("Open location");
        layoutChooseLocation.setVisibility(View.VISIBLE);
        findLocation.requestFocus();
    }

    /**
     * Returns null here; onOpenLocation puts extras on whatever a subclass returns.
     */
    protected Intent createIntent() {
        return null;
    }
}
