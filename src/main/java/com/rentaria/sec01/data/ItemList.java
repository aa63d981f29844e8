package com.rentaria.sec01.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of one screen, in display order.
 */
public class ItemList {
    private final List<ListItem> items = new ArrayList<>();

    private static final Comparator<ListItem> byDisplayText = new Comparator<ListItem>() {
        @Override
        public int compare(ListItem a, ListItem b) {
            return String.CASE_INSENSITIVE_ORDER.compare(a.getDisplayText(), b.getDisplayText());
        }
    };

    public void add(ListItem item) {
        items.add(item);
    }

    public ListItem at(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    /**
     * Orders the rows from start on by their display text, ignoring case. Earlier rows stay where
     * they are.
     */
    public void sort(int start) {
        sort(start, byDisplayText);
    }

    public void sort(int start, Comparator<ListItem> comparator) {
        Collections.sort(items.subList(start, items.size()), comparator);
    }
}
