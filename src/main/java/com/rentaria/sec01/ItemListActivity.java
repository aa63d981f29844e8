/*
 * Resolves an item id from the launching intent, using "MainList" when it is absent or empty, and
 * hosts an ItemDetailFragment for that id under a toolbar.
 */
package com.rentaria.sec01;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.rentaria.sec01.data.ItemFactory;

public class ItemListActivity extends ItemListActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // IDが指定されていなければ、特殊なID指定のメインリストを利用する
        String id = getIntent().getStringExtra(ItemDetailFragment.ARG_ITEM_ID);
        if(id == null || id.isEmpty()) {
            id = "MainList";
        }

        // ItemListActivityでは、メインリスト（あれば）を開始するように設定しておく
        ItemFactory.createWithId(this, id);

        setContentView(R.layout.activity_item_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so no duplicate is stacked.
        if (savedInstanceState == null) {
            Fragment fragment = ItemListActivityBase.CreateDetailFragment(id);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment)
                    .commit();
        }
    }

}
