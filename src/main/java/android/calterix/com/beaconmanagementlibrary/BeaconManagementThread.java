/*
 * Runs a background loop that reports scanned beacons and finished configuration jobs to a web
 * service, and pushes pending jobs onto matching beacons through the Kontakt SDK. Each cycle
 * sleeps uploadTime, acknowledges jobsDone, refetches updateJobs for the location and uploads a
 * snapshot of beaconList. Scan listeners fill beaconList. When a job exists for a sighted beacon
 * and no update is running, they start a chain: create a cloud config, fetch it encrypted,
 * connect, authenticate, write it, sync the response and close. updatingBeacon guards the chain,
 * and failure callbacks reset it.
 */
package android.calterix.com.beaconmanagementlibrary;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calterix.android.tagging.ITUID;
import com.kontakt.sdk.android.ble.connection.IKontaktDeviceConnection;
import com.kontakt.sdk.android.ble.connection.KontaktDeviceConnection;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.connection.WriteListener;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerContract;
import com.kontakt.sdk.android.ble.manager.listeners.EddystoneListener;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.ble.manager.listeners.simple.SimpleEddystoneListener;
import com.kontakt.sdk.android.ble.manager.listeners.simple.SimpleIBeaconListener;
import com.kontakt.sdk.android.cloud.IKontaktCloud;
import com.kontakt.sdk.android.cloud.KontaktCloud;
import com.kontakt.sdk.android.cloud.response.CloudCallback;
import com.kontakt.sdk.android.cloud.response.CloudError;
import com.kontakt.sdk.android.cloud.response.CloudHeaders;
import com.kontakt.sdk.android.cloud.response.paginated.Configs;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.model.Config;
import com.kontakt.sdk.android.common.model.DeviceType;
import com.kontakt.sdk.android.common.profile.DeviceProfile;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;
import com.kontakt.sdk.android.common.profile.RemoteBluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.UUID;

public class BeaconManagementThread extends Thread {

    /**
     * Must be an Activity, because startScanning casts it to post work with runOnUiThread.
     */
    private Context context;
    /**
     * Keyed by "major:minor" for iBeacons and by unique id for Eddystone. Scan callbacks add
     * entries, and the run loop uploads them and removes those it uploaded.
     */
    ConcurrentHashMap<String, RemoteBluetoothDevice> beaconList = new ConcurrentHashMap<String, RemoteBluetoothDevice>();
    /**
     * Cleared after the first cycle, so scanning starts only after the first sleep and upload have
     * run.
     */
    private boolean init = true;

    /**
     * Gate shared by scan callbacks and the cloud and connection callbacks. It is set when a chain
     * starts and cleared at each of the chain's end points.
     */
    private Boolean updatingBeacon = false;

    private int locID;
    private String userID;
    /**
     * Milliseconds slept at the start of each cycle, so the first upload happens 5000 ms after
     * start.
     */
    private long uploadTime = 5000;
    /**
     * Stays empty when the three-argument constructor is used, and startScanning then returns
     * without scanning.
     */
    private String kontaktIOApiKey = "";
    private String publicApiKey = "";
    private ProximityManagerContract proximityManager;
    /**
     * Replaced each cycle by the fetched jobs, keyed like beaconList ("major:minor" or unique id).
     * It may be null before the first fetch.
     */
    private HashMap<String, ArrayList<UpdateJob>> updateJobs;
    private IKontaktCloud kontaktCloud;
    /**
     * Written by fetchEncryptedConfig and read by applySecureConfig. There is a single slot,
     * matching the one-update-at-a-time gate.
     */
    private String encryptedConfig;
    /**
     * Replaced on each update attempt; openConnection, applySecureConfig and closeConnection act
     * on the latest instance.
     */
    private IKontaktDeviceConnection kontaktDeviceConnection;
    /**
     * Write callbacks add to it while the run loop copies it and removes from it, and a
     * copy-on-write list lets both happen without locking.
     */
    private CopyOnWriteArrayList<UpdateJob> jobsDone = new CopyOnWriteArrayList<>();
    /**
     * Static and overwritten by each update attempt; BEACON_UNIQUE_ID selects the device in every
     * cloud call of the chain.
     */
    public static String BEACON_MAC_ADDRESS;
    public static String BEACON_UNIQUE_ID;

