/*
 * Gives every item the same right and bottom gap and no left or top gap, including the last item
 * in a row or column.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves horizontalSpace pixels after each item across and verticalSpace pixels below it.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offsets sit outside each item's bounds, so they shrink the space the item can fill.
        outRect.set(0, 0, horizontalSpace, verticalSpace);
    }
}
