/*
 * Downloads a zip of event assets in a background IntentService and reports progress and a final
 * status to an optional ResultReceiver. It then extracts the event's grid and update icons from
 * the zip into app-private files as resized PNGs. Static helpers store the event configuration's
 * settings in a SharedPreferences file named per event id and read them back by lowercase key.
 * They also resolve an image name to a density-specific file name, which extraction and
 * readImageFromAssetsZip share. Every settings call needs EventConfigManager to hold an event
 * config, because the preference file name is built from its id.
 */
package me.welretor.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.ImageResizerUtil;
import me.welretor.model.Admin;
import me.welretor.model.Grid;
import me.welretor.model.Settings;
import me.welretor.model.UpdateObjects;

import org.apache.commons.lang3.StringUtils;

public class CloudConfigFileManager extends IntentService {

	private static final String TAG = "CloudSyncService";
	/**
	 * Intent extra key whose value is the URL of the asset zip to download.
	 */
	public static final String ZIPURL = "ZIPURL";
	/**
	 * Intent extra key for the optional ResultReceiver that gets progress and the final status.
	 */
	public static final String CLOUD_CONFIG_RECEIVER = "CloudConfigReceiver";
	/**
	 * Status codes sent to the receiver: RUNNING once per chunk read, with a progress bundle, then
	 * exactly one of FINISHED or ERROR at the end.
	 */
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_FINISHED = 3;
	/**
	 * Downloaded zip in app-private storage; each download overwrites it because it is opened with
	 * MODE_PRIVATE, not append.
	 */
	private static final String ZIP_FILE  = "assets.zip";
	/**
	 * Gives one preference file per event, for example event id "42" gives "config_prefs_42".
	 */
	private static final String CONFIG_PREFERENCES_FILE_NAME = "config_prefs_%s";

	/**
	 * Selects the naming rule that getImageNameToLoad applies to a dotless image name.
	 */
	public enum ImageType {GRID, UPDATE, ICON};
	
	public CloudConfigFileManager() {
		super(TAG);
	}
	
	/**
	 * Writes the settings and then the flags; it returns true in every case, and exceptions
	 * propagate instead of turning into false.
	 */
	public static boolean saveConfigSettingsAndSetFlags(Admin config, Context context) {
		createConfigPrefs(config, context);
		setFlags(config,context);
		return true;
	}
	
	/**
	 * Keys are lowercased with Locale.US so getSetting, which lowercases the same way, matches
	 * regardless of case. If two settings share a name, the later value wins; keys already stored
	 * but absent from this config stay. commit writes synchronously.
	 */
	public static void createConfigPrefs(Admin config, Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
			    getCurrentConfigPrefFileName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPref.edit();
		for (Settings setting : config.getConfiguration().getSettings()) {
			prefEditor.putString(setting.getName().toLowerCase(Locale.US), setting.getValue());
		}
		prefEditor.commit();
	}

	public static void deleteConfigPrefs(Context context) {
		SharedPreferenceUtils.deleteSharedPreference(context, getCurrentConfigPrefFileName(context));
	}

	/**
	 * Sets the activity-feed flag when any grid item's Android URL contains "activityfeed",
	 * ignoring case; it never sets the flag back to false.
	 */
	public static void setFlags(Admin config, Context context) {
		for (Grid gridItem : config.getConfiguration().getGrid()) {
			if (gridItem.getUrl().getAndroid().toLowerCase(Locale.US)
					.contains("activityfeed")) {
				StateManager.setIsNewActivityFeed(context, true);
			}
		}
	}

