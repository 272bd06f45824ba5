/*
 * Computes each item's offsets for the grid from its adapter position alone.
 */
package brarivan.attendo.Utilities;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gutters between the columns and rows of a grid: each item gets its share of the gutter on
 * the sides it shares with a neighbour, none on the outer edges.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private int mSizeGridSpacingPx;
    private int mGridSize;

    public ItemDecorationAlbumColumns(int gridSpacingPx, int gridSize) {
        mSizeGridSpacingPx = gridSpacingPx;
        mGridSize = gridSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // With spacing 10 and 3 columns, column 0 gets left 0 and right 7, column 1 gets left 3
        // and right 4, and column 2 gets left 6 and right 0, so each inner gutter sums to 10.
        // gridSize must be positive.
        int column = position % mGridSize;
        outRect.left = column * mSizeGridSpacingPx / mGridSize;
        outRect.right = mSizeGridSpacingPx - (column + 1) * mSizeGridSpacingPx / mGridSize;
        // Only items past the first row get a top gap, so there is no gap above the grid's top
        // edge.
        outRect.top = position >= mGridSize ? mSizeGridSpacingPx : 0;
    }
}
