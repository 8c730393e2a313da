/*
 * Requests and checks the app's runtime permissions, choosing the set by SDK level. From 33 it
 * uses the READ_MEDIA_* pair plus POST_NOTIFICATIONS, and below 33 it uses the external-storage
 * pair. requestPermissions asks for a set, PermissionChecks reports whether a set is granted, and
 * the top-level hasAllPermissions delegates to it.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;


public final class PermissionsKt {

    /**
     * Permissions used from SDK 33 on; its seven entries differ from the set requestPermissions
     * asks for, which has POST_NOTIFICATIONS and no ACCESS_COARSE_LOCATION.
     */
    public static String[] mediaPermissions = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.READ_MEDIA_VIDEO,
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_PHONE_STATE,

    };


    /**
     * Permissions for levels below 33, including ACCESS_COARSE_LOCATION and READ_PHONE_STATE,
     * which requestPermissions does not ask for there.
     */
    public static String[] legacyPermissions = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_PHONE_STATE,
    };


    /**
     * The answer reaches the activity's onRequestPermissionsResult under requestCode. From SDK 33
     * seven permissions are asked, including POST_NOTIFICATIONS; below it five, without
     * READ_PHONE_STATE.
     */
    public static final void requestPermissions(Activity activity, final int requestCode) {

        if (Build.VERSION.SDK_INT >= 33) {
            // This branch passes requestCode, as the branch below does.
            ActivityCompat.requestPermissions(activity, new String[]{
                    android.Manifest.permission.READ_MEDIA_IMAGES,
                    android.Manifest.permission.READ_MEDIA_VIDEO,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.CALL_PHONE,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.POST_NOTIFICATIONS,
            }, requestCode);
        } else {
            // Below 33, WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE take the place of the
            // READ_MEDIA_IMAGES and READ_MEDIA_VIDEO pair.
            ActivityCompat.requestPermissions(activity, new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.CALL_PHONE,
                    android.Manifest.permission.CAMERA}, requestCode);
        }
    }

    public final static class PermissionChecks {


        public static final boolean hasAllPermissions(Context context) {
            if (Build.VERSION.SDK_INT >= 33) {
                // 0 is PackageManager.PERMISSION_GRANTED. Every listed permission must be granted,
                // and the first one that is not short-circuits to false. Each side checks exactly
                // the set requestPermissions asks for at that level.
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_IMAGES) == 0 &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_VIDEO
                        ) == 0 &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == 0 &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == 0 &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == 0 &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == 0 &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION
                        ) == 0) {
                    return true;
                }
            } else {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0 &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == 0 &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == 0 &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == 0 &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION
                        ) == 0) {
                    return true;
                }
            }
            return false;
        }

        public static final boolean hasStoragePermissions(Context context) {
            // Storage means both external-storage permissions below 33 and the READ_MEDIA_IMAGES
            // and READ_MEDIA_VIDEO pair from 33 on; both permissions of the pair must be granted.
            if (Build.VERSION.SDK_INT < 33) {
                return ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == 0 && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) == 0;
            }
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_IMAGES
            ) == 0 && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_VIDEO
            ) == 0;
        }
    }

    public static final boolean hasAllPermissions(Context context) {
        // Gives the same result as PermissionChecks.hasAllPermissions, for callers outside the
        // nested class.
        return PermissionsKt.PermissionChecks.hasAllPermissions(context);
    }

}
