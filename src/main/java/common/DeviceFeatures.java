/*
 * Answers device-type questions from PackageManager system features and caches each lookup in a
 * public static Boolean field, so the package manager is asked only while that field is still
 * null. isChinaDevice builds on isWatch: a non-watch is never a match, and for a watch the API
 * level, the cached feature flag and VersionCheck decide.
 */
package common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceFeatures {

    /**
     * Null means the watch feature has not been looked up yet; once set, isWatch returns it
     * without asking the PackageManager.
     */
    public static Boolean watchFeatureCache;

    public static Boolean cnGoogleFeatureCache;

    public static Boolean cachedChinaCheck;

    public static Boolean cachedLegacyCheck;

    // True for watches below API 24 and for watches with the "cn.google" feature that fail VersionCheck
    @TargetApi(Build.VERSION_CODES.O)
    public static boolean isChinaDevice(Context context) {
        if (isWatch(context)) {
            // Watches below API 24 return before the cn.google feature is ever looked up, so the
            // cache stays null on them.
            if (Build.VERSION.SDK_INT < 24) {
                return true;
            }
            if (cnGoogleFeatureCache == null) {
                cnGoogleFeatureCache = context.getPackageManager().hasSystemFeature("cn.google");
            }
            if (cnGoogleFeatureCache && !VersionCheck.isRecent()) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isWatch(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (watchFeatureCache == null) {
            watchFeatureCache = Boolean.valueOf(packageManager.hasSystemFeature("android.hardware.type.watch"));
        }
        return watchFeatureCache.booleanValue();
    }
}
