/*
 * Abstract MenuPresenter base that holds two contexts, a menu, an inflater, a presenter callback,
 * two item layout ids and a menu view for subclasses.
 */
package app.menu;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;

public abstract class MenuPopupBase implements MenuPresenter {
    public Context applicationContext;
    public Context baseContext;
    public MenuBuilder menu;
    public LayoutInflater inflater;
    public MenuPresenter.Callback callback;
    public int itemLayout;
    public int itemLayoutAlt;
    public MenuView adapterHolder;

    /**
     * Both action-view hooks return false, so item action views are never expanded or collapsed
     * here.
     */
    @Override
    public final boolean collapseItemActionView(MenuBuilder menuBuilder, MenuItemImpl item) {
        return false;
    }

    @Override
    public final boolean expandItemActionView(MenuBuilder menuBuilder, MenuItemImpl item) {
        return false;
    }
}
