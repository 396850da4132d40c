/*
 * Shows a MenuBuilder's items in one modal MenuPopupWindow anchored to a view, acting as the
 * menu's presenter, the popup's dismiss listener and the list's key listener. show() registers
 * listeners on the anchor's ViewTreeObserver and attach state, measures the content width once per
 * item change and shows the popup; onDismiss() removes that wiring, closes the menu and forwards
 * to the outer dismiss listener. A selected submenu opens in a separate MenuPopupHelper, which
 * takes over the outer dismiss listener. The dismissed flag is never cleared, so calling show()
 * after a dismissal throws IllegalStateException.
 */
package app.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.MenuPopupWindow;

import com.galbefen.R;

public final class StandardMenuPopup extends DatabaseHelper implements PopupWindow.OnDismissListener, View.OnKeyListener {
    public final Context context;
    public final MenuAdapter adapter;
    /**
     * Anchor set by the constructor or setAnchorView; it is read only when show() runs.
     */
    public View anchor;
    /**
     * Anchor captured by show(); onDismiss and submenus use it, so both expect show() to have run
     * first.
     */
    public View anchorView;
    public PopupWindow.OnDismissListener callback;
    public MenuPresenter.Callback presenterCallback;
    public ViewTreeObserver treeObserver;
    public final MenuBuilder menu;
    public final MenuPopupWindow popup;
    /**
     * Passed as the style attribute both to the MenuPopupWindow and to each submenu's
     * MenuPopupHelper.
     */
    public final int popupMaxWidth;
    public final int popupWidth;
    /**
     * Set in onDismiss and never cleared, which keeps isShowing() false from then on.
     */
    public boolean dismissed;
    public int dropDownWidth;
    public boolean forceShowIcon;
    public final boolean overflowOnly;
    /**
     * Marks dropDownWidth as measured; onItemsChanged clears it so the next show() measures again.
     */
    public boolean treeListenerAdded;
    /**
     * Drop-down gravity handed to the popup in show() and used to offset submenus.
     */
    public int dropDownGravity = 0;
    /**
     * Added to the anchor in show() and removed in onDismiss().
     */
    public final com.google.android.material.textfield.DetachListener attachListener = new com.google.android.material.textfield.DetachListener(7, this);
    /**
     * Added to the anchor's ViewTreeObserver in show() and removed in onDismiss().
     */
    public final androidx.appcompat.widget.AnchorLayoutListener globalLayoutListener = new androidx.appcompat.widget.AnchorLayoutListener(3, this);

    public StandardMenuPopup(int popupMaxWidth, Context context, View view, MenuBuilder menuBuilder, boolean overflowOnly) {
        this.context = context;
        this.menu = menuBuilder;
        this.overflowOnly = overflowOnly;
        MenuAdapter cyclingView = new MenuAdapter(menuBuilder, LayoutInflater.from(context), overflowOnly, R.layout.abc_popup_menu_item_layout);
        this.adapter = cyclingView;
        this.popupMaxWidth = popupMaxWidth;
        Resources resources = context.getResources();
        // Largest width measured content may use: the larger of half the screen and the dialog
        // dimension, e.g. a 1080 px screen gives 540, which wins over a 320 px dimension.
        this.popupWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2, resources.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
        this.anchor = view;
        this.popup = new MenuPopupWindow(context, null, popupMaxWidth, 0);
        // Registers this as a presenter of the menu, so menu changes and closes reach it.
        menuBuilder.addMenuPresenter(this, context);
    }

    @Override
    public final void dismiss() {
        if (isShowing()) {
            this.popup.dismiss();
        }
    }

    @Override
    public final boolean flagActionItems() {
        return false;
    }

    @Override
    public final ListView getListView() {
        return this.popup.getListView();
    }

    @Override
    public final boolean isShowing() {
        return !this.dismissed && this.popup.isShowing();
    }

    @Override
    public final void onCloseMenu(MenuBuilder menuBuilder) {
    }

    @Override
    public final void onDismiss() {
        // Set first, so any dismiss() reached while closing the menu sees isShowing() false and
        // does nothing.
        this.dismissed = true;
        this.menu.close(true);
        ViewTreeObserver viewTreeObserver = this.treeObserver;
        if (viewTreeObserver != null) {
            // A dead observer throws on removal, so a live one is fetched again from the anchor.
            if (!viewTreeObserver.isAlive()) {
                this.treeObserver = this.anchorView.getViewTreeObserver();
            }
            this.treeObserver.removeGlobalOnLayoutListener(this.globalLayoutListener);
            this.treeObserver = null;
        }
        this.anchorView.removeOnAttachStateChangeListener(this.attachListener);
        PopupWindow.OnDismissListener adapterItemClickListener = this.callback;
        if (adapterItemClickListener != null) {
            adapterItemClickListener.onDismiss();
        }
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Dismiss when the menu key is released.
        if (keyEvent.getAction() != 1 || keyCode != 82) {
            return false;
        }
        dismiss();
        return true;
    }

    @Override
    public final void onMenuClosed(MenuBuilder menuBuilder, boolean closeAll) {
        // Only this popup's own menu is handled; closes of other menus are ignored.
        if (menuBuilder != this.menu) {
            return;
        }
        dismiss();
        MenuPresenter.Callback crossHarbourTollLinkSpan = this.presenterCallback;
        if (crossHarbourTollLinkSpan != null) {
            crossHarbourTollLinkSpan.onCloseMenu(menuBuilder, closeAll);
        }
    }

