/*
 * Gathers install identity data that another component left behind and serves it through cached
 * static getters. The first call to any getter runs loadTopazData once. That call reads an
 * allowlisted serialized map from external storage, overlays matching keys from the default shared
 * preferences, then either derives the first-install and first-run flags or, when no install ID
 * was found, makes a fresh one. Later getter calls read the same cached map, so changes made on
 * disk after that point are not seen. The advertising ID is cached separately.
 */
package com.localytics.android;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.eldatec.libs.core.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.UUID;

public class TopazInfoRetriever {

    /**
     * The ID is cached only after a successful lookup. If the lookup throws, the field stays null,
     * this call returns null, and the next call tries again.
     */
    public static String getAdvertisingId(Context context) {
        if (advertisingId == null) {
            try {
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                Logger.warn(TopazInfoRetriever.class, "Couldn't get advertising ID", e);
            }
        }
        return advertisingId;
    }

    /** The last access date of the app by the given user. */

    public static String getLastAccessDate(Context context) {
        loadTopazData(context);
        // This is null only when an install ID was found but neither source held this key; with no
        // install ID, loadTopazData fills every key itself.
        return topazData.get(TOPAZ_LAST_ACCESS);
    }

    /** The date when the app was first installed by the given user. */

    public static String getActivationDate(Context context) {
        loadTopazData(context);
        return topazData.get(TOPAZ_ACTIVATION_DATE);
    }

    /** The ID of the first install. */

    public static String getFirstInstallId(Context context) {
        loadTopazData(context);
        return topazData.get(TOPAZ_FIU);
    }

    /** @return A boolean indicating if it is the first install. */

    public static boolean isFirstInstall(Context context) {
        loadTopazData(context);
        // loadTopazData always writes this flag as "true" or "false", so once loading has finished
        // it is never missing.
        return "true".equals(topazData.get(TOPAZ_FIRSTINSTALL));
    }

    /** @return A boolean indicating if it is the first run. */

    public static boolean isFirstRun(Context context) {
        loadTopazData(context);
        return "true".equals(topazData.get(TOPAZ_FIRSTRUN));
    }

