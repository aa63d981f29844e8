/*
 * RecyclerView adapter over an ItemList that passes layout choice and binding to each ListItem.
 * getItemViewType returns the item's layout resource id, which onCreateViewHolder inflates
 * directly, so each distinct layout is its own view type. Clicks are forwarded to a Listener with
 * the bound position, and setItemList swaps the whole list and redraws.
 */
package com.rentaria.sec01;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentaria.sec01.data.ItemList;
import com.rentaria.sec01.data.ListItem;

public class ItemListView extends RecyclerView.Adapter<ItemListView.ViewHolder> {

    public interface Listener {
        void onClick(View v, int position);
    }

    private Activity activity;

    private Listener listener;

    private ItemList items;

    public ItemListView(Activity activity, Listener listener, ItemList items) {
        this.activity = activity;
        this.listener = listener;
        this.items = items;
    }

    public void setItemList(ItemList items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type of 0 means the item gave no layout. For example, getLayoutResId returning 0
        // inflates item_list_content.
        if(viewType == 0) {
            viewType = R.layout.item_list_content;
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The item is stored on the holder so that onViewRecycled can tell the same item to
        // release it.
        holder.mItem = items.at(position);
        holder.mItem.onBindView(activity, holder);

        // The click listener captures the position at bind time. Each rebind replaces the
        // listener, so it matches the holder's current position.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, clicks are ignored.
                if(listener != null) {
                    listener.onClick(v, position);
                }
            }
        });
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        if(holder.mItem != null) {
            holder.mItem.onViewRecycled(holder);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        ListItem listItem = items.at(position);
        return listItem.getLayoutResId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder looks up every known child id. Any id missing from the inflated layout leaves its
     * field null, so items must only use the views their layout has.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageView;
        public final TextView mTextView;
        public final TextView mStateView;
        public final ImageView mNextImageView;
        public final Button mButtonView;
        public ListItem mItem; // ViewHolderとアイテムとを結び付けるためにデータを保持しておく

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = (ImageView) view.findViewById(R.id.image);
            mTextView = (TextView) view.findViewById(R.id.text);
            mStateView = (TextView) view.findViewById(R.id.state);
            mNextImageView = (ImageView) view.findViewById(R.id.image_next);
            mButtonView = (Button) view.findViewById(R.id.button);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTextView.getText() + "'";
        }

    }

}
