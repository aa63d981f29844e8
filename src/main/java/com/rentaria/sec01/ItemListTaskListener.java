/*
 * Callbacks a task uses to open an asset by file name and to report that it has finished.
 */
package com.rentaria.sec01;

import java.io.IOException;
import java.io.InputStream;

public interface ItemListTaskListener {

    InputStream openAsset(ItemListTask task, String fn) throws IOException;

    void onTaskCompleted(ItemListTask task);

}