    @Override
    protected void onHandleIntent(Intent intent) {
    	String urlToDownload = intent.getStringExtra(ZIPURL);
        ResultReceiver rec = intent.getParcelableExtra(CLOUD_CONFIG_RECEIVER);
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        // Stays FINISHED unless any exception, including one thrown while unpacking, switches it
        // to ERROR.
        int status = STATUS_FINISHED;
    	try {
	    	URL url = new URL(urlToDownload);
	    	connection = (HttpURLConnection) url.openConnection();
	    	connection.connect();
	    	// Can be -1 when the server sends no length; progress is only sent to the receiver
	    	// when it is positive.
	    	int lengthOfFile = connection.getContentLength();
	 
	    	input = new BufferedInputStream(url.openStream());
	    	output = openFileOutput(ZIP_FILE, Context.MODE_PRIVATE);
	 
	    	byte data[] = new byte[1024];
	    	long total = 0;
	    	int count;
	    	while ((count = input.read(data)) != -1) {
	    		total += count;
	    		Bundle receiverBundle = new Bundle();
	    		// total is a long, so total * 100 cannot overflow int; for example 512 of 2048
	    		// bytes gives 25.
	    		receiverBundle.putInt("progress" ,(int) (total * 100 / lengthOfFile));
	    		if (rec!=null && lengthOfFile > 0){
	    			rec.send(STATUS_RUNNING, receiverBundle);
	    		}
	    		output.write(data, 0, count);
	    	}
	    	// The streams are flushed and closed before unpacking so the zip is complete on disk
	    	// when ZipFile opens it; the finally block closes them again.
	    	output.flush();
	     
	    	output.close();
	    	input.close();    	
	    	unPackAndSaveAssets();
		} catch (Exception e) {
			DDLog.e("DD" , "" + e.getLocalizedMessage());
			status = STATUS_ERROR;
		} finally {
			try {
				if (output != null) { output.close(); }
				if (input != null) { input.close(); }
			} catch (IOException e) {
				DDLog.e("DD" , "" + e.getLocalizedMessage());
			}
			if (connection!=null){
				connection.disconnect();
			}
		}
    	// Sent after cleanup whether the download succeeded or failed, with an empty bundle.
    	if (rec!=null){
			rec.send(status, Bundle.EMPTY);
		}
    }
    
    private static synchronized String getCurrentConfigPrefFileName(Context context) {
    	String eventId = EventConfigManager.getInstance(context).getEventConfig().getId();
    	return String.format(CONFIG_PREFERENCES_FILE_NAME, eventId);
    }
    
    public static Admin getEventConfig(Context context) {
    	return EventConfigManager.getInstance(context).getEventConfig();
    } 

	/**
	 * Returns "" when the key was never stored.
	 */
	public static String getSetting(Context context, CloudConfigSetting setting) {
		SharedPreferences sharedPref = context.getSharedPreferences(getCurrentConfigPrefFileName(context), Context.MODE_PRIVATE);
		return sharedPref.getString(setting.getConfigKey().toLowerCase(Locale.US), "");
	}
	
	/**
	 * Blank values count as missing, so "  " returns defaultValue.
	 */
	public static String getSetting(Context context, CloudConfigSetting setting, String defaultValue) {
		String retVal = getSetting(context, setting);
		return StringUtils.isBlank(retVal) ? defaultValue : retVal;
	}
	
	/**
	 * Only "true", in any case, is enabled; a missing setting gives false.
	 */
	public static boolean isSettingEnabled(Context context, CloudConfigSetting setting) {
		String val = getSetting(context, setting);
		return "true".equalsIgnoreCase(val);
	}
	
	/**
	 * A blank value gives defaultValue; otherwise "TRUE" is true and "yes" is false.
	 */
	public static boolean isSettingEnabled(Context context, CloudConfigSetting setting, boolean defaultValue) {
		String val = getSetting(context, setting);
		return StringUtils.isBlank(val) ? defaultValue : "true".equalsIgnoreCase(val);
	}

	/**
	 * Looks for the density-resolved name, not the raw name, in the app's files directory.
	 */
	public static boolean imageFileExists(String imageName, Context context, ImageType imageType) {
		File file = context.getFileStreamPath(getImageNameToLoad(context, imageType, imageName));
		return file.exists();
	}
	