    public BeaconManagementThread(Context context, int locID, String pubAPIKey, String kontaktioAPIKey) {
        this.context = context;
        this.locID = locID;
        // Sent along with every upload and job acknowledgement.
        this.userID = ITUID.getUID(this.context);
        this.publicApiKey = pubAPIKey;
        if(kontaktioAPIKey != null)
            this.kontaktIOApiKey = kontaktioAPIKey;
    }

    public BeaconManagementThread(Context context, int locID, String pubAPIKey) {
        this(context, locID, pubAPIKey, null);
    }

    @Override
    public void run() {
        // An interrupt ends the loop, also one that arrives during sleep.
        while (!isInterrupted()) {
            try {
                // An interrupt makes sleep throw, and returning ends the thread.
                sleep(uploadTime);
            } catch (Exception e) {
                return;
            }
            // A fresh service client is created each cycle with the public API key.
            BeaconManagementUpdateWebservice bmuws = new BeaconManagementUpdateWebservice(this.publicApiKey);
            //first set the update which are done previously
            if(jobsDone != null && jobsDone.size() > 0) {
                // The sent jobs are removed only when the server accepts them. Otherwise the same
                // jobs are sent again next cycle. Jobs finished meanwhile stay for the next cycle.
                ArrayList<UpdateJob> sentJobs = new ArrayList<>(jobsDone);
                if(bmuws.setUpdateJobSuccess(sentJobs, locID, userID))
                    jobsDone.removeAll(sentJobs);
            }

            //fetch the update jobs
            updateJobs = bmuws.getUpdateJobs(locID);
            // Uploads a copy taken at this point. The uploaded entries are removed only if the
            // upload reports success, so beacons otherwise carry over into the next cycle. A beacon
            // seen again during the upload keeps its newer entry.
            HashMap<String, RemoteBluetoothDevice> uploaded = new HashMap<String, RemoteBluetoothDevice>(beaconList);
            if (bmuws.update(uploaded, locID, userID)) {
                //sucessfully updated
                for (Map.Entry<String, RemoteBluetoothDevice> entry : uploaded.entrySet())
                    beaconList.remove(entry.getKey(), entry.getValue());
            }


            //start kontakt.io scanning on the first run
            if (init) {
                // Runs once, after the first cycle's upload. Scanning itself starts later,
                // asynchronously on the UI thread.
                startScanning();
                init = false;
            }
        }
    }

