package com.sollevel.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionHelperTest {

    @Test
    public void asksTheHostForMissingPermissionsAndHandsBackTheResults() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(RuntimePermissionHelper.class, "permissions", null);
        RuntimePermissionHelper helper = RuntimePermissionHelper.getInstance(app);

        final List<RuntimePermissionData> asked = new ArrayList<>();
        helper.setPermissionRequestCallback(new ISMCPermissionRequestCallback() {
            @Override
            public void onPermissionRequest(RuntimePermissionData data, ISMCPermissionResponseCallback response) {
                asked.add(data);
            }
        });
        // None of location, phone and storage is held: all three are asked for at once.
        assertEquals(1, asked.size());
        assertEquals(RuntimePermissionHelper.REQUEST_CODE, asked.get(0).getRequestCode());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                asked.get(0).getPermissions());

        final List<String> results = new ArrayList<>();
        PermissionRequestCallback callback = new PermissionRequestCallback() {
            @Override
            public void onPermissionResponse(String permission, PermissionResponseType response) {
                results.add(permission + "=" + response);
            }
        };
        helper.askTelephonyPermission(callback);
        assertEquals(2, asked.size());
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.get(1).getPermissions());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        helper.onRequestPermissionsResult(asked.get(1).getRequestCode(),
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[android.permission.READ_PHONE_STATE=GRANTED]", results.toString());

        // A permission already held is not asked for again.
        helper.askTelephonyPermission(callback);
        assertEquals(2, asked.size());

        // A result for a permission asked through checkPermissions is handled by its own callback.
        assertFalse(helper.checkPermissions(RuntimePermissionHelper.LOG, RuntimePermissionHelper.REQUEST_CODE));
        assertEquals(3, asked.size());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.get(2).getPermissions());
        helper.onRequestPermissionsResult(RuntimePermissionHelper.REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, results.size());
    }
}
