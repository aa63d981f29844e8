/*
 * Holds the permissions one app requests within one group and condenses the dangerous ones into a
 * single state for a switch-like label: 1 when any is granted, a negative count when some are
 * unknown and none granted, 0 otherwise.
 */
package com.rentaria.sec01.data;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.rentaria.sec01.R;

import java.util.ArrayList;

public class AppPermissionGroupData
{
    public final AppData app;
    public final PermissionGroupData data;

    public AppPermissionGroupData(AppData app, PermissionGroupData data)
    {
        this.app = app;
        this.data = data;

        permissions = new ArrayList<>(8);
    }

    // 1 if any dangerous permission is granted, otherwise minus the number with unknown grant state
    public int getActiveDangerousPermissions()
    {
        // Example: dangerous permissions unknown, false, unknown give -2; add a granted one
        // anywhere and the result is 1; non-dangerous entries and an empty list give 0.
        int unknownCount = 0;
        for (AppPermissionData permItem : permissions)
        {
            if (permItem.data.isDangerous())
            {
                if (permItem.isGranted())
                    return 1;
                else if (!permItem.isNotGranted())
                    ++unknownCount;
            }
        }
        return -unknownCount;
    }

    public final ArrayList<AppPermissionData> permissions;

    public void addPermission(AppPermissionData item) {
        // contains uses equals, which AppPermissionData does not override, so only the same object
        // counts as a duplicate.
        if (!permissions.contains(item))
            permissions.add(item);
    }

    public void updateSwitchText(Activity context, TextView switchView) {
        if (switchView!=null) {
            switchView.setVisibility(View.VISIBLE);
            // Clears the background to transparent before choosing text and colour from the sign
            // of the state.
            switchView.setBackgroundColor(0);
            int permCount = getActiveDangerousPermissions();
            if (permCount<0) {
                switchView.setText(R.string.unknown);
                switchView.setTextColor(ContextCompat.getColor(context,R.color.colorText));
            } else if (permCount>0) {
                switchView.setText(R.string.on);
                switchView.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
            } else {
                switchView.setText(R.string.off);
                switchView.setTextColor(ContextCompat.getColor(context,R.color.colorDisable));
            }
        }
    }
}
