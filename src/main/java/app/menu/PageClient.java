package app.menu;

import androidx.appcompat.widget.DropDownListView;

/**
 * Shows, dismisses and queries a popup that holds a drop-down list.
 */
public interface PageClient {
    void dismiss();

    DropDownListView getListView();

    boolean isShowing();

    void show();
}
