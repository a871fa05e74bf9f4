/*
 * Gates app launch on runtime permissions, then opens the splash screen. On Android 6.0 and newer,
 * it checks phone state, storage, calendar and fine location, and collects the ones not yet
 * granted. Missing ones are requested in a single system dialog, and the result callback advances.
 * Otherwise it advances at once.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionsActivity extends Activity {
    /**
     * Identifies this activity's permission request so the callback can match its own result.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Permissions found missing during this creation, in check order. Only
     * checkAndRequestPermissions fills it.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //6.0以下不需要动态获取权限
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkAndRequestPermissions();
        } else {
            nextActivity();
        }
    }

    private void nextActivity(){
        Intent intent = new Intent(this, CustomSplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing removes this gate from the back stack, so Back from the splash screen does not
        // return here.
        finish();
    }

    /**
     * 检查缺少的权限
     */
    private void checkAndRequestPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_CALENDAR") != PackageManager.PERMISSION_GRANTED){
            mNeedRequestPMSList.add("android.permission.WRITE_CALENDAR");
        }

        if (ActivityCompat.checkSelfPermission(this,"android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED){
            mNeedRequestPMSList.add("android.permission.ACCESS_FINE_LOCATION");
        }

        // An empty list means all four are already granted. No request is made, so no callback
        // would come, and the hand-off happens here instead.
        if (mNeedRequestPMSList.size() == 0){
            nextActivity();
            return;
        }

        //系统提供权限申请结果返回调用接口
        String[] permissions = new String[mNeedRequestPMSList.size()];
        // Copies the list into the presized array, keeping the check order.
        mNeedRequestPMSList.toArray(permissions);
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Results with any other request code are ignored, leaving this activity open.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            if (hasNecessaryPMSGranted()) {
                nextActivity();
            } else {
                nextActivity();
            }
        }
    }


    /**
     * 判断启动游戏必要权限是否已经授权通过
     * @return true通过
     */
    private boolean hasNecessaryPMSGranted() {
        // Only phone state and storage count here. Calendar and location are not required.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
