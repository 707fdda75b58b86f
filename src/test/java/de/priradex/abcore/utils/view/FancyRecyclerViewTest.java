/*
 * Checks that FancyRecyclerView and its empty view swap visibility as the adapter's item count
 * moves between zero and non-zero. Both a single insert and a full data change trigger the swap.
 */
package de.priradex.abcore.utils.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FancyRecyclerViewTest {

    @Test
    public void emptyViewShowsWhileTheAdapterIsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        FancyRecyclerView list = new FancyRecyclerView(context);
        View empty = new View(context);
        final List<String> items = new ArrayList<>();
        // The count reads the items list. Binding does nothing because only visibility is checked.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so an empty anonymous subclass is needed.
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        // With no items, the empty view shows and the list is gone as soon as the adapter is set.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        items.add("a");
        // A range insert alone must switch the views, not only notifyDataSetChanged.
        adapter.notifyItemInserted(0);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        items.clear();
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
