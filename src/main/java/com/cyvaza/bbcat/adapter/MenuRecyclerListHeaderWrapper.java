/*
 * Wraps an inner group-list adapter and, when a header is set, puts one extra row in front of it,
 * shifting every inner position by headerCount(). The header row is bound here with a new grid
 * adapter over the header's item list, so additions, removals and drags all edit that same list.
 * An ItemTouchHelper is attached to that grid only in editor mode, and it is released before each
 * rebind and on removeHeader. Listeners and the editor flag are copied into the grid only at bind
 * time, so changes to them take effect the next time the header row is bound.
 */
package com.cyvaza.bbcat.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.EditItem;
import com.cyvaza.bbcat.bean.MenuItem;
import com.cyvaza.bbcat.method.MenuHelper;
import com.cyvaza.bbcat.recyclerview.OnRecyclerItemClickListener;

import java.util.Collections;
import java.util.List;

/**
 * The groups of a MenuRecyclerListAdapter below an optional header: the user's own tools, which
 * can be deleted and, in editor mode, dragged into another order (kept through MenuHelper).
 */
public class MenuRecyclerListHeaderWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Compared before the inner adapter is consulted, so an inner row reporting this same type
     * would be built as a header holder.
     */
    private static final int TYPE_HEADER = 1000;
    private final MenuRecyclerListAdapter inner;
    private EditItem header;
    /**
     * hasDragChanged is set by each drag move and is never cleared here, so it reports whether at
     * least one reorder happened during this wrapper's lifetime.
     */
    private boolean isEditor, hasDragChanged;
    private OnRecyclerItemClickListener<MenuItem> childItemClickListener;
    private MenuHeaderRecyclerGridAdapter.OnDeleteClickListener onDeleteClickListener;
    /**
     * At most one helper exists at a time, because each bind releases the previous one first.
     */
    private ItemTouchHelper dragManager;

    public MenuRecyclerListHeaderWrapper(MenuRecyclerListAdapter inner) {
        this.inner = inner;
        // Forwards inner full refreshes and range changes, offsetting ranges past the header row:
        // with a header, an inner change starting at 2 for 3 items becomes rows 3 to 5 here.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerCount(), itemCount);
            }
        });
    }

    public void setOnChildItemClickListener(OnRecyclerItemClickListener<MenuItem> listener) {
        childItemClickListener = listener;
    }

    public void setOnDeleteClickListener(MenuHeaderRecyclerGridAdapter.OnDeleteClickListener listener) {
        onDeleteClickListener = listener;
    }

    public void setShowEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    public void addHeader(EditItem header) {
        this.header = header;
    }

    public void removeHeader() {
        header = null;
        releaseDragManager();
    }

    /**
     * Appends to the same list the header grid reads; does nothing when no header is set.
     */
    public void notifyChildDataAdded(MenuItem item) {
        if (header != null) {
            header.getItems().add(item);
        }
    }

    public void notifyChildDataRemoved(MenuItem item) {
        if (header == null) {
            return;
        }
        // Walks backwards so removing index i leaves the indexes below i unchanged. Every match is
        // removed, whether it is the same object or has an equal non-null id, so duplicates all
        // go.
        for (int i = header.getItems().size() - 1; i >= 0; i--) {
            MenuItem m = header.getItems().get(i);
            if (m == item || (m.getId() != null && m.getId().equals(item.getId()))) {
                header.getItems().remove(i);
            }
        }
    }

    public void releaseDragManager() {
        if (dragManager != null) {
            // Detaching with null unhooks the helper from the grid before the reference is
            // dropped.
            dragManager.attachToRecyclerView(null);
            dragManager = null;
        }
    }

    public boolean isHasDragChanged() {
        return hasDragChanged;
    }

    /** Moves the own tool at {@code from} to {@code to} and keeps the new order. */
    public void moveHeaderItem(int from, int to) {
        // Remove, then insert at the target: for [A,B,C,D] with from 0 and to 2, removing A gives
        // [B,C,D] and inserting at 2 gives [B,C,A,D]. The whole list is saved on every step of a
        // drag.
        List<MenuItem> items = header.getItems();
        items.add(to, items.remove(from));
        MenuHelper.savePreferFavoriteList(items);
        hasDragChanged = true;
    }

    private int headerCount() {
        return header == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below headerCount are the header. The rest map to the inner position minus
        // that offset, so position 4 with a header asks the inner adapter for 3.
        return position < headerCount() ? TYPE_HEADER : inner.getItemViewType(position - headerCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header row uses the inner adapter's group holder and group layout, so it looks
            // like any other group.
            return new MenuRecyclerListAdapter.GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_group, parent, false));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= headerCount()) {
            // Inner rows are cast to GroupHolder, so every inner view type is expected to produce
            // that holder.
            inner.onBindViewHolder((MenuRecyclerListAdapter.GroupHolder) holder, position - headerCount());
            return;
        }
        MenuRecyclerListAdapter.GroupHolder group = (MenuRecyclerListAdapter.GroupHolder) holder;
        group.tv_group.setText(header.getTitle());
        final MenuHeaderRecyclerGridAdapter grid = new MenuHeaderRecyclerGridAdapter(header.getItems());
        grid.setShowEditor(isEditor);
        grid.setOnDeleteClickListener(onDeleteClickListener);
        grid.setOnRecyclerItemClickListener(childItemClickListener);
        group.grid.setAdapter(grid);
        // Releasing the previous helper first keeps a rebind from leaving a second helper attached
        // to an old grid.
        releaseDragManager();
        if (isEditor) {
            // Drag flags cover all four directions for a grid layout; the swipe flags are 0, so
            // swiping is disabled and onSwiped has no work.
            dragManager = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
                @Override
                public boolean onMove(RecyclerView view, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                    // The model moves first and the grid is notified next, using the holders'
                    // positions from before the move. Returning true lets the helper continue the
                    // drag from the new slot.
                    moveHeaderItem(from.getAdapterPosition(), to.getAdapterPosition());
                    grid.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }
            });
            dragManager.attachToRecyclerView(group.grid);
        }
    }
}
