/*
 * Runs beacon monitoring, ranging and, for exhibitors, advertising through the AltBeacon library,
 * and stops itself when the user is logged out, beacon notifications are off or Bluetooth LE is
 * unavailable. A start command without the UPDATE_BEACON_REGION action binds the shared
 * BeaconManager, sets scan periods and asynchronously queries the database for unique beacon
 * UUIDs, creating one monitored region per UUID. A command with that action adds the UUIDs in its
 * extra, then drops monitored regions whose UUID the table no longer holds. Regions live in both
 * mRegionList and mMonitorregionHashMap, and the RegionBootstrap is rebuilt after each change.
 * Entering a region starts ranging in it, and exiting stops it.
 */
package me.welretor.ibeacon;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.dao.DDAsyncQueryHandler;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * This service controls the scanning and transmitting of the user's iBeacon signal, both in the foreground and background.
 */
public class BeaconService extends Service implements BootstrapNotifier, BeaconConsumer {
	private static final String TAG = "WelreTorBeacon";
	/**
	 * Proximity UUID advertised by startTransmitting; different exhibitors differ only in major
	 * and minor.
	 */
	public static final String UUID = "51EA51F9-2455-49FE-B751-09C609C70633";
	public static final String BEACON_UUID_EXTRA = "beaconUUID";
	public static final String UPDATE_BEACON_REGION = "updateBeaconRegion";
	/**
	 * Scan periods in milliseconds: in the foreground, scans last 10 s with 30 s pauses; in the
	 * background, 10 s with 120 s pauses.
	 */
	public static final long FOREGROUND_SCAN_PERIOD = 10000; //10 seconds for foreground scan
	public static final long FOREGROUND_BETWEEN_SCAN_PERIOD =30000;
	public static final long BACKGROUND_SCAN_PERIOD = 10000;
	public static final long BACKGROUND_BETWEEN_SCAN_PERIOD = 120000;
	/**
	 * Passed as the async query token, so onQueryComplete knows whether to add new regions or
	 * remove stale ones.
	 */
	public static final int ADD_UUIDS_TO_RANGING = 432;
	public static final int REMOVE_STALE_UUIDS_FROM_RANGING = 433;
	/**
	 * Layout registered with the scanner in setupBeaconManager and used to encode the advertised
	 * beacon.
	 */
	private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

	/**
	 * Set by didEnterRegion and cleared by didExitRegion; startBeaconScanning ranges only while it
	 * is true.
	 */
	private boolean isInRegion = false;
	/**
	 * Suffix for region ids, giving WelreTorBeacon0, WelreTorBeacon1 and so on; it only increases.
	 */
	private int mCount;
	private Context mContext;
	private BeaconManager beaconManager;
	private List<Region> mRegionList = new ArrayList<>();
	private BeaconTransmitter mBeaconTransmitter;
	private RangeNotifier rangeNotifier;
	private RegionBootstrap regionBootstrap;
	private BackgroundPowerSaver backgroundPowerSaver;
	/**
	 * Maps each monitored UUID to its region; entries are added and removed together with
	 * mRegionList.
	 */
	private HashMap<Identifier, Region> mMonitorregionHashMap = new HashMap<>();

	/**
	 * Pass UPDATE_BEACON_REGION as the action to add the listed UUIDs; any other action runs the
	 * full setup.
	 */
	public static Intent createIntent(Context context, ArrayList<String> beaconUUID, String action) {
		Intent beaconIntent = new Intent(context, BeaconService.class);
		beaconIntent.setAction(action);
		beaconIntent.putStringArrayListExtra(BEACON_UUID_EXTRA, beaconUUID);
		return beaconIntent;
	}

