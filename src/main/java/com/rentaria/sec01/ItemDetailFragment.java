/*
 * Shows the children of one item, chosen by the id in the fragment's arguments, in a RecyclerView,
 * and keeps its progress indicators in step with the shared RefreshManager. onCreate builds the
 * ListItem and a first ItemList before any view exists, and onCreateView hands that list to an
 * ItemListView adapter. When the item supplies an ItemListTask, the list holds only a
 * LoadingImageItem until onTaskCompleted rebuilds it from the task. While the fragment is started
 * it listens to RefreshManager, and when an update finishes it cancels any outstanding task and
 * rebuilds the list for the same id.
 */
package com.rentaria.sec01;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.rentaria.sec01.data.ItemFactory;
import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.ListItem;
import com.rentaria.sec01.data.RefreshManager;
import com.rentaria.sec01.item.LoadingImageItem;

import java.io.IOException;
import java.io.InputStream;

public class ItemDetailFragment extends Fragment implements ItemListTaskListener, ItemListView.Listener, SwipeRefreshLayout.OnRefreshListener, RefreshManager.Listener {

    // フラグメントに渡す引数のキー名.
    // ここでは表示するコンテンツのIDとして利用する.
    public static final String ARG_ITEM_ID = "item_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments.containsKey(ARG_ITEM_ID)) {
            updateItemListWithId(getArguments().getString(ARG_ITEM_ID));
            // The state is recorded here so that the first updateRefreshState call, from
            // onCreateView, sees no change. For example, if an update is already running, both
            // values are true and the list just built is not rebuilt a second time.
            isUpdating = RefreshManager.getInstance().isUpdating();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView =inflater.inflate(R.layout.item_detail, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        View recyclerView = rootView.findViewById(R.id.item_list);
        assert recyclerView != null;
        setupRecyclerView((RecyclerView) recyclerView);
        // This must run after setupRecyclerView, because an update that has just finished makes
        // updateRefreshState call itemListView.setItemList.
        updateRefreshState();

        return rootView;
    }

    /**
     * The adapter starts with the list built in onCreate. Later rebuilds reach it through
     * setItemList, not through this method.
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        // アイテムリストを表示させる際に表示内容をカスタマイズするためのカスタムアダプタを利用する.
        // 引数は、アイテムリストを表示するコンテキスト（この場合、アクティビティ）とアイテムリストデータソース.
        itemListView = new ItemListView(getActivity(), this, items);
        recyclerView.setAdapter(itemListView);
    }

    /**
     * The id is kept so that updateRefreshState can rebuild the same item's list after a refresh.
     */
    private String id;
    private ListItem item;
    /**
     * This is non-null while a task for the current item is outstanding. onTaskCompleted compares
     * against it to ignore results from a replaced task.
     */
    ItemListTask itemListTask;
    private ItemList items;
    RecyclerView recyclerView;
    ItemListView itemListView;

    @Override
    public void onClick(View v, int position) {
        final ListItem item = items.at(position);
        // A true result means the item handled the click itself. Otherwise another detail screen
        // is opened for that item's id, with a slide animation.
        if (item.onClick(getActivity())) {
            // 処理が終わったので抜ける
        } else {

            // クリックしたアイテムの詳細を表示するためのアクティビティを開始する
            // アイテムの詳細情報は、アイテムのIDをアクティビティに送信することで行う

            final Context context = v.getContext();
            Intent intent = new Intent(context, ItemDetailActivity.class);
            intent.putExtra(ItemDetailFragment.ARG_ITEM_ID, item.getId());
            context.startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }
    }

    ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    boolean isUpdating;

    /**
     * The progress bar changes at once. The swipe indicator is changed only when it differs from
     * the requested state, and the change is deferred through post onto the view's queue.
     */
    void setRefreshing(final boolean v) {
        if(progressBar != null) {
            progressBar.setVisibility(v ? View.VISIBLE : View.GONE);
        }
        if(swipeRefreshLayout != null) {
            if(swipeRefreshLayout.isRefreshing() != v) {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(v);
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh() {
        // With no item the gesture does nothing. Its indicator is cleared only through
        // setRefreshing, the next time updateRefreshState runs.
        if(item != null) {
            item.refreshData(getContext());
        }
    }

    /**
     * A rebuild happens only on the change from updating to idle. For example, stored true and now
     * false gives isChanged true, so the task is cancelled and the list is rebuilt. Stored false
     * and now true only turns the indicators on and updates the progress.
     */
    private void updateRefreshState() {
        boolean nowUpdating = RefreshManager.getInstance().isUpdating();
        boolean isChanged = (isUpdating != nowUpdating);
        isUpdating = nowUpdating;

        setRefreshing(isUpdating);

        if(isUpdating) {
            progressBar.setMax(RefreshManager.getInstance().getProgressMax());
            progressBar.setProgress(RefreshManager.getInstance().getProgressValue());
        }

        if(isChanged && !isUpdating) {
            // The task must be cancelled first. updateItemListWithId starts a task only when
            // itemListTask is null, so without this the old task would be kept and its stale
            // result shown.
            cancelItemListTask();
            updateItemListWithId(id);
            itemListView.setItemList(items);
        }
    }

    private void cancelItemListTask() {
        if(itemListTask != null) {
            itemListTask.cancelTask();
            itemListTask = null;
        }
    }

    /**
     * This recreates the ListItem for the id and builds a fresh list. If a task is outstanding the
     * list holds a single LoadingImageItem; otherwise the item fills the list synchronously. When
     * itemListTask is already set, no new task is started, but the list still shows the loading
     * placeholder.
     */
    private void updateItemListWithId(String id) {

        Activity activity = getActivity();

        // idから ListItem を生成する
        this.id = id;
        this.item = ItemFactory.createWithId(activity,id);

        // アイテムリスト取得のためのタスクがあれば開始する
        if(itemListTask == null) {
            itemListTask = item.createItemListTask(this);
            if(itemListTask != null) {
                itemListTask.executeTask();
            }
        }

        // A new ItemList is created instead of clearing the old one, so the adapter keeps its
        // current list until setItemList swaps it.
        items = new ItemList();
        if(itemListTask == null) {
            item.createChildren(activity, items);
        } else {
            items.add(new LoadingImageItem());
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only between onStart and onStop. The following
        // updateRefreshState catches up on any change made while the fragment was stopped.
        RefreshManager.getInstance().addListener(this);
        updateRefreshState();
    }

    @Override
    public void onStop() {
        RefreshManager.getInstance().removeListener(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // This stops any task still outstanding when the fragment is destroyed.
        cancelItemListTask();
        super.onDestroy();
    }

    @Override
    public void onUpdateRefreshState() {
        updateRefreshState();
    }

    @Override
    public void onDataSetChanged() {
        itemListView.notifyDataSetChanged();
    }

    @Override
    public InputStream openAsset(ItemListTask task, String fn) throws IOException {
        // Task file names are resolved against the hosting activity's assets.
        return getActivity().getAssets().open(fn);
    }

    @Override
    public void onTaskCompleted(ItemListTask task) {
        // アイテムリストの取得と解析が終わったので、アイテムリストを作り直して、RecyclerViewに表示
        if(itemListTask == task) {
            items = new ItemList();
            itemListTask.createChildren(getActivity(), items);
            itemListView.setItemList(items);
        }
    }

}
