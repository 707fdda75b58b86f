/*
 * The constructor sets a LinearLayoutManager when none came from the attributes. setAdapter moves
 * mObserver from the old adapter to the new one, so full changes, insertions and removals all run
 * updateEmptyView, which swaps visibility between the list and the empty view. setSpacing replaces
 * any earlier spacing decoration with one that pads the top of each row but the first.
 */
package de.priradex.abcore.utils.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical list (unless its layout names another layout manager) with an optional spacing
 * between rows and an optional view shown in its place while the adapter is empty.
 */
public class FancyRecyclerView extends RecyclerView {

    private View mEmptyView;
    private ItemDecoration mSpacing;

    /**
     * Range changes and moves keep the item count, so they are not overridden.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public FancyRecyclerView(Context context) {
        this(context, null);
    }

    public FancyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FancyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // RecyclerView's own constructor already applies a layout manager named in the attributes,
        // so this runs only when none was named.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Without unregistering, the old adapter would keep toggling this view's visibility.
            old.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        // Runs even for a null adapter, which counts as empty.
        updateEmptyView();
    }

    /**
     * Shows the given view instead of the list while the adapter has no items.
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    /**
     * @param spacingDp space between two rows, in dp.
     */
    public void setSpacing(int spacingDp) {
        if (mSpacing != null) {
            // Removing the previous decoration keeps repeated calls from adding the spacing twice.
            removeItemDecoration(mSpacing);
        }
        // For example, 8 dp at density 2.0 gives 16 px.
        final int spacingPx = Math.round(spacingDp * getResources().getDisplayMetrics().density);
        mSpacing = new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                // Position 0 gets no top offset, so space falls only between rows; a view without
                // an adapter position (-1) gets none either.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top = spacingPx;
                }
            }
        };
        addItemDecoration(mSpacing);
    }

    private void updateEmptyView() {
        if (mEmptyView == null) {
            return;
        }
        // Both views are set on every call, so the latest count decides which one shows.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
