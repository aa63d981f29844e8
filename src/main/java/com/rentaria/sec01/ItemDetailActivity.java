package com.rentaria.sec01;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.rentaria.sec01.data.ItemFactory;

/**
 * Shows the item whose id the intent carries, as ItemListActivity does for the main list.
 */
public class ItemDetailActivity extends ItemListActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String id = getIntent().getStringExtra(ItemDetailFragment.ARG_ITEM_ID);
        // The activity's title is what the action bar shows, so it carries the item's text.
        setTitle(ItemFactory.createWithId(this, id).getDisplayText());

        setContentView(R.layout.activity_item_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (savedInstanceState == null) {
            Fragment fragment = ItemListActivityBase.CreateDetailFragment(id);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment)
                    .commit();
        }
    }
}
