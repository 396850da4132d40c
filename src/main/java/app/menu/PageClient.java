/*
 * Contract for a popup that can be shown, dismissed, checked and exposes its ListView.
 */
package app.menu;

import android.widget.ListView;

public interface PageClient {
    void dismiss();

    ListView getListView();

    boolean isShowing();

    void show();
}
