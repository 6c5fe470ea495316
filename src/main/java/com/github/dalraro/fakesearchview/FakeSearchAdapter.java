/*
 * Adapter base whose shown rows can be narrowed by a text query. The list passed in is the visible
 * list and is kept by reference, while a copy taken at construction is the full set every query
 * filters from. FakeSearchFilter picks items whose match accepts the query, then replaces the
 * visible list's contents and notifies the view; subclasses supply the row views.
 */
package com.github.dalraro.fakesearchview;

import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class FakeSearchAdapter<T extends SearchItem> extends BaseAdapter implements Filterable {
    /**
     * The caller's list itself; publishResults clears and refills it, so the caller sees each
     * filter result.
     */
    protected final List<T> items;
    private final Filter filter = new FakeSearchFilter();
    /**
     * Snapshot of the items at construction; later changes to the caller's list are not filtered.
     */
    private final List<T> shallowCopy;

    public FakeSearchAdapter(List<T> items) {
        this.items = items;
        this.shallowCopy = new ArrayList<>(items);
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public T getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id.
        return Long.MIN_VALUE;
    }

    class FakeSearchFilter extends Filter {
        FakeSearchFilter() {
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            // A null or empty query restores the full snapshot.
            if (TextUtils.isEmpty(constraint)) {
                filterResults.values = FakeSearchAdapter.this.shallowCopy;
                filterResults.count = FakeSearchAdapter.this.shallowCopy.size();
            } else {
                List<T> values = new ArrayList<>();
                // Matches keep their snapshot order; for example, with items A, B, C where only B
                // and C match, the result is B, C.
                for (T item : FakeSearchAdapter.this.shallowCopy) {
                    if (item.match(constraint)) {
                        values.add(item);
                    }
                }
                filterResults.count = values.size();
                filterResults.values = values;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the UI thread; clearing first means a zero count leaves the list empty.
            FakeSearchAdapter.this.items.clear();
            if (results.count == 0) {
                FakeSearchAdapter.this.notifyDataSetInvalidated();
                return;
            }
            // addAll copies the results in, so the visible list never becomes the snapshot object.
            FakeSearchAdapter.this.items.addAll((List) results.values);
            FakeSearchAdapter.this.notifyDataSetChanged();
        }
    }
}
