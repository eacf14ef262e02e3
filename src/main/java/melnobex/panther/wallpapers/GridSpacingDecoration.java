/*
 * Item decoration that pads every grid cell by the same pixel amount on all four sides.
 */
package melnobex.panther.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around the cells of a grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpace;

    /**
     * With spacingDp 4 on a density-2 screen, halfSpace is round(4 * 2 / 2) = 4 px, so adjacent
     * cells sit 8 px apart and the grid's outer edge gets 4 px.
     */
    public GridSpacingDecoration(Context context, float spacingDp) {
        // Each cell gets half the spacing on every side, so neighbours are a whole spacing apart
        halfSpace = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
    }
}
