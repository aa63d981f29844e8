/*
 * Plain text row with an empty id and name, drawn with the text-only layout.
 */
package com.rentaria.sec01.item;

import com.rentaria.sec01.R;

public class TextItem extends NormalListItem {
    public TextItem(String text) {
        super("", "", text, null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_list_content_text;
    }
}
