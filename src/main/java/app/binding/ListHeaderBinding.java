package app.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ListHeaderBinding {
    public final LinearLayout container;
    public final RecyclerView itemList;
    public final TextView headerText;

    public ListHeaderBinding(TextView headerText, RecyclerView itemList, LinearLayout container) {
        this.headerText = headerText;
        this.itemList = itemList;
        this.container = container;
    }

    /**
     * Takes the same three types as the constructor above, in reverse order. The static type of
     * the first argument picks the overload, and both constructors store all three arguments.
     */
    public ListHeaderBinding(LinearLayout container, RecyclerView itemList, TextView headerText) {
        this.container = container;
        this.itemList = itemList;
        this.headerText = headerText;
    }
}