	public void startBeaconScanning() {
		try {
			//Start scanning only while inside a monitored region
			if(isInRegion) {
				if (mRegionList != null) {
					for (Region region : mRegionList) {
						beaconManager.startRangingBeaconsInRegion(region);
					}
				}
			}
		} catch (RemoteException e) {
			DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Stops ranging in every region and unbinds this service from the manager; monitoring itself
	 * is not stopped here.
	 */
	public void stopBeaconScanning()
	{
		try {
			if (beaconManager != null) {
				if (mRegionList != null) {

					for(Region region : mRegionList) {
						beaconManager.stopRangingBeaconsInRegion(region);
					}
				}
				beaconManager.unbind(this);
			}
		} catch (RemoteException e) {
			DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Refreshed on each start command; getApplicationContext returns this field, so it is null
		// until the first command arrives.
		mContext = getBaseContext().getApplicationContext();

			beaconManager = BeaconManager.getInstanceForApplication(mContext);
		if (!checkValidEnvironment(beaconManager)) {
				DDLog.e(TAG, "Stopping the beacon service");
				stopSelf();
		} else {
			// A null intent, which Android delivers when it restarts a sticky service, or any
			// other action takes the full setup path.
			if (intent != null && intent.getAction() != null && intent.getAction().equals(UPDATE_BEACON_REGION)) {
				if (intent.getExtras() != null && intent.getExtras().get(BEACON_UUID_EXTRA) != null) {
					addRegions(intent.getExtras().getStringArrayList(BEACON_UUID_EXTRA));
				}
			} else {
				setupBeaconManager();

				// Advertising starts only for exhibitors whose device has a Bluetooth LE
				// advertiser.
				if (checkTransmitPrerequisites(beaconManager)) {
					startTransmitting();
				}
			}

		}
			return START_STICKY;
		}

	@Override
	public void onBeaconServiceConnect() {
		try {
			// Runs once the bind in setupBeaconManager connects, and installs the notifier that
			// receives ranged beacons.
			beaconManager.setRangeNotifier(rangeNotifier);
		} catch (Exception e) {
			DDLog.e(TAG, e.toString());
		}
	}

	/**
	 * Beacon scanning callbacks for when we enter and exit the region in which an iBeacon is found
	 */
	@Override
	public void didEnterRegion(Region region) {
		isInRegion = true;
		try {
			//start ranging
			beaconManager.startRangingBeaconsInRegion(region);
		} catch (RemoteException e) {
			DDLog.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void didExitRegion(Region region) {
		// Leaving any one region clears the flag, even when other regions may still be occupied.
		isInRegion = false;
		try {
			//stopping scanning
			beaconManager.stopRangingBeaconsInRegion(region);
		} catch (RemoteException e) {
			DDLog.e(TAG, e.getMessage(), e);
		}
	}

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public Context getApplicationContext() {
		return mContext;
	}

	@Override
	public void onDestroy() {
		// Teardown order: stop ranging and unbind, stop advertising, disable the bootstrap, then
		// clear the application's manager reference.
		stopBeaconScanning();
		if (mBeaconTransmitter != null) {
			mBeaconTransmitter.stopAdvertising();
		}
		if (regionBootstrap != null) {
			regionBootstrap.disable();
		}
		WelreTorApplication.getInstance().setBeaconManager(null);
		super.onDestroy();
	}

	private void addRegions(List<String> beaconUUIDList) {
		// UUIDs that are already monitored are skipped, so no duplicate regions are created.
		for (String beaconUUID : beaconUUIDList) {
			Identifier beaconUUIDIdentifier = Identifier.parse(beaconUUID);
			if (!mMonitorregionHashMap.containsKey(beaconUUIDIdentifier)) {
				startScanningForBeaconsInRegion(beaconUUIDIdentifier);
			}
		}
		// The stale pass then removes each monitored UUID missing from the table, including ones
		// just added here that the table does not hold.
		updateRanging(REMOVE_STALE_UUIDS_FROM_RANGING);
	}

	private void startTransmitting() {
		String userId = StateManager.getUserId(mContext);

			int uniqueId;
			try {
				// The user id's hash code supplies both identifiers: the top 16 bits become major
				// and the bottom 16 bits minor.
				uniqueId = userId.hashCode();
				int major = majorIdForExhibitor(uniqueId);
				int minor = minorIdForExhibitor(uniqueId);

				mBeaconTransmitter = new BeaconTransmitter(mContext, new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
				Beacon beacon = new Beacon.Builder().setId1(UUID).setId2(major + "").setId3(minor + "").setManufacturer(0).setTxPower(-59).setDataFields(Arrays.asList(new Long[]{0l})).build();
				mBeaconTransmitter.startAdvertising(beacon);

			} catch (NumberFormatException e) {
				DDLog.e(TAG, e.toString());
			}
		}

	/**
	 * The unsigned shift keeps results in 0..65535 even for negative hashes: 0x00012345 gives 1,
	 * and -1 gives 65535.
	 */
	private int majorIdForExhibitor(int id) {
		return id >>> 16;
	}

	/**
	 * Keeps the low 16 bits: 0x00012345 gives 0x2345, which is 9029.
	 */
	private int minorIdForExhibitor(int id) {
		return id & 0xFFFF;
	}

	private void setupBeaconManager() {

		// The parser list belongs to the shared manager, so the parser is added only while no
		// consumer is bound, which avoids stacking a second copy on later setups.
		if (!beaconManager.isAnyConsumerBound()) {
			beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
		}

		// Binding leads to onBeaconServiceConnect, which installs the range notifier.
		beaconManager.bind(this);
			beaconManager.setForegroundScanPeriod(FOREGROUND_SCAN_PERIOD);
			beaconManager.setForegroundBetweenScanPeriod(FOREGROUND_BETWEEN_SCAN_PERIOD);
			beaconManager.setBackgroundScanPeriod(BACKGROUND_SCAN_PERIOD);
			beaconManager.setBackgroundBetweenScanPeriod(BACKGROUND_BETWEEN_SCAN_PERIOD);
			// BackgroundPowerSaver switches the library between the foreground and background
			// periods set above as the app moves between foreground and background.
			backgroundPowerSaver = new BackgroundPowerSaver(mContext);

			// Regions are created only when the asynchronous UUID query returns.
			updateRanging(ADD_UUIDS_TO_RANGING);
		rangeNotifier = new BeaconRangeNotifier(mContext);
		WelreTorApplication.getInstance().setBeaconManager(beaconManager);
	}

	private void startScanningForBeaconsInRegion(Identifier beaconUUID) {
			// Only the UUID is set, so the region matches any major and minor.
			Region region = new Region(TAG + mCount, beaconUUID, null, null);
			mCount++;
			mRegionList.add(region);
			try {
				beaconManager.startMonitoringBeaconsInRegion(region);
			} catch (RemoteException e) {
				DDLog.e(TAG, e.toString());
			}
			mMonitorregionHashMap.put(beaconUUID, region);
			// The bootstrap is recreated so that background monitoring includes the region just
			// added.
			setupRegionBootStrap();
		}

    /**
     * @return true if user is logged in and environment is supportive of iBeacon. Otherwise return false.
     */
    private boolean checkValidEnvironment(BeaconManager beaconManager) {
		// An exception from any of these checks, such as checkAvailability failing on a device
		// without Bluetooth LE, counts as an invalid environment.
		try {
			return (StateManager.isLoggedIn(mContext) && StateManager.isBeaconNotificationEnabled(mContext)
					&& beaconManager.checkAvailability());
		} catch (Exception e) {
			DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
			return false;
		}
    }


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean checkTransmitPrerequisites(BeaconManager beaconManager) {
			// Returns true only for an exhibitor with the cloud setting enabled, a valid
			// environment and a non-null LE advertiser; every other outcome returns false.
			if (StateManager.isCurrentUserAnExhibitor(mContext) && CloudConfigFileManager.isSettingEnabled(
				mContext, CloudConfigSetting.EXHIBITOR_ADVERTISING_ENABLED)) {
				if(!checkValidEnvironment(beaconManager)) {
					return false;
				}

				// NoSuchMethodError is caught because getBluetoothLeAdvertiser does not exist
				// before Lollipop.
				try {
					BluetoothManager bluetoothManager =
							(BluetoothManager) getApplicationContext().getSystemService(
									Context.BLUETOOTH_SERVICE);
					BluetoothAdapter adapter = bluetoothManager.getAdapter();
					BluetoothLeAdvertiser bluetoothLeAdvertiser =
							adapter.getBluetoothLeAdvertiser();
					if (bluetoothLeAdvertiser == null) {
						DDLog.e(TAG,
								"Bluetooth LE advertising is null, device probably isn't supported");
						return false;
					}
					return true;
				} catch (NoSuchMethodError er) {

					//older devices may not have the LE advertising API
					DDLog.e(TAG, "Bluetooth LE advertising unavailable");
					return false;
				} catch (Exception e) {
					DDLog.e(TAG, "Bluetooth LE advertising unavailable");
				}

			} else {
				DDLog.d(TAG,"User should not transmit iBeacon signal");
				return false;
			}
			return false;
		}



	/**
	 * Queries the distinct beacon UUIDs in the background with operationType as the token; the
	 * callback then adds or prunes regions to match the result.
	 */
	private void updateRanging(final int operationType) {

		DDAsyncQueryHandler ddAsyncQueryHandler = new DDAsyncQueryHandler(this, new DDAsyncQueryHandler.AsyncQueryCallBack() {
			@Override
			public void onInsertComplete(int token, Object cookie, Uri uri) {

			}

			@Override
			public void onQueryComplete(int token, Object cookie, Cursor cursor) {
				List<Identifier> uuidList = getUUIDSFromCursor(cursor);

				if(token == ADD_UUIDS_TO_RANGING) {
					for(Identifier uuid : uuidList) {
						if (!mMonitorregionHashMap.containsKey(uuid)) {
							startScanningForBeaconsInRegion(uuid);
						}
					}

				} else if(token == REMOVE_STALE_UUIDS_FROM_RANGING) {
					// Removal goes through the key set's iterator so the map can shrink while it
					// is walked. An entry is removed only after monitoring for it stops without an
					// exception, and mRegionList drops the same region.
					Set<Identifier> identifierSet = mMonitorregionHashMap.keySet();
					Iterator<Identifier> identifierIterator = identifierSet.iterator();

					while(identifierIterator.hasNext()) {

						Identifier identifier = identifierIterator.next();
						if(!uuidList.contains(identifier)) {
							try {
								Region regionToRemove = mMonitorregionHashMap.get(identifier);
								beaconManager.stopMonitoringBeaconsInRegion(regionToRemove);
								mRegionList.remove(regionToRemove);
								identifierIterator.remove();
							} catch (Exception e) {
								DDLog.e(TAG, e.toString());
							}
						}
					}
					// Rebuilt after pruning so the bootstrap stops watching removed regions.
					setupRegionBootStrap();
				}

			}


		});
		ddAsyncQueryHandler.startQuery(operationType, null, BeaconMessagesTable.buildBeaconMesssageUniqueUUIDUri(), UtilCursor.IBeaconMessagesUUIDQuery.PROJECTION, null, null,null);

	}

	private void setupRegionBootStrap() {
		if (regionBootstrap != null) {
			regionBootstrap.disable();
		}
		regionBootstrap = new RegionBootstrap(this, mRegionList);
	}

	/**
	 * Reads column 0 of each row, uppercased before parsing. A null or empty cursor gives an empty
	 * list, an error keeps the UUIDs read so far, and the cursor is closed in every case.
	 */
	private List<Identifier> getUUIDSFromCursor(Cursor cursor) {
		List<Identifier> uuidList = new ArrayList<>();

			try {
				if (cursor != null) {
					if(cursor.moveToFirst()) {
						do{
							uuidList.add(Identifier.parse(cursor.getString(0).toUpperCase()));
						}while(cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}

			return uuidList;
	}
}
