/*
 * Supplies a ViewPager with a fixed set of six tip pages. Each page is a white vertical
 * LinearLayout holding a TipsPagerCanvas position strip above an image loaded from assets.
 * Main.isPortrait, read when each page is built, chooses between the plain and the "_land" image
 * names. instantiateItem adds each page to the pager and destroyItem removes it. The returned
 * layout is the page key that isViewFromObject compares.
 */
package com.galbefen.listadapter;

import android.graphics.Color;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbefen.Common;
import com.galbefen.Main;
import com.galbefen.ui.TipsPagerCanvas;

public class TipsPagerAdapter extends PagerAdapter {

	public TipsPagerAdapter() {
		super();
	}

	public int getCount() {
		// Must match the six switch cases below and the setNumItem(6) given to the strip; a larger
		// count would leave the extra pages without an image.
		return 6;
	}
	
	/**
	 * Uses the View-based PagerAdapter signature and assumes the container is a ViewPager.
	 */
	public Object instantiateItem(View collection, int position) {
		
		LinearLayout layout = new LinearLayout(collection.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.WHITE);
		
		ImageView iv = new ImageView(collection.getContext());
		// Weight 1 makes the image fill whatever height is left below the strip.
		iv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT,
				1f));
		
		// Orientation is read per page, so pages built before a rotation keep their images until
		// they are rebuilt.
		if (Main.isPortrait) {
			switch (position) {
			case 0:
				iv.setImageBitmap(Common.getBitmapFromAsset("tips1.jpg", collection.getContext()));
				break;
			case 1:
				iv.setImageBitmap(Common.getBitmapFromAsset("tips2.jpg", collection.getContext()));
				break;
			case 2:
				iv.setImageBitmap(Common.getBitmapFromAsset("tips3.jpg", collection.getContext()));
				break;
			case 3:
				iv.setImageBitmap(Common.getBitmapFromAsset("tips4.jpg", collection.getContext()));
				break;
			case 4:
				iv.setImageBitmap(Common.getBitmapFromAsset("tips5.jpg", collection.getContext()));
				break;
			case 5:
				iv.setImageBitmap(Common.getBitmapFromAsset("tips6.jpg", collection.getContext()));
				break;
			}
		}
		else {
			switch (position) {
			case 0:
				iv.setImageBitmap(Common.getBitmapFromAsset("tips1_land.jpg", collection.getContext()));
				break;
			case 1:
				iv.setImageBitmap(Common.getBitmapFromAsset("tips2_land.jpg", collection.getContext()));
				break;
			case 2:
				iv.setImageBitmap(Common.getBitmapFromAsset("tips3_land.jpg", collection.getContext()));
				break;
			case 3:
				iv.setImageBitmap(Common.getBitmapFromAsset("tips4_land.jpg", collection.getContext()));
				break;
			case 4:
				iv.setImageBitmap(Common.getBitmapFromAsset("tips5_land.jpg", collection.getContext()));
				break;
			case 5:
				iv.setImageBitmap(Common.getBitmapFromAsset("tips6_land.jpg", collection.getContext()));
				break;
			}
		}
		
		TipsPagerCanvas tipsPageerCanvas = new TipsPagerCanvas(collection.getContext());
		// The strip is told the total page count and this page's index, so it can mark the current
		// position.
		tipsPageerCanvas.setNumItem(6);
		tipsPageerCanvas.setCurrentIndex(position);
		// The strip height scales with Common.screenAdjust; for example 30 × 1.5 = 45 px.
		tipsPageerCanvas.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int)(30f * Common.screenAdjust)));
		
		TextView tv = new TextView(collection.getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		tv.setText("Test");
		
		// Adding the strip first places it above the image in the vertical layout.
		layout.addView(tipsPageerCanvas);
		layout.addView(iv);
		
		((ViewPager) collection).addView(layout, 0);

		return layout;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison works because instantiateItem returns the very layout it added.
		return arg0 == ((View) arg1);
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the adapter keeps no state across recreation.
		return null;
	}
}