    @Override
    public final void onItemsChanged() {
        // Forces show() to measure the width again after the items change.
        this.treeListenerAdded = false;
        MenuAdapter cyclingView = this.adapter;
        if (cyclingView != null) {
            cyclingView.notifyDataSetChanged();
        }
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder appConfig) {
        // A submenu without visible items is not opened and false is returned.
        if (appConfig.hasVisibleItems()) {
            MenuPopupHelper adapterBinder = new MenuPopupHelper(this.context, appConfig, this.anchorView, this.overflowOnly, this.popupMaxWidth);
            adapterBinder.setPresenterCallback(this.presenterCallback);
            boolean shouldPreserveIconSpacing = DatabaseHelper.shouldPreserveIconSpacing(appConfig);
            adapterBinder.setForceShowIcon(shouldPreserveIconSpacing);
            // The outer dismiss listener moves to the submenu helper and is cleared here, so it is
            // notified once, when the submenu goes away.
            adapterBinder.setOnDismissListener(this.callback);
            this.callback = null;
            // false closes only this menu, leaving parent menus open.
            this.menu.close(false);
            ListPopupWindow popupWindow = this.popup;
            int horizontalOffset = popupWindow.getHorizontalOffset();
            int verticalOffset = popupWindow.getVerticalOffset();
            // Horizontal gravity bits equal to RIGHT shift the submenu by the anchor width, e.g.
            // offset 0 and a 200 px anchor open it at 200.
            if ((Gravity.getAbsoluteGravity(this.dropDownGravity, this.anchor.getLayoutDirection()) & 7) == 5) {
                horizontalOffset += this.anchor.getWidth();
            }
            // If the helper cannot show, false is returned and the callback is not told.
            if (!adapterBinder.tryShow(horizontalOffset, verticalOffset)) {
                return false;
            }
            MenuPresenter.Callback crossHarbourTollLinkSpan = this.presenterCallback;
            if (crossHarbourTollLinkSpan != null) {
                crossHarbourTollLinkSpan.onOpenSubMenu(appConfig);
                return true;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setAnchorView(View view) {
        this.anchor = view;
    }

    @Override
    public final void setCallback(MenuPresenter.Callback crossHarbourTollLinkSpan) {
        this.presenterCallback = crossHarbourTollLinkSpan;
    }

    @Override
    public final void setForceShowIcon(boolean showIcon) {
        this.adapter.setForceShowIcon(showIcon);
    }

    @Override
    public final void setGravity(int gravity) {
        this.dropDownGravity = gravity;
    }

    @Override
    public final void setHorizontalOffset(int offset) {
        this.popup.setHorizontalOffset(offset);
    }

    @Override
    public final void setHorizontalOnly(boolean horizontalOnly) {
        this.forceShowIcon = horizontalOnly;
    }

    @Override
    public final void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.callback = onDismissListener;
    }

    @Override
    public final void setVerticalOffset(int offset) {
        this.popup.setVerticalOffset(offset);
    }

    @Override
    public final void show() {
        // Calling show() while already showing does nothing.
        if (!isShowing()) {
            if (!this.dismissed && this.anchor != null) {
                View view = this.anchor;
                this.anchorView = view;
                ListPopupWindow popupWindow = this.popup;
                popupWindow.setOnDismissListener(this);
                popupWindow.setOnItemClickListener(this);
                popupWindow.setModal(true);
                // The layout listener is added only when no observer is held, so repeated shows do
                // not register it twice.
                boolean needsListener = this.treeObserver == null;
                this.treeObserver = view.getViewTreeObserver();
                if (needsListener) {
                    this.treeObserver.addOnGlobalLayoutListener(this.globalLayoutListener);
                }
                view.addOnAttachStateChangeListener(this.attachListener);
                popupWindow.setAnchorView(view);
                popupWindow.setDropDownGravity(this.dropDownGravity);
                // Width is measured once and reused until onItemsChanged clears the flag.
                if (!this.treeListenerAdded) {
                    this.dropDownWidth = DatabaseHelper.measureContentWidth(this.adapter, this.context, this.popupWidth);
                    this.treeListenerAdded = true;
                }
                popupWindow.setContentWidth(this.dropDownWidth);
                // INPUT_METHOD_NOT_NEEDED keeps the soft keyboard from interacting with the popup.
                popupWindow.setInputMethodMode(2);
                Rect rect = this.epicenterBounds;
                // The popup gets its own copy of the epicenter rectangle.
                popupWindow.setEpicenterBounds(rect != null ? new Rect(rect) : null);
                // The first show builds the list view, so the header can be added before the
                // adapter is set.
                popupWindow.show();
                ListView listView = popupWindow.getListView();
                listView.setOnKeyListener(this);
                if (this.forceShowIcon) {
                    MenuBuilder menuBuilder = this.menu;
                    // The header row is added only when setHorizontalOnly(true) was called and the
                    // menu has a header title.
                    if (menuBuilder.getHeaderTitle() != null) {
                        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.abc_popup_menu_header_item_layout, listView, false);
                        TextView textView2 = (TextView) frameLayout.findViewById(android.R.id.title);
                        if (textView2 != null) {
                            textView2.setText(menuBuilder.getHeaderTitle());
                        }
                        // Disabled and added as non-selectable, so the header cannot be clicked
                        // like an item.
                        frameLayout.setEnabled(false);
                        listView.addHeaderView(frameLayout, null, false);
                    }
                }
                popupWindow.setAdapter(this.adapter);
                // Shown again so the popup picks up the adapter that was just set.
                popupWindow.show();
                return;
            }
            // Reached when the popup was dismissed before or no anchor was set.
            throw new IllegalStateException("StandardMenuPopup cannot be used without an anchor");
        }
    }
}
