/*
 * Draws a row of page indicator dots across the middle half of the view, near its bottom edge.
 * Callers set numItem and currentIndex; each dot is a grey circle, and every dot except the
 * current one gets a white inner circle one scaled pixel smaller, so the current dot shows solid
 * grey. The setters do not invalidate, so new values appear on the next draw.
 */
package com.galbefen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galbefen.Common;

public class TipsPagerCanvas extends View
{
	private int currentIndex = 0;
	private int numItem = 0;

	public TipsPagerCanvas(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public TipsPagerCanvas(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TipsPagerCanvas(Context context)
	{
		super(context);
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex)
	{
		this.currentIndex = currentIndex;
	}

	public int getNumItem()
	{
		return numItem;
	}

	public void setNumItem(int numItem)
	{
		this.numItem = numItem;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		int radius = (int) (6 * Common.screenAdjust);
		// Spreads numItem dots over half the width, with space as the gap per dot, e.g. width
		// 1000, radius 12 and 4 items give (500 - 96) / 4 = 101.
		int space = ((int) (getWidth() / 2) - numItem * radius * 2) / numItem;
		// Dots sit one diameter plus 10 scaled pixels above the bottom edge.
		int y = getHeight() - (radius * 2) - (int) (10 * Common.screenAdjust);

		for (int i = 0; i < numItem; i++)
		{
			// Draw grey border outside white
			paint.setColor(Color.rgb(155, 155, 155));
			// The x position starts at a quarter of the width plus half a gap, then steps by one
			// gap and one diameter; with the numbers above dot 0 is at 250 + 50 = 300 and dot 1 at
			// 300 + 101 + 24 = 425.
			canvas.drawCircle(
					(getWidth() / 4) + (space / 2) + (space * i)
							+ (radius * 2) * i, y, radius, paint);

			// draw white inside
			if (currentIndex != i)
			{
				paint.setColor(Color.rgb(255, 255, 255));
				canvas.drawCircle(
						(getWidth() / 4) + (space / 2) + (space * i)
								+ (radius * 2) * i, y, radius
								- (int) ((1) * Common.screenAdjust), paint);
			}
		}
	}

}
