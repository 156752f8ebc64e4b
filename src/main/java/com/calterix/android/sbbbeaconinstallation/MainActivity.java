/*
 * Runs a form for linking two scanned tags to a chosen vehicle POI, plus free-text type and
 * comment fields, and sends the result through a background save thread. On creation it loads POIs
 * through GeoItemProvider, starts the connection check, the active-tag fetch and the beacon
 * management thread; their results come back through the three implemented callback interfaces and
 * are moved onto the UI thread. The active-tag fetch is retried every five seconds until a list
 * arrives, and that list decides whether a scanned tag ID counts as valid. While the beacon
 * chooser is open, a BLE scan fills beaconMap and a timer redraws the beacon list from it every
 * 2.5 seconds.
 */
package com.calterix.android.sbbbeaconinstallation;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.calterix.com.beaconmanagementlibrary.BeaconManagementThread;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemProvider;
import com.calterix.android.geoitems.IGeoItemProviderCallback;
import com.calterix.android.sbbbeaconinstallation.connection.ConnectionCheck;
import com.calterix.android.sbbbeaconinstallation.connection.IConnectionCheck;
import com.calterix.android.sbbbeaconinstallation.tableview.TableAdapter;
import com.calterix.android.sbbbeaconinstallation.tableview.TableItem;
import com.calterix.android.sbbbeaconinstallation.tableview.TableItemCreator;
import com.calterix.android.sbbbeaconinstallation.tableview.listitems.FahrzeugItem;
import com.joshdholtz.sentry.Sentry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The three interfaces are the callback channels for save results (saveOK), active-tag lists
 * (onActiveTagsLoaded) and connectivity pings (returnPing).
 */
public class MainActivity extends AppCompatActivity implements  IReturnUploadOK, IReturnActiveTags, IConnectionCheck {
    /**
     * Request code sent with the camera permission request in requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Set in onCreate and handed out by getInstance, so it refers to the most recently created
     * activity, or null before the first onCreate.
     */
    static MainActivity instance = null;
    private RefreshableListView listItems;
    private TableAdapter adapterListItems;
    private ArrayList<TableItem> currentItems;


    private ArrayAdapter<String> adapterPosition;

    private Button buttonNew;
    private Button buttonActiveTags;

    private Button buttonCancel;
    private Button buttonSave;
    private Button buttonTPL;
    private EditText findFZ;
    private TextView chooseFZ;

    private EditText fz;
    private EditText ih;
    private EditText comment;
    private static RelativeLayout beaconChooser;

    private BeaconView leftBeacon;
    private BeaconView rightBeacon;
    private Handler mHandler;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Side label passed to openBeaconChooser; it is stored here but no other method reads it.
     */
    String beaconSide = "";
    /**
     * True while the beacon chooser is open. The delayed scan start and the back-key handling both
     * check it.
     */
    private boolean mScanning = false;
    private Timer timer;
    private TimerTask timerTask;

    private String place;
    private String fzType;
    private String ihType;
    private String commentText;
    private GeoItem fzChoosen;

    private ListView fzList;
    private RelativeLayout layoutChooseFZ;
    private ArrayList<TableItem> currentItemsFZ;
    private TableAdapter fzAdapter;
    private GeoItemProvider geoItemProvider;
    /**
     * Vehicle POIs collected across loads. Entries are only appended (deduplicated by UID in
     * onGeoItems) and never removed.
     */
    private ArrayList<GeoItem> fahrzeuge = new ArrayList<>();
    /**
     * Current text of the search field, used as a suffix filter on vehicle names.
     */
    private String textFindFZ = "";
    /**
     * These labels name the two BeaconViews and are also matched, case-insensitively, against the
     * SIDE extra in onActivityResult to pick which view receives a scan.
     */
    String left = "Rückseite";
    String right = "Vorderseite";
    private int beaconValid = 5;
    /**
     * Keyed by device address. It is written by the BLE scan callback and read by the timer task
     * that rebuilds the beacon list.
     */
    private HashMap<String, Beacon> beaconMap = new HashMap<>();
    /**
     * Stays null until onActiveTagsLoaded runs; the retry chain started in onCreate keeps fetching
     * until it is non-null.
     */
    private List<String> activeTags;
    private String macLeft;
    private String macRight;
    private ConnectionCheck connectionCheck = null;
    /**
     * An empty list makes isValidUUID accept every advertisement.
     */
    private ArrayList<String> validUUIDs = new ArrayList<>();
    /**
     * Request code used for the QR scanner intent; onActivityResult only handles results carrying
     * this code.
     */
    private int requestCode = 0;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only beacons with this UUID are accepted by the scanner
        validUUIDs.add("f7826da6-4fa2-4e98-8024-bc5b71e0893e");


