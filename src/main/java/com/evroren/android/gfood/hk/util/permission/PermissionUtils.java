/*
 * Checks and requests Android runtime permissions. Below API 23 every permission counts as
 * granted, because granted short-circuits on the SDK level, so nothing is requested there.
 * getPersimmions asks in one system dialog for whichever of storage write, storage read and camera
 * are still missing. The single-permission helpers use their own request codes, so the activity's
 * result callback can tell the two kinds of request apart.
 */
package com.evroren.android.gfood.hk.util.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限（API 23起；更低版本安装时已授予）
 */
public class PermissionUtils {
    /**
     * Request codes passed back to the activity's onRequestPermissionsResult; they must stay
     * distinct.
     */
    public static final int REQUEST_START = 100;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 200;

    /** 启动时请求尚未授予的危险权限 */
    public static void getPersimmions(Activity activity) {
        List<String> list = new ArrayList<String>();
        for (String p : new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA }) {
            if (!granted(activity, p)) {
                list.add(p);
            }
        }
        // Below API 23 granted returns true for each permission, so the list stays empty and
        // requestPermissions, which exists only from API 23, is never reached there.
        if (!list.isEmpty()) {
            activity.requestPermissions(list.toArray(new String[list.size()]), REQUEST_START);
        }
    }

    public static boolean checkWriteExternalStorage(Activity activity) {
        return granted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkCamera(Activity activity) {
        return granted(activity, Manifest.permission.CAMERA);
    }

    public static void requestWriteExternalStorage(Activity activity) {
        requestPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    public static void requestPermissions(Activity activity, String permission, int requestCode) {
        // On older devices this does nothing and no result callback follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[] { permission }, requestCode);
        }
    }

    /** 提示框，确定按钮打开本应用的系统设置页 */
    public static void showOpenPermissionsDialog(final Activity activity, String title, String message,
            String positive, String negative) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI opens this app's own details page in system settings,
                        // where the user can switch on permissions the dialog can no longer
                        // request.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                }).setNegativeButton(negative, null).show();
    }

    private static boolean granted(Activity activity, String permission) {
        // checkSelfPermission is only called from API 23, because || stops evaluating once the SDK
        // check is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
