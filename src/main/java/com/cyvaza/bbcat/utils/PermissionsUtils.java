/*
 * Checks Android runtime permissions, asks for the camera permission, and reports whether location
 * providers are enabled. The mayRequest methods only check whether a permission is already granted
 * and never prompt the user. OpenCamra is the only method that asks the system to show a
 * permission request.
 */
package com.cyvaza.bbcat.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.widget.Toast;

public class PermissionsUtils {

    public static boolean mayRequestLocation(Context context) {
        boolean isAllow = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        return isAllow;
    }

    public static boolean mayRequestCamera(Context context) {
        boolean isAllow = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        return isAllow;
    }

    public static boolean OpenAudio(Activity activity){
        // PermissionChecker reports an app-op denial as a value other than PERMISSION_GRANTED, so
        // that case also returns false.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
            return false;
        }else {
            // Every call that finds the permission granted shows this toast before returning true.
            Toast.makeText(activity, "有录音权限", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    public static void OpenCamra(Activity activity){
        // Below API 21 nothing happens. Otherwise the method returns before the user answers, and
        // the answer arrives in the activity's onRequestPermissionsResult with request code 1.
        if (Build.VERSION.SDK_INT >= 21) {
            // 版本大于等于5.0的手机权限处理
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.CAMERA}, 1);
            }
        }
    }
    
    public static boolean mayRequestSTORAGE(Context context) {
        boolean isAllow = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        return isAllow;
    }
    
    /**
     * 检查GPS是否开启
     * @param context
     * @return
     */
    public static boolean isGpsEnable(Context context){
    	// Assumes the location service is present, since the manager is used without a null check.
    	LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    	boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    	// Returns true if either provider is on, so network location alone counts even when GPS is
    	// off.
    	return gps || network;
    }
}