    private void startScanning() {
        // A null or empty key skips SDK setup entirely, so no scanning happens and no update chain
        // can start.
        if(kontaktIOApiKey == null || kontaktIOApiKey.length() <= 0)
            return;

        // Initialization is done before the cloud client and the proximity manager below are
        // created.
        KontaktSDK.initialize(kontaktIOApiKey);

        kontaktCloud = KontaktCloud.newInstance();

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Built on the UI thread. If anything here throws, the error is only logged,
                    // and proximityManager may stay null.
                    proximityManager = new ProximityManager(context);
                    proximityManager.setIBeaconListener(createIBeaconListener());
                    proximityManager.setEddystoneListener(createEddystoneListener());

                    proximityManager.connect(new OnServiceReadyListener() {
                        @Override
                        public void onServiceReady() {
                            // Scanning begins only after the proximity service reports it is
                            // ready.
                            proximityManager.startScanning();
                        }
                    });

                } catch (Exception e) {
                    Log.e("Configuration", "no initialization");
                }

            }
        });
    }

    @Override
    public void interrupt() {
        // proximityManager is null when scanning never started, for example before the first cycle
        // or without a key.
        if (proximityManager != null) {
            proximityManager.stopScanning();
            proximityManager.disconnect();
        }
        // Sets the interrupt flag that ends the run loop, or wakes it from sleep.
        super.interrupt();
    }

    private IBeaconListener createIBeaconListener() {
        return new SimpleIBeaconListener() {
            @Override
            public void onIBeaconDiscovered(IBeaconDevice ibeacon, IBeaconRegion region) {
                Log.i("Configuration", "IBeacon discovered: " + ibeacon.getUniqueId() + " " + ibeacon.getAddress() + " " + ibeacon.toString() );
                // For example, major 100 and minor 7 give "100:7", the key used both in beaconList
                // and in updateJobs.
                String majorMinor = ibeacon.getMajor() + ":" + ibeacon.getMinor();
                // Records which major:minor key belongs to this unique id.
                RelationTable.getInstance().getiBeaconList().put(ibeacon.getUniqueId(), majorMinor);
                // A later sighting of the same beacon replaces the earlier entry, so each upload
                // holds the latest object per key.
                beaconList.put(majorMinor, ibeacon);

                //there is an update job for this beacon
                if(updateJobForBeaconAvailable(majorMinor)) {
                    //if not updating a beacon
                    if(!updatingBeacon) {
                        // Passes the job list from the most recent fetch for this key.
                        tryUpdatingIBeaconDevice(ibeacon, updateJobs.get(majorMinor));
                    }
                }
            }
        };
    }

    private EddystoneListener createEddystoneListener() {
        return new SimpleEddystoneListener() {
            @Override
            public void onEddystoneDiscovered(IEddystoneDevice eddystone, IEddystoneNamespace namespace) {
                Log.i("Configuration", "Eddystone discovered: " + eddystone.getUniqueId() + " " + eddystone.getAddress() + " " +  eddystone.toString() );
                // Eddystone sightings are keyed by unique id, unlike iBeacons.
                beaconList.put(eddystone.getUniqueId(), eddystone);
                if(updateJobForBeaconAvailable(eddystone.getUniqueId())) {
                    //if not updating a beacon
                    if(!updatingBeacon) {
                        tryUpdatingEddystoneDevice(eddystone, updateJobs.get(eddystone.getUniqueId()));
                    }
                }
            }
        };
    }

    private void tryUpdatingEddystoneDevice(IEddystoneDevice eddystone, ArrayList<UpdateJob> updateJobs) {
        // Set first, so sightings arriving during the asynchronous chain do not start a second
        // one.
        updatingBeacon = true;
        // Set before prepareNewConfiguration, whose cloud calls read BEACON_UNIQUE_ID.
        BEACON_MAC_ADDRESS = eddystone.getAddress();
        BEACON_UNIQUE_ID = eddystone.getUniqueId();

        //create the KontaktDeviceConnection Listener
        kontaktDeviceConnection = new KontaktDeviceConnection(context, eddystone, createConnectionListener(eddystone, updateJobs));

        //create config on cloud
        prepareNewConfiguration(eddystone, updateJobs);
    }

    private void tryUpdatingIBeaconDevice(IBeaconDevice ibeacon, ArrayList<UpdateJob> updateJobs) {
        // Same ordering as the Eddystone path: the gate and the statics are set before any
        // asynchronous step.
        updatingBeacon = true;
        BEACON_MAC_ADDRESS = ibeacon.getAddress();
        BEACON_UNIQUE_ID = ibeacon.getUniqueId();

        //create the KontaktDeviceConnection Listener
        kontaktDeviceConnection = new KontaktDeviceConnection(context, ibeacon, createConnectionListener(ibeacon, updateJobs));

        //create config on cloud
        prepareNewConfiguration(ibeacon, updateJobs);
    }

    /**
     * First step of the chain; the encrypted config is fetched only after the cloud has accepted
     * this one.
     */
    private void prepareNewConfiguration(final IEddystoneDevice eddystoneDevice, final ArrayList<UpdateJob> updateJobs) {
        Config config = createConfigForJobs(updateJobs);

        // A null config means a job value failed to parse. The gate was already cleared there and
        // is cleared again here.
        if (config != null) {
            kontaktCloud.configs()
                    .create(config)
                    .forDevices(BEACON_UNIQUE_ID)
                    .withType(DeviceType.BEACON)
                    .execute(new CloudCallback<Config[]>() {
                        @Override
                        public void onSuccess(Config[] configs, CloudHeaders cloudHeaders) {
                            Log.i("Configuration", "Configuration created.");
                            fetchEncryptedConfig(eddystoneDevice, updateJobs);
                        }

                        @Override
                        public void onError(CloudError error) {
                            Log.e("Configuration", "Error: " + error.getMessage());
                            updatingBeacon = false;
                        }
                    });
        } else
            updatingBeacon = false;
    }

    /**
     * iBeacon twin of the Eddystone overload; it differs only in which fetchEncryptedConfig
     * overload it calls next.
     */
    private void prepareNewConfiguration(final IBeaconDevice ibeacon, final ArrayList<UpdateJob> updateJobs) {
        Config config = createConfigForJobs(updateJobs);

        if (config != null) {
            kontaktCloud.configs()
                    .create(config)
                    .forDevices(BEACON_UNIQUE_ID)
                    .withType(DeviceType.BEACON)
                    .execute(new CloudCallback<Config[]>() {
                        @Override
                        public void onSuccess(Config[] configs, CloudHeaders cloudHeaders) {
                            Log.i("Configuration", "Configuration created.");
                            fetchEncryptedConfig(ibeacon, updateJobs);
                        }

                        @Override
                        public void onError(CloudError error) {
                            Log.e("Configuration", "Error: " + error.getMessage());
                            updatingBeacon = false;
                        }
                    });
        } else
            updatingBeacon = false;
    }

    /**
     * Maps job keys to builder settings, matching keys case-sensitively; unknown keys are ignored.
     * A value that fails to parse gives null, so nothing is configured.
     */
    private Config createConfigForJobs(ArrayList<UpdateJob> updateJobs) {
        // Jobs are applied in list order onto a single builder.
        Config.Builder configbuilder = new Config.Builder();
        for (UpdateJob updateJob : updateJobs) {
            try {
                switch (updateJob.getKey()) {
                    case "INTERVAL":
                        // A non-numeric value such as "fast" throws NumberFormatException, which
                        // the catch below turns into null.
                        configbuilder = configbuilder.interval(Integer.parseInt(updateJob.getValue()));
                        break;
                    case "URL":
                        configbuilder = configbuilder.url(updateJob.getValue());
                        break;
                    case "INSTANCEID":
                        configbuilder = configbuilder.instanceId(updateJob.getValue());
                        break;
                    case "NAME":
                        configbuilder = configbuilder.name(updateJob.getValue());
                        break;
                    case "NAMESPACE":
                        configbuilder = configbuilder.namespace(updateJob.getValue());
                        break;
                    case "PASSWORD":
                        configbuilder = configbuilder.password(updateJob.getValue());
                        break;
                    case "PROFILES":
                        ArrayList<DeviceProfile> profiles = new ArrayList<>();
                        //test it with , or alone
                        String profilesString = updateJob.getValue();
                        // "IBEACON,EDDYSTONE" adds both profiles. Parts are not trimmed, so
                        // "IBEACON, EDDYSTONE" adds only IBEACON. An unrecognised value adds
                        // nothing.
                        if (profilesString.contains(",")) {
                            for (String s : profilesString.split(",")) {
                                if (s.equalsIgnoreCase("IBEACON"))
                                    profiles.add(DeviceProfile.IBEACON);
                                else if (s.equalsIgnoreCase("EDDYSTONE"))
                                    profiles.add(DeviceProfile.EDDYSTONE);
                            }
                        } else {
                            if (profilesString.equalsIgnoreCase("IBEACON"))
                                profiles.add(DeviceProfile.IBEACON);
                            else if (profilesString.equalsIgnoreCase("EDDYSTONE"))
                                profiles.add(DeviceProfile.EDDYSTONE);
                        }
                        // When no profile matched, the builder's profiles stay unset and the value
                        // does not throw.
                        if (profiles.size() > 0)
                            configbuilder = configbuilder.profiles(profiles);
                        break;
                    case "PROXIMITY":
                        // The value must be a textual UUID, otherwise it throws and nothing is
                        // configured.
                        configbuilder = configbuilder.proximity(UUID.fromString(updateJob.getValue()));
                        break;
                    case "SHUFFLED":
                        // parseBoolean does not throw: "TRUE" gives true, and anything else,
                        // including "yes", gives false.
                        configbuilder = configbuilder.shuffled(Boolean.parseBoolean(updateJob.getValue()));
                        break;
                    case "TXPOWER":
                        configbuilder = configbuilder.txPower(Integer.parseInt(updateJob.getValue()));
                        break;
                    case "UNIQUEID":
                        configbuilder = configbuilder.uniqueId(updateJob.getValue());
                        break;
                    case "MAJOR":
                        configbuilder = configbuilder.major(Integer.parseInt(updateJob.getValue()));
                        break;
                    case "MINOR":
                        configbuilder = configbuilder.minor(Integer.parseInt(updateJob.getValue()));
                        break;
                }
            } catch (Exception e) {
                // Logs the failing key and the message, which may be null and is printed as "null"
                // via String.valueOf.
                Log.e("Configuration", updateJob.getKey());
                Log.e("Configuration", String.valueOf(e.getMessage()));
                updatingBeacon = false;
                return null;
            }
        }
        // If no key matched, the builder is built with nothing set.
        return configbuilder.build();
    }

    private void fetchEncryptedConfig(IEddystoneDevice eddystoneDevice, ArrayList<UpdateJob> updateJobs) {
        kontaktCloud.configs()
                .secure()
                .withIds(BEACON_UNIQUE_ID)
                .execute(new CloudCallback<Configs>() {

                    @Override
                    public void onSuccess(Configs configs, CloudHeaders cloudHeaders) {
                        // Takes the first returned config; the query asks for a single id.
                        encryptedConfig = configs.getContent().get(0).getSecureRequest();
                        Log.i("Configuration", "Encrypted Configuration fetched: " + encryptedConfig);
                        // The encrypted config is stored before connecting, because authentication
                        // success on this connection applies it.
                        openConnection();
                    }

                    @Override
                    public void onError(CloudError error) {
                        updatingBeacon = false;
                        Log.e("Configuration", "Error: " + error.getMessage());
                    }
                });
    }

    private void fetchEncryptedConfig(IBeaconDevice ibeacon, ArrayList<UpdateJob> updateJobs) {
        kontaktCloud.configs()
                .secure()
                .withIds(BEACON_UNIQUE_ID)
                .execute(new CloudCallback<Configs>() {

                    @Override
                    public void onSuccess(Configs configs, CloudHeaders cloudHeaders) {
                        // Same as the Eddystone path: the config is stored, then the connection is
                        // opened.
                        encryptedConfig = configs.getContent().get(0).getSecureRequest();
                        Log.i("Configuration", "Encrypted Configuration fetched: " + encryptedConfig);
                        openConnection();
                    }

                    @Override
                    public void onError(CloudError error) {
                        updatingBeacon = false;
                        Log.e("Configuration", "Error: " + error.getMessage());
                    }
                });
    }

    /**
     * beaconKey is "major:minor" for iBeacons and the unique id for Eddystone.
     */
    private boolean updateJobForBeaconAvailable(String beaconKey) {
        // Null means no fetch has returned jobs yet, so no beacon has a job.
        if(updateJobs == null)
            return false;

        if(updateJobs.containsKey(beaconKey))
            return true;

        return false;
    }

    private void applySecureConfig(IBeaconDevice ibeacon, ArrayList<UpdateJob> updateJobs) {
        // Uses the connection and encrypted config from the current chain's fields.
        kontaktDeviceConnection.applySecureConfig(encryptedConfig, createWriteListener(ibeacon, updateJobs));
    }

    private void applySecureConfig(IEddystoneDevice eddystone, ArrayList<UpdateJob> updateJobs) {
        kontaktDeviceConnection.applySecureConfig(encryptedConfig, createWriteListener(eddystone, updateJobs));
    }

    @NonNull
    private IKontaktDeviceConnection.ConnectionListener createConnectionListener(final IEddystoneDevice eddystone, final ArrayList<UpdateJob> updateJobs) {
        return new IKontaktDeviceConnection.ConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onAuthenticationSuccess(RemoteBluetoothDevice.Characteristics characteristics) {
                //apply the secure config on the connection
                applySecureConfig(eddystone, updateJobs);
            }

            @Override
            public void onAuthenticationFailure(int failureCode) {
                // The connection is closed as well as the gate cleared. onDisconnected, if it is
                // called, clears the gate again.
                closeConnection();
                updatingBeacon = false;
            }

            @Override
            public void onCharacteristicsUpdated(RemoteBluetoothDevice.Characteristics characteristics) {

            }

            @Override
            public void onErrorOccured(int errorCode) {
                // Clears the gate but leaves the connection open.
                updatingBeacon = false;
            }

            @Override
            public void onDisconnected() {
                updatingBeacon = false;
            }
        };
    }

    @NonNull
    private IKontaktDeviceConnection.ConnectionListener createConnectionListener(final IBeaconDevice ibeacon, final ArrayList<UpdateJob> updateJobs) {
        return new IKontaktDeviceConnection.ConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onAuthenticationSuccess(RemoteBluetoothDevice.Characteristics characteristics) {
                //apply the secure config on the connection
                applySecureConfig(ibeacon, updateJobs);
            }

            @Override
            public void onAuthenticationFailure(int failureCode) {
                // Same handling as the Eddystone listener: close, then clear the gate.
                closeConnection();
                updatingBeacon = false;
            }

            @Override
            public void onCharacteristicsUpdated(RemoteBluetoothDevice.Characteristics characteristics) {

            }

            @Override
            public void onErrorOccured(int errorCode) {
                updatingBeacon = false;
            }

            @Override
            public void onDisconnected() {
                updatingBeacon = false;
            }
        };
    }

    @NonNull
    private WriteListener createWriteListener(final IEddystoneDevice eddystone, final ArrayList<UpdateJob> updateJobs) {
        return new WriteListener() {
            @Override
            public void onWriteSuccess(WriteResponse response) {
                // The sync runs asynchronously and closes the connection when the cloud replies.
                // The jobs are recorded as done whatever the sync's outcome.
                syncWithCloud(response);
                Log.i("Configuration", "Configuration has been applied successfully!");
                //add all update jobs for this beacon, next time the updatejobs have to be fetched, the results will be set
                jobsDone.addAll(updateJobs);
            }

            @Override
            public void onWriteFailure(Cause cause) {
                Log.e("Configuration", "Error: " + cause.toString());
                // A failed write closes the connection and frees the gate; the jobs are not
                // recorded, so they can be tried again on a later sighting.
                closeConnection();
                updatingBeacon = false;
            }
        };
    }

    @NonNull
    private WriteListener createWriteListener(final IBeaconDevice ibeacon, final ArrayList<UpdateJob> updateJobs) {
        return new WriteListener() {
            @Override
            public void onWriteSuccess(WriteResponse response) {
                // Same order as the Eddystone listener: sync first, then record the jobs as done.
                syncWithCloud(response);
                Log.i("Configuration", "Configuration has been applied successfully!");
                //add all update jobs for this beacon, next time the updatejobs have to be fetched, the results will be set
                jobsDone.addAll(updateJobs);
            }

            @Override
            public void onWriteFailure(Cause cause) {
                Log.e("Configuration", "Error: " + cause.toString());
                closeConnection();
                updatingBeacon = false;
            }
        };
    }

    /**
     * Sends the device's write response and timestamp back to the cloud. Either way the connection
     * is then closed and the update ends.
     */
    private void syncWithCloud(WriteListener.WriteResponse response) {
        // The config carries only the unique id, the device's response and its timestamp, which
        // the cloud records for that device.
        Config config = new Config.Builder()
                .uniqueId(BEACON_UNIQUE_ID)
                .secureResponse(response.getExtra())
                .secureResponseTime(response.getUnixTimestamp())
                .build();

        kontaktCloud.devices()
                .applySecureConfigs(config)
                .execute(new CloudCallback<Configs>() {
                    @Override
                    public void onSuccess(Configs configs, CloudHeaders cloudHeaders) {
                        Log.i("Configuration", "Syncing with cloud ended successfully!");
                        Log.i("Configuration", "Configuration complete!");
                        // Closing happens only after the cloud has replied, so both outcomes end
                        // the chain with the connection closed.
                        closeConnection();
                        updatingBeacon = false;
                    }

                    @Override
                    public void onError(CloudError error) {
                        closeConnection();
                        updatingBeacon = false;
                        Log.e("Configuration", "Error: " + error.getMessage());
                    }
                });
    }

    private void openConnection() {
        // Connecting is asynchronous; progress is reported through the listener created when the
        // connection was constructed.
        kontaktDeviceConnection.connect();
    }

    private void closeConnection() {
        kontaktDeviceConnection.close();
    }
}
