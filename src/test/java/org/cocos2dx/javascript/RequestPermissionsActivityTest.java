/*
 * Robolectric tests for RequestPermissionsActivity as the app's launcher. Each test grants a
 * chosen subset of four permissions, then starts the activity from the package's launch intent. It
 * checks one of two outcomes: a request for only the missing permissions with code 100, or an
 * immediate CustomSplashActivity start followed by finishing.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsActivityTest {
    /**
     * Order matters: the expected request arrays are this list with the granted entries removed.
     */
    private static final String[] ALL = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private RequestPermissionsActivity launch(String... granted) {
        // Grants are set on the application before setup, so onCreate sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.cocos2dx.javascript");
        // Confirms the manifest's launcher entry is RequestPermissionsActivity.
        assertEquals(RequestPermissionsActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the request or redirect has already happened.
        return Robolectric.buildActivity(RequestPermissionsActivity.class, intent).setup().get();
    }

    private static void assertSplashOpened(RequestPermissionsActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomSplashActivity.class.getName(), next.getComponent().getClassName());
        // Exact equality, so any extra flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForExactlyTheMissingPermissions() {
        RequestPermissionsActivity activity = launch(ALL[0], ALL[2]);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {ALL[1], ALL[3]}, request.requestedPermissions);
        assertEquals(100, request.requestCode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void opensSplashAtOnceWithNothingToAsk() {
        // SDK 22 predates runtime permissions, so nothing is asked even with none granted;
        // restored to 35 so the second launch uses the normal path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        RequestPermissionsActivity activity = launch();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertSplashOpened(activity);

        activity = launch(ALL);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertSplashOpened(activity);
    }

    @Test
    public void answerOpensSplashEvenWhenDeniedAndOtherCodesAreIgnored() {
        RequestPermissionsActivity activity = launch();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(ALL, request.requestedPermissions);
        int[] denied = {-1, -1, -1, -1};
        // Clears earlier starts so assertSplashOpened sees only what the result handler starts.
        shadowOf(activity).clearNextStartedActivities();

        // A mismatched request code must leave the activity running.
        activity.onRequestPermissionsResult(request.requestCode + 1, ALL, denied);
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(request.requestCode, ALL, denied);
        assertSplashOpened(activity);
    }
}
