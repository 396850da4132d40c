/*
 * Builds a plain screen from the e_pt_rmb layout with a themed header titled from route_type91 and
 * one large text block, with no buttons or scroll arrow. getView returns null until updateView has
 * inflated the layout, and each updateView call replaces the previous layout.
 */
package com.galbefen.elderly.ui;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.R;
import com.galbefen.elderly.MainActivity;

public class PtRmbView {
    private static final String TAG = PtRmbView.class.getSimpleName();
    MainActivity context;

    LinearLayout mainLayout;
    TextView contentTv;

    public PtRmbView(MainActivity context) {
        this.context = context;
	}

    public void updateView(){
        Common.setLocale(this.context);
        LayoutInflater myinflater = (LayoutInflater) this.context.getLayoutInflater();
		mainLayout = (LinearLayout) myinflater.inflate(R.layout.e_pt_rmb, null);


    	//init header
        LinearLayout headerContainer = (LinearLayout) mainLayout.findViewById(R.id.e_pt_rmb_header);
        Common.updateHeaderUI(this.context, headerContainer, Main.currentTheme, this.context.getString(R.string.route_type91), true);
        
        //init content text
        contentTv = (TextView)mainLayout.findViewById(R.id.e_pt_rmb_tv);
        // The pixel dimension is truncated to an int before the division by Main.fontSizeAdjust,
        // the same sizing the other views use.
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) this.context.getResources().getDimension(R.dimen.elderly_font_size_large) / Main.fontSizeAdjust);
        
    }

    public View getView(){
        return mainLayout;
    }
}// end of class PtRmbView
