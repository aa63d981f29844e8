/*
 * Error-styled row asking the user to grant usage access; tapping it opens the system usage-access
 * settings. The static isGranted check reports whether access is held, and MainListItem uses it to
 * choose between this row and the usage-based lists.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.rentaria.sec01.ItemListView;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.PermissionUtil;

public class NeedUsageStatsPermissionItem extends NormalListItem {

    Context context;
    String desc;

    public NeedUsageStatsPermissionItem(Context context, String displayText) {
        super("NeedUsageStatsPermissionItem", "NeedUsageStatsPermissionItem", displayText, null);
        // The description is resolved once, at construction.
        desc = context.getString(R.string.need_usage_stats_permission);
        this.context = context;
        nextImage2Res = R.drawable.ic_setting;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_list_content_error;
    }

    @Override
    public void onBindView(Activity activity, ItemListView.ViewHolder holder) {
        if (holder.mTextView != null) {
            holder.mTextView.setText(getDisplayText());
        }
        if (holder.mStateView != null) {
            holder.mStateView.setText(getDesc());
        }
    }

    @Override
    public boolean onClick(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // A grant made there shows up the next time MainListItem builds its children, since
        // isGranted runs then.
        activity.startActivity(intent);
        return true;
    }

    public static boolean isGranted(Context context) {
        // Checked through app ops for this process's uid, because usage access is an app-op grant.
        return PermissionUtil.checkOpsPermission(context,
                context.getPackageName(),
                Process.myUid(),
                "android.permission.PACKAGE_USAGE_STATS");
    }
}