        Sentry.init(this, "https://<public_key>:<secret_key>@app.getsentry.com/<project_id>");
        // Runs before the layout is set so that geoItemProvider already exists when chooseFZ or
        // openBeaconChooser fall back to loadFromLocal.
        startLoading();

        setContentView(R.layout.activity_main);

        ResolutionTools.applyResolution(this);

        mHandler = new Handler();


        // Assigned before the views and worker threads are created, so getInstance returns this
        // activity while they start.
        instance = this;

        initLayout();
        initList();

        connectionCheck = new ConnectionCheck(this, this);
        connectionCheck.start();

        if (!checkPermission()) {
            requestPermission();
        }

        // First active-tag fetch; the result arrives asynchronously through onActiveTagsLoaded.
        new ActiveTagsThread(this).start();

        new BeaconManagementThread(this, 101593, "YOUR_API_KEY", "YOUR_API_SECRET").start();

        Handler handler = new Handler();
        // If no tag list has arrived five seconds later, a second fetch starts and
        // reloadActiveTags keeps scheduling further checks, at 10 s, 15 s and so on, until one
        // succeeds.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (activeTags == null) {
                    new ActiveTagsThread(MainActivity.this).start();
                    reloadActiveTags();
                }

            }
        }, 5000);



    }

    private boolean checkPermission() {
        // Returns true only when the camera permission is already granted; any other result leads
        // onCreate to request it.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);

    }

    private void reloadActiveTags() {

        Handler handler = new Handler();
        // Each round posts one check on the main looper. When activeTags is still null it starts
        // another fetch and schedules the next round, so the chain ends only once a list is
        // stored.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (activeTags == null) {
                    new ActiveTagsThread(MainActivity.this).start();
                    reloadActiveTags();
                }

            }
        }, 5000);
    }

    private void startLoading() {
        // Each of the four callbacks stops the provider, so one start yields at most one result
        // delivery. OnLoaded passes the POIs to onGeoItems on the UI thread.
        geoItemProvider = new GeoItemProvider(MainActivity.this, "YOUR_API_KEY", "POIS", new int[]{1, 12, 14, 15}, new IGeoItemProviderCallback() {
            @Override
            public void OnCancel(GeoItemProvider provider) {
                geoItemProvider.stop();
                Log.i("calterix_error", "OnCancel");
            }

            @Override
            public void OnError(GeoItemProvider provider) {
                geoItemProvider.stop();
                // Error callbacks may come from a worker thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Error loading Geoitems", Toast.LENGTH_LONG).show();

                    }
                });
                Log.i("calterix_error", "OnError");
            }

            @Override
            public void OnLoaded(GeoItemProvider provider, ArrayList<GeoItem> pois) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onGeoItems(pois);
                    }
                });

                geoItemProvider.stop();
                Log.i("calterix_loaded", "OnLoaded");
            }

            @Override
            public void onFinished(GeoItemProvider provider) {
                geoItemProvider.stop();
                Log.i("calterix_error", "onFinished");
            }
        });
        geoItemProvider.setCacheTimeout(10000L);
        geoItemProvider.start();

    }

    /**
     * Splits POIs by KIND. Beacons replace the BeaconData list, and vehicles not yet listed are
     * appended to fahrzeuge, so a vehicle read again from local data is listed once.
     */
    private void onGeoItems(ArrayList<GeoItem> pois) {

        // Builds the set of UIDs already in fahrzeuge before scanning the new batch, then sends
        // IWBEACON items to BeaconData and appends unseen IWFAHRZEUG items.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<GeoItem> items = new ArrayList<>();
                ArrayList<UUID> listed = new ArrayList<>();
                for (GeoItem fahrzeug : fahrzeuge)
                    listed.add(fahrzeug.getUid());
                for (GeoItem poi : pois) {
                    if (poi.getProperty("KIND").equalsIgnoreCase("IWBEACON"))
                        items.add(poi);
                    else if (poi.getProperty("KIND").equalsIgnoreCase("IWFAHRZEUG") && !listed.contains(poi.getUid()))
                        fahrzeuge.add(poi);
                }
                // Replaces the whole beacon list, so beacons missing from this batch are dropped.
                BeaconData.getInstance().setBeacons(items);
                // Rebuilds the vehicle list using the current search text, so newly loaded
                // vehicles appear under the active filter.
                initFZList();
            }
        });


    }

    private void initFZList() {
        currentItemsFZ = createCurrentItemsFZ(textFindFZ);


        fzAdapter = new TableAdapter(this, currentItemsFZ);
        fzList.setAdapter(fzAdapter);
        // Only rows that are FahrzeugItem views react to clicks. The row's GeoItem provides NAME,
        // used as place and button caption, and TYP, used as the vehicle type.
        fzList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof FahrzeugItem) {
                    fzChoosen = (GeoItem) ((FahrzeugItem) view).getTableItem().obj;
                    String fahrzeug = fzChoosen.getProperty("NAME");
                    String fztype = fzChoosen.getProperty("TYP");
                    buttonTPL.setText(fahrzeug);
                    // setText fires the fz watcher, which stores the URL-encoded type. The
                    // assignment below then replaces fzType with the raw TYP value until the field
                    // is edited again.
                    fz.setText(fztype);
                    place = fahrzeug;
                    fzType = fztype;
                    // A place is now set, so the save button can become enabled if both tags are
                    // valid.
                    updateSaveState();
                    hideFZ();


                }

            }
        });
    }

    private void updateSaveState() {
        // The button is enabled only when both BeaconViews hold a tag ID that isValidTagID accepts
        // and place is non-empty. Because isValidTagID shows toasts, this check can show a message
        // each time it runs.
        if (leftBeacon == null || leftBeacon.getTagID() == null || !isValidTagID(leftBeacon.getTagID()) || !isValidTagID(rightBeacon.getTagID()) || rightBeacon == null || rightBeacon.getTagID() == null || place == null || place.length() <= 0) {
            buttonSave.setEnabled(false);

        } else
            buttonSave.setEnabled(true);

    }

    private boolean isValidTagID(String tagID) {
        // Without a loaded tag list, every ID is rejected and the user is told that no active tags
        // were found.
        if (activeTags == null || activeTags.size() == 0) {
            Toast.makeText(this, "Keine aktiven Tags gefunden.", Toast.LENGTH_LONG).show();
            return false;
        }

        if (tagID == null) {
            return false;
        }
        // Matching is by substring: a scanned ID "XY-1234-Z" is accepted when the list contains
        // "1234".
        for(String activeTag : activeTags){
            if(tagID.contains(activeTag))
                return true;
        }
        Toast.makeText(this, "Der Tag mit der ID " + tagID + " scheint leer zu sein. Bitte nehmen Sie einen anderen.", Toast.LENGTH_LONG).show();
        return false;
    }

    private void initList() {
        // Starts with an empty beacon list; the beacon chooser timer replaces the items later.
        currentItems = new ArrayList<TableItem>();
        adapterListItems = new TableAdapter(this, currentItems);
        listItems.setAdapter(adapterListItems);
    }

    private ArrayList<TableItem> createCurrentItemsFZ(String filterText) {
        ArrayList<TableItem> list = new ArrayList<TableItem>();

        for (GeoItem item : fahrzeuge) {
            // Suffix match on NAME: filter "42" keeps a vehicle named "Lok 1042" but not "Lok
            // 4201".
            if (item.getProperty("NAME").endsWith(filterText))
                list.add(TableItemCreator.createFZItem(item));
        }

        return list;
    }


    private void initLayout() {

        listItems = (RefreshableListView) findViewById(R.id.listView);
        buttonNew = (Button) findViewById(R.id.neu);
        buttonActiveTags = (Button) findViewById(R.id.activeTagsButton);
        buttonCancel = (Button) findViewById(R.id.abbruch);
        buttonSave = (Button) findViewById(R.id.speichern);
        buttonTPL = (Button) findViewById(R.id.tpl);
        layoutChooseFZ = (RelativeLayout) findViewById(R.id.LayoutChooseFZ);
        fzList = (ListView) findViewById(R.id.listChooseFz);
        findFZ = (EditText) findViewById(R.id.findFZ);

        beaconChooser = (RelativeLayout) findViewById(R.id.beaconChooser);

        // Each side's view gets its label string, the same value that scanQR results are matched
        // against.
        leftBeacon = new BeaconView((LinearLayout) findViewById(R.id.left), left);
        rightBeacon = new BeaconView((LinearLayout) findViewById(R.id.right), right);

        buttonSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();

            }
        });

        // The new and cancel buttons both reset the form through clear.
        buttonNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clear();

            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clear();

            }
        });

        buttonTPL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseFZ();
            }
        });

        buttonActiveTags.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onListActiveTags();
            }
        });

        // Each edit stores the search text and rebuilds the vehicle list adapter.
        findFZ.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                textFindFZ = editable.toString();
                refreshList();

            }
        });
        // fzType
        fz = (EditText) findViewById(R.id.editText2);

        // ihType
        ih = (EditText) findViewById(R.id.editText3);

        // comment
        comment = (EditText) findViewById(R.id.editText4);

        // Each text change stores the URL-encoded field value, for example "Typ A" becomes
        // "Typ+A"; the same applies to the ih and comment watchers below.
        fz.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (fzTypeIsOK(editable.toString())) {
                    try {
                        fzType = URLEncoder.encode(editable.toString(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        ih.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (ihTypeIsOK(editable.toString())) {
                    try {
                        ihType = URLEncoder.encode(editable.toString(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        comment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (commentIsOK(editable.toString())) {
                    try {
                        commentText = URLEncoder.encode(editable.toString(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    private boolean commentIsOK(String string) {
        // Accepts every string, so every edit of the comment is stored; ihTypeIsOK and fzTypeIsOK
        // below do the same.
        return true;
    }

    private boolean ihTypeIsOK(String string) {
        return true;
    }

    private boolean fzTypeIsOK(String string) {
        return true;
    }

    private void onListActiveTags() {
        // Hands the tag list to ListActiveTagsActivity as an Object array under "LIST"; with no
        // tags loaded only a toast appears.
        if (activeTags != null && activeTags.size() > 0) {
            Intent intent = new Intent(this, ListActiveTagsActivity.class);
            intent.putExtra("LIST", activeTags.toArray());
            startActivity(intent);
        } else {
            Toast.makeText(this, "Keine aktiven Tags geladen.", Toast.LENGTH_LONG).show();
        }


    }

    private boolean placeIsOK(String place) {
        return true;
    }


    public void scanQR(String side) {
        // Starts the external QR scanner. The side label rides along as SIDE, and onActivityResult
        // reads SIDE back from the result to choose the BeaconView.
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        intent.putExtra("SAVE_HISTORY", false);
        intent.putExtra("SIDE", side);
        startActivityForResult(intent, requestCode);
    }

    private void refreshList() {
        // Creates a new adapter from the filtered list; the click listener set in initFZList stays
        // on fzList, so it still applies.
        currentItemsFZ = createCurrentItemsFZ(textFindFZ);
        fzAdapter = new TableAdapter(this, currentItemsFZ);
        fzList.setAdapter(fzAdapter);

    }

    private void chooseFZ() {
        // When no beacons have been loaded yet, local POI data is read first so the vehicle list
        // has content.
        if (BeaconData.getInstance().getBeacons().size() == 0) {
            loadFromLocal();
        }

        // Shows the vehicle chooser and forces the keyboard up for the search field.
        layoutChooseFZ.setVisibility(View.VISIBLE);
        openKeyboard();

    }

    private void hideFZ() {
        layoutChooseFZ.setVisibility(View.GONE);
        closeKeyboard();
    }

    protected void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findFZ.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(fz.getWindowToken(), 0);
        imm.hideSoftInputFromInputMethod(ih.getWindowToken(), 0);
        imm.hideSoftInputFromInputMethod(comment.getWindowToken(), 0);
    }

    protected void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED toggle puts the soft keyboard up for the search field, which then gets
        // focus.
        imm.toggleSoftInputFromWindow(findFZ.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        findFZ.requestFocus();
    }

    private void save() {
        // Passes the current tag IDs and stored field values to the save thread; the outcome comes
        // back through saveOK.
        new BeaconInstallationThread(this, leftBeacon.getTagID(), rightBeacon.getTagID(), place, fzType, ihType, commentText).start();
    }

    private void clear() {
        // Clearing findFZ fires its watcher, which resets the filter and rebuilds the vehicle
        // list.
        findFZ.setText("");
        fzChoosen = null;
        buttonTPL.setText("Auswahl");
        fz.setText("");
        ih.setText("");
        comment.setText("");
        place = "";
        fzType = "";
        ihType = "";
        commentText = "";
        // Null tag IDs make updateSaveState disable the save button.
        leftBeacon.setTagID(null, false);
        rightBeacon.setTagID(null, false);
        updateSaveState();
    }


    public void openBeaconChooser(String side) {
        if (BeaconData.getInstance().getBeacons().size() == 0) {
            loadFromLocal();
        }


        // mScanning is set before the scan starts so the delayed start in scanLeDevice goes ahead.
        this.beaconSide = side;
        mScanning = true;
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fly_in);
        beaconChooser.startAnimation(anim);
        beaconChooser.setVisibility(View.VISIBLE);

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "R.string.error_bluetooth_not_supported", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        timer = new Timer();
        // The task runs on the timer's thread, so the list rebuild is posted to the UI thread.
        timerTask = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A fresh list is built from the map on each tick, so every device appears
                        // once, with its strongest reading, in the map's iteration order.
                        currentItems = new ArrayList<TableItem>();
                        for (Beacon beacon : beaconMap.values())
                            currentItems.add(TableItemCreator.createBeaconItem(beacon));
                        adapterListItems.setItems(currentItems);
                        adapterListItems.notifyDataSetChanged();
                    }
                });

            }
        };
        // Fires immediately, then every 2500 ms until stopTimer cancels it.
        timer.scheduleAtFixedRate(timerTask, 0, 2500);

        scanLeDevice(mScanning);
    }

    private void loadFromLocal() {
        // Reads local data on the calling thread; the toast and onGeoItems then run on the UI
        // thread.
        final ArrayList<GeoItem> pois = geoItemProvider.loadFromLocalData();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, "loaded GeoItems", Toast.LENGTH_LONG).show();
                onGeoItems(pois);
            }
        });

    }


    private void scanLeDevice(final boolean enable) {
        // The scan starts 500 ms later, and only if mScanning is still true then, so closing the
        // chooser first leaves the scan off.
        if (enable) {
            // Starts scanning after a short delay, if still requested.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mScanning)
                        mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
            }, 500);

        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    // Advertisements whose UUID fails isValidUUID are ignored.
                    String uuid = MacTools.getUUID(scanRecord);
                    if (!isValidUUID(uuid)) {
                        return;
                    }
                    // Keeps the strongest reading per device address
                    if (beaconMap.containsKey(device.getAddress())) {
                        // Replaces the stored entry only on a higher RSSI: stored -80 and new -70
                        // replaces it, new -85 is ignored.
                        if (beaconMap.get(device.getAddress()).getRssi() < rssi) {
                            beaconMap.remove(device.getAddress());
                            beaconMap.put(device.getAddress(), new Beacon(device, rssi, scanRecord));
                        }
                    } else {
                        beaconMap.put(device.getAddress(), new Beacon(device, rssi, scanRecord));
                    }
                }


            };

    private boolean isValidUUID(String uuid) {
        try {
            // An empty list accepts any UUID; otherwise a case-insensitive exact match is
            // required. A null uuid throws inside equalsIgnoreCase and is reported as invalid by
            // the catch.
            if (validUUIDs.size() == 0)
                return true;
            for (String validuuid : validUUIDs) {
                if (uuid.equalsIgnoreCase(validuuid)) {
                    return true;
                }
            }
            return false;
        } catch (Exception exc) {
            return false;
        }
    }

    private void closeBeaconChooser() {
        // Clearing the flag first makes a still-pending delayed scan start do nothing.
        mScanning = false;
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        // beaconMap is not cleared here, so beacons seen in earlier sessions show up again the
        // next time the chooser opens.
        stopTimer();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fly_out);
        beaconChooser.startAnimation(anim);
        beaconChooser.setVisibility(View.INVISIBLE);
    }

    private void clearItems() {
        beaconMap.clear();

    }

    private void stopTimer() {
        // Null checks let this run even when no timer was started, and nulling the fields makes a
        // second call do nothing.
        if (timerTask != null)
            timerTask.cancel();
        timerTask = null;
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Back closes the beacon chooser first, then the vehicle chooser, and otherwise asks
            // whether to exit; the key is always consumed.
            case KeyEvent.KEYCODE_BACK:
                if (mScanning)
                    closeBeaconChooser();
                else if (layoutChooseFZ.getVisibility() == View.VISIBLE) {
                    hideFZ();
                } else {
                    onShowExit();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onShowExit() {

        // prepare the alert box
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

        // exit the app when confirmed
        alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Ends the whole process, not only this activity.
                System.exit(0);
            }
        });

        //set a negative/no button and create a listener
        alertbox.setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                //nothing to do
            }
        });
        //set the title to display
        alertbox.setTitle("App verlassen?");
        //set the message to display
        alertbox.setMessage("Möchten Sie die App wirklich verlassen?");
        //display the dialog
        alertbox.create().show();
    }

    @Override
    public void saveOK(final boolean ok) {
        // The save result may arrive off the UI thread, so toasts and clear are posted. Only a
        // successful save resets the form.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    Toast.makeText(MainActivity.this, "Speichern der Daten erfolgreich", Toast.LENGTH_LONG).show();
                    clear();
                } else {
                    Toast.makeText(MainActivity.this, "Speichern fehlgeschlagen", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == this.requestCode) {
            // The SCAN_RESULT text becomes the tag ID of the side named in SIDE; a SIDE matching
            // neither label changes nothing.
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String sidePos = intent.getStringExtra("SIDE");
                if (sidePos.equalsIgnoreCase(left)) {
                    // The validity flag comes from isValidTagID, which may show a toast.
                    // updateSaveState below validates again and can show a second one.
                    leftBeacon.setTagID(contents, isValidTagID(contents));

                } else if (sidePos.equalsIgnoreCase(right)) {
                    rightBeacon.setTagID(contents, isValidTagID(contents));
                }
                updateSaveState();
            }
        }
    }

    @Override
    public void onActiveTagsLoaded(List<String> activeTags) {
        // Storing a non-null list ends the retry chain started in onCreate.
        this.activeTags = activeTags;
    }

    @Override
    public void returnPing(final String pingTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The label shows the ping text with the current time, for example "<ping> :
                // 14:03:22". The background turns red when the text contains "Keine" and green
                // otherwise.
                TextView textView = (TextView) findViewById(R.id.labelInternet);
                LinearLayout background = (LinearLayout) findViewById(R.id.background);
                textView.setText(pingTime + " : " + new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime()));
                if (pingTime.contains("Keine")) {
                    background.setBackgroundColor(Color.RED);
                } else {
                    background.setBackgroundColor(Color.GREEN);
                }
            }
        });

    }


}
