/*
 * Shows a single value with an empty id and name, drawn with the sub-detail row layout.
 */
package com.rentaria.sec01.item;

import com.rentaria.sec01.R;

public class SubDetailValueItem extends NormalListItem {

    public SubDetailValueItem(String value) {
        super("", "", value, null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_list_content_sub_detail;
    }
}
