/*
 * Requests Android runtime permissions for an Activity and reports the outcome of its own requests
 * with a toast. requestPermission asks for the whole array under request code 100 as soon as any
 * one permission is missing. The Activity's result callback must reach onRequestPermissionsResult
 * for that outcome to be judged; any other code is forwarded back to the Activity. A single shared
 * instance is created on the first getInstance call and reused.
 */
package com.renvenix.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.renvenix.signal.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static PermissionUtils instance;

    private PermissionUtils() {
    }

    public static PermissionUtils getInstance() {
        if (instance == null) {
            instance = new PermissionUtils();
        }
        return instance;
    }

    public void requestPermission(Activity context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            // 检查该权限是否已经获取
            boolean isRequestPermission = false;
            for (String permission : permissions) {
                if (!hasPermission(permission, context)) {
                    isRequestPermission = true;
                    break;
                }
            }

            // One missing permission is enough for the whole array to be requested, already
            // granted ones included; if all are held, nothing happens.
            if (isRequestPermission) {
                // 如果没有授予该权限，就去提示用户请求
                requestPermissionsSafely(permissions, requestPermissionCode, context);
            }
        }
    }

    public final static int requestPermissionCode = 100;

    // 权限检查方法，false代表没有该权限，true代表有该权限
    @TargetApi(23)
    private boolean hasPermission(String permission, Activity context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        // Below API 23 permissions are granted at install time, so every check counts as granted.
        return true;
    }

    // 请求权限兼容低版本
    @TargetApi(23)
    private void requestPermissionsSafely(String[] permissions, int requestCode, Activity context) {
        if (Build.VERSION.SDK_INT >= 23) {
            context.requestPermissions(permissions, requestCode);
        }
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity context) {
        if (requestCode == PermissionUtils.requestPermissionCode) {
            List<String> permissionList = new ArrayList<>();
            // grantResults and permissions are parallel arrays; an empty result, as when the
            // request is cancelled, grants nothing and so reports failure.
            for (int j = 0; j < grantResults.length; j++) {
                // For permissions {CAMERA, RECORD_AUDIO} with results {GRANTED, DENIED}, only
                // RECORD_AUDIO is collected, the list size is 1 and the failure path runs.
                if(grantResults[j] != PackageManager.PERMISSION_GRANTED){
                    permissionList.add(permissions[j]);
                }
            }
            if(permissionList.size()>0 || grantResults.length == 0){
                Toast.makeText(context, context.getString(R.string.permission_falied), Toast.LENGTH_SHORT).show();
                // False means at least one permission was refused or none was answered; true
                // covers full success and codes not owned by this class.
                return false;
            } else {
                Toast.makeText(context, context.getString(R.string.permission_success), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                // Codes other than 100 go back to the Activity's own handler so requests made
                // elsewhere still get their results; below API 23 nothing is forwarded.
                context.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        return true;
    }

}