	/**
	 * Returns null when the image was never extracted; otherwise it decodes the stored file with
	 * no target size.
	 */
	public static Bitmap readImageFromAssetsZip(String imageName, Context context, ImageType imageType) throws IOException, NullPointerException {
		if (!imageFileExists(imageName, context, imageType)) {
	    	return null;
	    }	    		
	    imageName = getImageNameToLoad(context, imageType, imageName);	    		
	    Bitmap bitmap = null;
	    InputStream is = new FileInputStream(context.getFileStreamPath(imageName));		
		bitmap = ImageResizerUtil.decodeSampledBitmapFromFileWithSelectiveBackoff(is);			
		is.close();
	    return bitmap;
	}
	
	
	private static String getImageNameToLoad(Context context, ImageType imageType, String imageName) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Starts as null for dotless names so types without a rule at the current density stay
		// null.
		String imgName = imageName.contains(".") ? imageName : null;
		switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				if (!imageName.contains(".")) {
					imgName = imageName+".png";
				}		
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				if (!imageName.contains(".") && !imageType.equals(ImageType.ICON)) {
					imgName = imageName+".png";
				}
				break;
	        case DisplayMetrics.DENSITY_TV:
	        case DisplayMetrics.DENSITY_HIGH:
	        	if (!imageName.contains(".")) {
	        		if (imageType.equals(ImageType.GRID)) {
	        			imgName = imageName+".png";
	        		} else if (imageType.equals(ImageType.UPDATE)) {
	        			imgName = imageName+"@40px.png";
	        		}
	        	}
	        	break;
	        case DisplayMetrics.DENSITY_XHIGH:
	        case DisplayMetrics.DENSITY_XXHIGH:	        	
	        default:
	        	if (!imageName.contains(".")) {
	        		if (imageType.equals(ImageType.GRID)) {
	        			imgName = imageName+"@2x.png";
	        		} else if (imageType.equals(ImageType.UPDATE)) {
	        			imgName = imageName+"@40px.png";
	        		}
	        	} 
		}
		return imgName;
	}
	
	/**
	 * Each extracted image is written under the same resolved name as its zip entry, which
	 * readImageFromAssetsZip later looks up.
	 */
	private void unPackAndSaveAssets() throws IOException {
		ZipFile zipFile = new ZipFile(getFileStreamPath(ZIP_FILE));
		InputStream is = null;
		String fileNameToLoad = null;
		Admin config = EventConfigManager.getInstance(this).getEventConfig();
		if (config != null) {
			List<Grid> gridItems = config.getConfiguration().getGrid();
			// Width and height come from the same dimension, so images are decoded toward a square
			// target.
			int imageWidth = getResources().getDimensionPixelSize(R.dimen.v3_navigation_drawer_image_size);
			int imageHeight = getResources().getDimensionPixelSize(R.dimen.v3_navigation_drawer_image_size);
			for (Grid gridItem : gridItems) {
				if (gridItem.getIcon() != null) {
					fileNameToLoad = getImageNameToLoad(this, ImageType.GRID, gridItem.getIcon());
					// Skips icons whose resolved name is null or empty.
					if (!StringUtils.isEmpty(fileNameToLoad)) {
						// Each image has its own try block, so one missing entry or decode failure
						// is logged and the loop moves on to the next item.
						try {
							is = zipFile.getInputStream(zipFile.getEntry(fileNameToLoad));
							Bitmap bitmap = ImageResizerUtil.decodeSampledBitmapFromFileWithSelectiveBackoff(is, imageWidth, imageHeight);
							writeBitmapToFile(fileNameToLoad, bitmap);
						} catch (Exception e) {
							DDLog.e("Problems downloading/writing image to file " + fileNameToLoad, e);
						} finally {
							if(is!=null){
								try { is.close(); } catch (IOException e) {
									DDLog.e("Problems closing input stream for " + fileNameToLoad, e);
								}								
							}
						}
					}
				}
			}
			List<UpdateObjects> updateObjects = config.getConfiguration().getUpdateObjects();
			
			// Update icons are not checked for an empty name; a failed lookup or decode is caught,
			// logged, and the next item is processed.
			for (UpdateObjects updateObject : updateObjects) {
				try {
					fileNameToLoad = getImageNameToLoad(this, ImageType.UPDATE, updateObject.getIcon());
					is = zipFile.getInputStream(zipFile.getEntry(fileNameToLoad));
					Bitmap bitmap = ImageResizerUtil.decodeSampledBitmapFromFileWithSelectiveBackoff(is, imageWidth, imageHeight);
					writeBitmapToFile(fileNameToLoad, bitmap);
				} catch (Exception e) {
					DDLog.e("Problems downloading/writing image to file " + fileNameToLoad, e);
				} finally {
					if(is!=null){
						try { is.close(); } catch (IOException e) {
							DDLog.e("Problems closing input stream for " + fileNameToLoad, e);
						}
					}
				}
			} 
		}
		if (zipFile!=null) {
			zipFile.close();
		}
	}
	
	/**
	 * Overwrites any existing file of that name. PNG is lossless, so the quality value 100 has no
	 * effect on the output.
	 */
	private void writeBitmapToFile(String filename, Bitmap bitmap) throws IOException {
		OutputStream outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} finally {
			outputStream.close();
		}
	}
}
