/*
 * Base row that holds id, name, display text and image and binds them to a view holder. updateView
 * picks a drawable or a resource image, applies or clears a tint, hides the state line when the
 * description is empty, and shows or clears the trailing icon. Subclasses override the
 * description, layout, click handling and child creation. The default refresh reloads the shared
 * app list.
 */
package com.rentaria.sec01.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.rentaria.sec01.ItemListTask;
import com.rentaria.sec01.ItemListTaskListener;
import com.rentaria.sec01.ItemListView;
import com.rentaria.sec01.R;
import com.rentaria.sec01.data.AppList;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.ListItem;

public class NormalListItem implements ListItem {
    public static final String Prefix = "Permission:";

    /**
     * Fixed at construction; the display text and image can still change through subclasses or
     * setters.
     */
    private final String id, name;

    protected String displayText;
    protected Drawable image;

    /**
     * -1 means no resource image; updateView uses it only when no drawable is set.
     */
    protected int imageRes = -1;
    /**
     * Trailing icon resource; any negative value clears the trailing image.
     */
    protected int nextImage2Res = -1;

    /**
     * 0 means no tint, so a color whose int value is 0 can never be applied as a filter.
     */
    protected int imageColorFilter = 0;


    public NormalListItem(String id, String name, String displayText, Drawable image) {
        this.id = id;
        this.name = name;
        this.displayText = displayText;
        this.image = image;
    }

    public void setImageResource(int res) {
        // Drops the drawable so the resource is shown, because a drawable takes priority in
        // updateView.
        this.image = null;
        this.imageRes = res;
    }

    public void setImageColorFilter(int c) {
        this.imageColorFilter = c;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayText() {
        return displayText;
    }

    @Override
    public String getDesc() {
        return "";
    }

    @Override
    public Drawable getImage() {
        return image;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_list_content;
    }

    @Override
    public void onBindView(Activity activity, ItemListView.ViewHolder holder) {
        updateView(holder);
    }

    protected void updateView(ItemListView.ViewHolder holder) {
        if (holder.mImageView != null) {
            Drawable img = getImage();
            // A drawable wins over the resource. With image null and imageRes -1,
            // setImageDrawable(null) clears the view.
            if (img == null && imageRes >= 0) {
                holder.mImageView.setImageResource(imageRes);
            } else {
                holder.mImageView.setImageDrawable(img);
            }
            // Always sets or clears the tint, since a reused view may still carry the previous
            // row's filter.
            if (imageColorFilter != 0) {
                holder.mImageView.setColorFilter(imageColorFilter);
            } else {
                holder.mImageView.clearColorFilter();
            }
        }
        if (holder.mTextView != null) {
            String name = getDisplayText();
            holder.mTextView.setText(name);
        }
        if (holder.mStateView != null) {
            String desc = getDesc();
            // A null description is treated as empty, so the state line is hidden.
            if (desc == null) {
                desc = "";
            }
            holder.mStateView.setVisibility(desc.isEmpty() ? View.GONE : View.VISIBLE);
            holder.mStateView.setText(desc);
        }
        if (holder.mNextImageView != null) {
            // Cleared explicitly so a reused view does not keep the previous row's icon.
            if (nextImage2Res < 0) {
                holder.mNextImageView.setImageDrawable(null);
            } else {
                holder.mNextImageView.setImageResource(nextImage2Res);
            }
        }
    }

    @Override
    public void onViewRecycled(ItemListView.ViewHolder holder) {
    }

    @Override
    public boolean onClick(Activity activity) {
        // By default a tap is reported as handled.
        return true;
    }

    @Override
    public ItemListTask createItemListTask(ItemListTaskListener listener) {
        return null;
    }

    @Override
    public ItemListTask createChildren(Activity activity, ItemList items) {
        return null;
    }

    @Override
    public void refreshData(Context context) {
        // Reloads the shared app list, not just this row.
        AppList.refresh(context);
    }
}
