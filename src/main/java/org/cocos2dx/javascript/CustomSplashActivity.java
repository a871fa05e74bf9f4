package org.cocos2dx.javascript;

import android.app.Activity;

/**
 * The app's splash screen, opened by RequestPermissionsActivity.
 */
public class CustomSplashActivity extends Activity {
}
