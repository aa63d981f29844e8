/*
 * Base activity for the list screens. It builds detail fragments that carry an item id in their
 * arguments, and passes runtime permission results for RequestPermissionManager's request code to
 * that manager's singleton.
 */
package com.rentaria.sec01;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.rentaria.sec01.permission.RequestPermissionManager;

public class ItemListActivityBase extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The id is stored under ARG_ITEM_ID, the key ItemDetailFragment.onCreate reads. It is set
     * before the fragment is attached.
     */
    public static Fragment CreateDetailFragment(String id) {
        Bundle arguments = new Bundle();
        arguments.putString(ItemDetailFragment.ARG_ITEM_ID, id);
        Fragment fragment = new ItemDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only REQUEST_CODE goes to RequestPermissionManager. Only the first result is
        // checked. An empty result array, as from an interrupted request, counts as denied.
        if(requestCode == RequestPermissionManager.REQUEST_CODE) {
            boolean isGranted = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            RequestPermissionManager.getInstance().onRequestResult(isGranted);
        }
        // super is called for every request code, so other handling of permission results still
        // runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
