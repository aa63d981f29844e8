/*
 * Placeholder row that shows a spinning image while content loads. It carries no data, opens
 * nothing, builds no children and ignores refreshes; its only behavior is starting the rotation on
 * bind.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.ItemListTaskListener;
import com.rentaria.sec01.ItemListView;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.ListItem;

public class LoadingImageItem implements ListItem {
    @Override
    public String getId() {
        // The id, name, text and description are all empty, so nothing identifies this row.
        return "";
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getDisplayText() {
        return "";
    }

    @Override
    public String getDesc() {
        return "";
    }

    @Override
    public Drawable getImage() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_list_content_loading;
    }

    @Override
    public void onBindView(Activity activity, ItemListView.ViewHolder holder) {
        if (holder.mImageView != null) {
            // Reuses an animation already attached to the view, so rebinding the same view does
            // not restart the spin.
            Animation a = holder.mImageView.getAnimation();
            if (a == null) {
                a = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                // Repeats without end; recycling here does nothing, so the animation stays on the
                // view.
                a.setRepeatCount(Animation.INFINITE);
                holder.mImageView.startAnimation(a);
            }
        }
    }

    @Override
    public void onViewRecycled(ItemListView.ViewHolder holder) {

    }

    @Override
    public boolean onClick(Activity activity) {
        return false;
    }

    @Override
    public ItemListTask createItemListTask(ItemListTaskListener listener) {
        return null;
    }

    @Override
    public ItemListTask createChildren(Activity activity, ItemList items) {
        return null;
    }

    /**
     * Unlike NormalListItem, this does not reload the app list.
     */
    @Override
    public void refreshData(Context context) {

    }
}
