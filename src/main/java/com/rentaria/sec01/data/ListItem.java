/*
 * Contract for one row of an item list: its name, id, texts and image, the layout it binds into,
 * binding and releasing a view holder, click handling, and creating the tasks that load its child
 * items.
 */
package com.rentaria.sec01.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.ItemListTaskListener;
import com.rentaria.sec01.ItemListView;

public interface ListItem {
    String getName();
    String getId();

    String getDisplayText();
    String getDesc();
    Drawable getImage();

    int getLayoutResId();

    void refreshData(Context context);

    void onBindView(Activity activity, ItemListView.ViewHolder viewHolder);

    void onViewRecycled(ItemListView.ViewHolder viewHolder);

    boolean onClick(Activity activity);

    ItemListTask createChildren(Activity activity, ItemList itemList);
    ItemListTask createItemListTask(ItemListTaskListener listener);
}
