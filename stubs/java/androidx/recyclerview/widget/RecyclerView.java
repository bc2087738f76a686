// Stand-in for AndroidX RecyclerView: a scrolling grid on top of android.widget.GridView that
// creates view holders through the Adapter, binds them and reuses them as the grid recycles views.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

public class RecyclerView extends FrameLayout {
    private final GridView grid;
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new GridView(context);
        addView(grid, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        grid.setNumColumns(layoutManager.spanCount);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        grid.setAdapter(adapter.listAdapter);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final BaseAdapter listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                // viewType is always 0 in this stub, whereas RecyclerView passes
                // getItemViewType(position).
                VH holder = convertView == null ? onCreateViewHolder(parent, 0) : (VH) convertView.getTag();
                holder.itemView.setTag(holder);
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * Unlike RecyclerView, which rebinds only the item at position, this stub ignores position
         * and refreshes the whole grid.
         */
        public final void notifyItemChanged(int position) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        final int spanCount;

        LayoutManager(int spanCount) {
            this.spanCount = spanCount;
        }
    }
}
