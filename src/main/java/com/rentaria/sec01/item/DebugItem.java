/*
 * Diagnostic row that, when bound, lists one warning line for each missing grant: usage-stats
 * access and the package-size permission. All checks use the context given at construction, not
 * the binding activity.
 */
package com.rentaria.sec01.item;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.content.ContextCompat;

import com.rentaria.sec01.ItemListView;
import com.rentaria.sec01.data.PermissionUtil;

public class DebugItem extends NormalListItem {
    private Context context;

    public DebugItem(Context context) {
        super("Debug", "Debug", "Debug", null);
        this.context = context;
    }

    @Override
    public void onBindView(Activity activity, ItemListView.ViewHolder holder) {
        // The image is set directly, without the base class's resource fallback or color filter.
        if (holder.mImageView != null) {
            holder.mImageView.setImageDrawable(getImage());
        }
        if (holder.mStateView != null) {
            // Starts empty, so when both checks pass the state view shows no text.
            String v = "";
            // Usage-stats access is an app-op grant, so it is checked through app ops for this
            // app's own package and uid.
            if (!PermissionUtil.checkOpsPermission(context,
                    context.getPackageName(),
                    Process.myUid(),
                    "android.permission.PACKAGE_USAGE_STATS")) {
                v += "PACKAGE_USAGE_STATS not granted!\n";
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_PACKAGE_SIZE) !=
                    PackageManager.PERMISSION_GRANTED) {
                v += "GET_PACKAGE_SIZE not granted!\n";
            }
            holder.mStateView.setText(v);
        }
    }
}
