/*
 * Base for entries that open an app list. It stores a description from a string resource and binds
 * only the icon, title and state views; subclasses choose the icon and add children.
 */
package com.rentaria.sec01.item;

import android.app.Activity;

import com.rentaria.sec01.ItemListView;
import com.rentaria.sec01.R;

/*  アプリ一覧を表示するアイテム基本クラス
 */
public class AppListItemBase  extends NormalListItem {
	public final String desc;
	protected int iconRes;

	public AppListItemBase(Activity activity, String id, int nameRes, int descRes)
	{
		super(id, id, activity.getString(nameRes), null);
		desc = activity.getString(descRes);
		// Default icon; subclasses overwrite it after super().
		iconRes = R.drawable.ic_list;
	}

	//-----------------------------------------------------------------------
	//  Properties
	//-----------------------------------------------------------------------
	@Override
	public String getDesc() { return desc; }

	@Override
	public int getLayoutResId() { return R.layout.item_list_content_detail; }

	//-----------------------------------------------------------------------
	//  Methods
	//-----------------------------------------------------------------------
	@Override
	public void onBindView(Activity activity, ItemListView.ViewHolder holder) {
		// accessing only .mImageView, .mTextView, .mStateView
		if (holder.mImageView != null) {
			holder.mImageView.setImageResource(iconRes);
			// A zero filter means no tint, so any tint already on the view is cleared.
			if (imageColorFilter != 0) {
				holder.mImageView.setColorFilter(imageColorFilter);
			} else {
				holder.mImageView.clearColorFilter();
			}
		}
		// Each view is set only if the holder has it, so layouts lacking one still bind.
		if (holder.mTextView != null) {
			holder.mTextView.setText(getDisplayText());
		}
		if (holder.mStateView != null) {
			// The state view shows the description string.
			holder.mStateView.setText(getDesc());
		}
	}

	@Override
	public boolean onClick(Activity activity) { return false; }
}
