// Stand-in for UpdateAppUtils: only the members this app calls.
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * When the server's version code is above the app's own, asks to update; confirming opens the apk
 * path (ACTION_VIEW). A forced update cannot be dismissed without confirming.
 */
public class UpdateAppUtils {
    private final Activity mActivity;
    private int mServerVersionCode;
    private String mApkPath;
    private boolean mForce;

    private UpdateAppUtils(Activity activity) {
        mActivity = activity;
    }

    public static UpdateAppUtils from(Activity activity) {
        return new UpdateAppUtils(activity);
    }

    /** Only version codes are compared here, whatever the mode. */
    public UpdateAppUtils checkBy(int checkBy) {
        return this;
    }

    public UpdateAppUtils serverVersionCode(int serverVersionCode) {
        mServerVersionCode = serverVersionCode;
        return this;
    }

    public UpdateAppUtils apkPath(String apkPath) {
        mApkPath = apkPath;
        return this;
    }

    public UpdateAppUtils isForce(boolean force) {
        mForce = force;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void update() {
        int versionCode;
        try {
            versionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (mServerVersionCode <= versionCode) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle("发现新版本")
                .setMessage("是否下载并安装新版本？")
                .setCancelable(!mForce)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mApkPath)));
                    }
                });
        if (!mForce) builder.setNegativeButton("以后再说", null);
        builder.show();
    }
}