    /**
     * Synchronized so that concurrent first calls do not both build the map; the null check makes
     * the whole load run at most once per process.
     */
    private static synchronized void loadTopazData(Context context) {
        if (topazData == null) {
            topazData = new HashMap<String, String>();
            Logger.log(TopazInfoRetriever.class, "Retrieving Topaz information");

            // Only these five keys are copied from either source; anything else in the file or the
            // preferences is ignored.
            String[] keys = {TOPAZ_FIU, TOPAZ_LAST_ACCESS, TOPAZ_ACTIVATION_DATE, TOPAZ_FIRSTINSTALL, TOPAZ_FIRSTRUN};

            try {
                // Topaz serialized information
                boolean hasExternalStoragePermission = true;
                // Runtime permissions start at API 23, so on older versions the read permission is
                // assumed to be held.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                    int res = ContextCompat.checkSelfPermission(context, permission);
                    if (res == PackageManager.PERMISSION_GRANTED) {
                        hasExternalStoragePermission = true;
                    } else {
                        hasExternalStoragePermission = false;
                    }
                }

                String state = Environment.getExternalStorageState();
                // The file is read only when the permission is held and storage is mounted
                // read-write or read-only; otherwise this logs and falls through to the
                // preferences step.
                if (!hasExternalStoragePermission || (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
                    Logger.warn(TopazInfoRetriever.class, "Can't retrieve Topaz info: no permission or SD card not available");
                } else {
                    // Dots become hyphens, and the result is used as both the folder and the file
                    // prefix, e.g. package a.b.c gives a-b-c/a-b-cshared-pref_topaz.ser under the
                    // external storage root.
                    String packageName = context.getPackageName().replace('.', '-');
                    String fileName = packageName + "/" + packageName + TOPAZ_FILE_NAME;
                    File localFile = new File(Environment.getExternalStorageDirectory(), fileName);
                    if (localFile.exists()) {
                        try (FileInputStream fis = new FileInputStream(localFile)) {
                            ObjectInputStream ois = new ObjectInputStream(fis) {
                                @Override
                                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                                    // Any class outside TOPAZ_SERIALIZED_TYPES stops
                                    // deserialization with InvalidClassException. The outer catch
                                    // logs it, and no file values are kept because readObject
                                    // fails before any copying.
                                    if (!TOPAZ_SERIALIZED_TYPES.contains(desc.getName())) {
                                        throw new InvalidClassException(desc.getName(), "Unexpected class in Topaz file");
                                    }
                                    return super.resolveClass(desc);
                                }
                            };
                            @SuppressWarnings("unchecked")
                            Map<String, Object> topazInfo = (HashMap<String, Object>) ois.readObject();
                            ois.close();
                            for (String key : keys) {
                                if (topazInfo.containsKey(key)) {
                                    // String.valueOf turns a Boolean or a number into its text,
                                    // e.g. Long 5 becomes "5", and a stored null becomes "null".
                                    topazData.put(key, String.valueOf(topazInfo.get(key)));
                                }
                            }
                        }
                    } else {
                        Logger.warn(TopazInfoRetriever.class, "Can't retrieve Topaz info: serialized file not available");
                    }
                }
            } catch (Exception e) {
                Logger.warn(TopazInfoRetriever.class, "Can't retrieve Topaz info", e);
            }

            // Topaz shared preferences
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The preferences are applied after the file, so for a key present in both sources the
            // preferences value wins.
            Map<String, ?> topazSharedPrefsInfo = sharedPreferences.getAll();
            for (String key : keys) {
                if (topazSharedPrefsInfo.containsKey(key)) {
                    topazData.put(key, String.valueOf(topazSharedPrefsInfo.get(key)));
                }
            }

            // Both flags are recomputed here, replacing any FIRSTINSTALL or FIRSTRUN value read
            // from either source.
            if (topazData.containsKey(TOPAZ_FIU)) {
                // This is true only when the preferences hold an fiu equal to their last_install
                // entry. The two defaults differ, so a missing last_install compares unequal and
                // gives false.
                boolean isFirstInstall = sharedPreferences.contains(TOPAZ_FIU) && sharedPreferences.getString(TOPAZ_FIU, "[fiu]").equals(sharedPreferences.getString("last_install", "[last_install]"));
                // This is true when the ID came only from the file. This method never writes fiu
                // back to the preferences.
                boolean isFirstRun = !sharedPreferences.contains(TOPAZ_FIU);
                topazData.put(TOPAZ_FIRSTINSTALL, String.valueOf(isFirstInstall));
                topazData.put(TOPAZ_FIRSTRUN, String.valueOf(isFirstRun));
            } else {    // No data from Topaz, create a new first install scenario
                // None of these generated values is saved here, so a later process that finds
                // neither source generates a new random ID again.
                topazData.put(TOPAZ_FIU, UUID.randomUUID().toString());
                topazData.put(TOPAZ_LAST_ACCESS, formatDate(new Date()));
                topazData.put(TOPAZ_ACTIVATION_DATE, formatDate(new Date()));
                topazData.put(TOPAZ_FIRSTINSTALL, Boolean.TRUE.toString());
                topazData.put(TOPAZ_FIRSTRUN, Boolean.TRUE.toString());
            }

            Logger.log(TopazInfoRetriever.class, "Retrieved Topaz data: %s", topazData);
        }
    }

    private static String formatDate(Date d) {
        // Locale.US keeps the digits ASCII whatever the device locale is; the output is a date
        // with no time part.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(new SimpleTimeZone(2, "UTC"));
        return sdf.format(d);
    }
    
    private static final String TOPAZ_FIU = "fiu";
    /** Topaz key for a given user's last access date to the app. */
    private static final String TOPAZ_LAST_ACCESS = "last_access";
    /** Topaz key for a given user's first install date of the app. */
    private static final String TOPAZ_ACTIVATION_DATE = "activation_date";
    /** Topaz key for a given user's first install flag. */
    private static final String TOPAZ_FIRSTINSTALL = "FIRSTINSTALL";
    /** Topaz key for a given user's first run flag. */
    private static final String TOPAZ_FIRSTRUN = "FIRSTRUN";
    /** Topaz's serialized shared preferences file name. Path is {package_name}/{package_name}shared-pref_topaz.ser */
    private static final String TOPAZ_FILE_NAME = "shared-pref_topaz.ser";
    /** Classes that may appear in Topaz's serialized shared preferences map. */
    private static final Set<String> TOPAZ_SERIALIZED_TYPES = new HashSet<String>(Arrays.asList(
            "java.util.HashMap", "java.util.HashSet", "java.lang.String", "java.lang.Boolean",
            "java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Float"));
    
    /**
     * Null until the first load; after that it holds text values for the five keys and is never
     * replaced.
     */
    private static Map<String, String> topazData;
    private static String advertisingId;
}
