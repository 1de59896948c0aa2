/*
 * Even positions are left-column cells and odd ones right-column cells. Only positions 0 and 1 get
 * a top gap; every cell gets a bottom gap.
 */
package com.norsadex.sleep.free.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps for a 2-column grid: space at the outer edges and between cells.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean left = position % 2 == 0;
        // With space 20, a left cell gets 20 on the left and 10 on the right, and its neighbour 10
        // and 20, so the gap between them is also 20.
        outRect.left = left ? space : space / 2;
        outRect.right = left ? space / 2 : space;
        outRect.top = position < 2 ? space : 0;
        outRect.bottom = space;
    }
}
