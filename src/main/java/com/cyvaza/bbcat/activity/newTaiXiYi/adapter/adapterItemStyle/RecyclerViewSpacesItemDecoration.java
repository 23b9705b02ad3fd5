package com.cyvaza.bbcat.activity.newTaiXiYi.adapter.adapterItemStyle;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Spaces around each item, in px, under the keys "top_decoration", "bottom_decoration",
 * "left_decoration" and "right_decoration".
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final HashMap<String, Integer> spaces;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> spaces) {
        this.spaces = spaces;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = space("top_decoration");
        outRect.bottom = space("bottom_decoration");
        outRect.left = space("left_decoration");
        outRect.right = space("right_decoration");
    }

    private int space(String key) {
        Integer value = spaces.get(key);
        return value == null ? 0 : value;
    }
}
