/*
 * Contract for a cancellable loader that fills an ItemList with children once it has finished.
 */
package com.rentaria.sec01;

import android.app.Activity;

import com.rentaria.sec01.data.ItemList;

public interface ItemListTask {
    void executeTask();

    void cancelTask();

    void createChildren(Activity activity, ItemList itemListContent);
}
