/*
 * Draws a row of page-indicator dots across the middle half of the view's width, near its bottom
 * edge; the dot at currentIndex stays filled teal and the others are drawn as rings.
 */
package com.galbefen.ui_control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galbefen.Main;

public class TipsPagerCanvas extends View {

	private int currentIndex = 0;
	private int numItem = 0;

	public TipsPagerCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public int getNumItem() {
		return numItem;
	}

	public void setNumItem(int numItem) {
		this.numItem = numItem;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setAntiAlias(true);
		
		int radius = (int)(Main.densityValue() * 6);
		// Gap per dot is half the width minus all the diameters, split over numItem; for example,
		// width 400, radius 6 and 4 items give (200 - 48) / 4 = 38.
		int space = (getWidth() / 2 - radius * 2 * numItem) / numItem;
		// Centre line sits one diameter plus 10 dp above the bottom edge.
		int height = getHeight() - radius*2 - (int)(Main.densityValue() * 10);
		
		for(int i = 0; i < numItem;i++) {
			p.setColor(Color.rgb(0, 172, 149));
			// x starts at a quarter of the width plus half a gap, then advances by gap plus
			// diameter per dot; for i = 1 that is 100 + 19 + 38 + 12 = 169.
			canvas.drawCircle(getWidth() / 4 + space / 2 + space * i + radius*2*i, height, radius, p);
			if(currentIndex == i)
				continue;
			
			// inactive pages are drawn as a ring
			p.setColor(Color.rgb(20, 70, 80));
			canvas.drawCircle(getWidth() / 4 + space / 2 + space * i + radius*2*i, height, radius, p);
			
			
			p.setColor(Color.WHITE);
			// A white disc 1 dp smaller covers the dark fill, leaving a 1 dp ring.
			canvas.drawCircle(getWidth() / 4 + space / 2 + space * i + radius*2*i, height, radius - (int)(Main.densityValue() * 1), p);
			
		}
	}
}
