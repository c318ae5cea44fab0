// Stand-in for the android-wheel list adapter: written from this app's calls. Each item shows its toString().
package widget.adapters;

import android.content.Context;

import java.util.List;

public class ListWheelAdapter<T> implements WheelViewAdapter {
    private final List<T> items;

    public ListWheelAdapter(Context context, List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        return String.valueOf(items.get(index));
    }
}
