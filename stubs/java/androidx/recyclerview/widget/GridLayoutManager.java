// Stand-in for AndroidX GridLayoutManager: the number of columns of the RecyclerView stand-in's grid.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(spanCount);
    }
}
