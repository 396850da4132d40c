package app.menu;

import android.content.Context;
import android.view.LayoutInflater;

public abstract class MenuPopupBase implements MenuPresenter {
    public Context applicationContext;
    public Context baseContext;
    public MenuBuilder menu;
    public LayoutInflater inflater;
    public CrossHarbourTollLinkSpan callback;
    public int itemLayout;
    public int itemLayoutAlt;
    public ApiConstants adapterHolder;

    /**
     * Neither hook handles anything: both always return false.
     */
    @Override
    public final boolean onCheckAbility(DialogShowListener dialogShowListener) {
        return false;
    }

    @Override
    public final boolean onItemSelected(DialogShowListener dialogShowListener) {
        return false;
    }
}
