/*
 * Item decoration that pads every grid cell equally, converting a dp spacing to pixels once.
 */
package com.garvevik.relaxing;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spaces the cells of a grid: each cell gets half the spacing on every side. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public SpacingDecoration(final Context context, final float spacingDp) {
        // At density 1, 4 dp gives 2 px a side, so neighbours sit 4 px apart while the grid's
        // outer edge gets only 2 px.
        halfSpacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
