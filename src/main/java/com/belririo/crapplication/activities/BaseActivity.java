package com.belririo.crapplication.activities;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.Unbinder;

import com.belririo.crapplication.models.PermissionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: layout, view binding and runtime permissions.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String LOG_TAG = "CRApplication";

    private static final int PERMISSIONS_REQUEST = 100;

    protected Unbinder mUnbinder;

    protected void initLayout(int layoutId) {
        setContentView(layoutId);
    }

    @Override
    protected void onDestroy() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) { }

    protected PermissionModel checkPermissionStatus(String permission) {
        PermissionModel model = new PermissionModel(permission);
        model.granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        model.rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        return model;
    }

    protected void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            List<PermissionModel> result = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                PermissionModel model = new PermissionModel(permissions[i]);
                model.granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                result.add(model);
            }
            permissionResultHandler(result);
        }
    }

    /**
     * Receives the answer to requestPermissions; screens that ask override it.
     */
    protected void permissionResultHandler(List<PermissionModel> data) { }
}
