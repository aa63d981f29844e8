/*
 * Label/value row whose value text can change after it is shown, including from background threads
 * through an Updator handle. The item remembers the holder it is bound to, so updateDesc can write
 * straight into it, and forgets the holder on recycle. Creating a new Updator detaches the
 * previous one, so only the latest handle can push text. Tapping opens the url when one is set.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.rentaria.sec01.ItemListView;
import com.rentaria.sec01.R;

public class DetailValueItem extends NormalListItem {
    public String desc, url;
    /**
     * When true, the row uses the invisible layout instead of the detail layout.
     */
    public boolean setAsGone = false;
    /**
     * Holder currently showing this item, or null after recycling; while null, updates only change
     * the stored text.
     */
    private ItemListView.ViewHolder view;
    private Updator updator;

    public DetailValueItem(String displayText, String desc) {
        // -1 means no trailing image, because NormalListItem clears the trailing icon for negative
        // values.
        this(displayText, desc, -1, null);
    }

    public DetailValueItem(String displayText, String desc, int nextImage2Res, String url) {
        super("", "", displayText, null);
        this.desc = desc;
        this.nextImage2Res = nextImage2Res;
        this.url = url;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public int getLayoutResId() {
        if (setAsGone)
            return R.layout.item_list_content_invisible;
        return R.layout.item_list_content_detail;
    }

    @Override
    public void onBindView(Activity activity, ItemListView.ViewHolder holder) {
        // Stored before the base bind, so later updateDesc calls reach this holder.
        view = holder;
        super.onBindView(activity, holder);
    }

    @Override
    public void onViewRecycled(ItemListView.ViewHolder holder) {
        view = null;
        // Recycling also detaches any outstanding Updator, so late updates from it are dropped.
        if (updator != null) {
            updator.clear();
            updator = null;
        }

        super.onViewRecycled(holder);
    }

    /**
     * Touches the view directly, so it must run on the UI thread. Updator.update posts to that
     * thread for callers elsewhere.
     */
    public void updateDesc(String desc) {
        this.desc = desc;
        if (view != null && view.mStateView != null) {
            view.mStateView.setText(getDesc());
        }
    }

    public Updator createUpdator(Activity activity) {
        // Clearing the old handle turns its pending and future updates into no-ops.
        if (updator != null) {
            updator.clear();
        }
        updator = new Updator(activity, this);
        return updator;
    }

    /**
     * Changes only the stored fields; the view shows them on the next bind.
     */
    public void setValues(String displayText, String desc, int nextImage2Res, String url) {
        this.displayText = displayText;
        this.desc = desc;
        this.nextImage2Res = nextImage2Res;
        this.url = url;
    }

    @Override
    public boolean onClick(Activity activity) {
        if (url != null) {
            // If no app can handle the url, the error is logged and the tap still counts as
            // handled.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return super.onClick(activity);
        }
    }

    public static class Updator {
        public Activity activity;
        public DetailValueItem target;

        Updator(Activity activity, DetailValueItem target) {
            this.activity = activity;
            this.target = target;
        }

        public void clear() {
            target = null;
            activity = null;
        }

        /**
         * Checks the fields twice: here to skip posting, and again inside the runnable, because
         * clear may run before the runnable executes.
         */
        public void update(final String desc) {
            if (activity == null || target == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (target != null) {
                        target.updateDesc(desc);
                    }
                }
            });
        }
    }
}
