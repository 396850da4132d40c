/*
 * Draws a splash screen as a custom view: a white background over the measured area with welcome
 * images scaled to the view width. onMeasure records the measured size in sx and sy and, once the
 * view has a non-zero width equal to the measured width, calls init, which loads the asset bitmaps
 * for the current orientation and requests a redraw. onDraw picks a layout from Main.isPortrait
 * and from which bitmaps are loaded: either a top image anchored at the top right with a bottom
 * image anchored at the bottom left, or a single image at the top left scaled to 80 percent of one
 * view side.
 */
package com.galbefen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galbefen.Common;
import com.galbefen.Main;

public class SplashScreen2Canvas extends View
{
	private final static String TAG = SplashScreen2Canvas.class.getSimpleName();

	/**
	 * Fallback size in dp, converted to pixels in calculateMeasure and used when the spec is not
	 * EXACTLY.
	 */
	private static final int DEFAULT_SIZE = 100;

	Context context;

	Bitmap welcome_top;
	Bitmap welcome_bottom;
	Bitmap welcome_tablet;
	Paint paint;
	/**
	 * Last measured width and height, used by onDraw for the background and the image scaling.
	 */
	int sx, sy;

	Rect src, dst;

	/**
	 * Cleared while the view has zero height; init runs from onMeasure only while this is false.
	 */
	boolean initialized = false;

	public SplashScreen2Canvas(Context context)
	{
		super(context);
	}

	public SplashScreen2Canvas(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// init and onDraw use paint, src, dst and context, which this constructor sets up.
		paint = new Paint();
		src = new Rect();
		dst = new Rect();

		this.context = context;
	}

	public SplashScreen2Canvas(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width;
		int height;

		// Measure Width
		width = calculateMeasure(widthMeasureSpec);

		// Measure Height
		height = calculateMeasure(heightMeasureSpec);

		setMeasuredDimension(width, height);

		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (this.getHeight() == 0)
			initialized = false;

		sx = MeasureSpec.getSize(widthMeasureSpec);
		sy = MeasureSpec.getSize(heightMeasureSpec);

		// getWidth is zero until the first layout pass, so images load only after layout and only
		// when the laid-out width matches this measure, e.g. a 1080 px wide view whose width spec
		// also says 1080.
		if (this.getWidth() != 0 && !initialized)
			if (this.getWidth() == sx)
			{
				init();
			}

	}

	private int calculateMeasure(int measureSpec)
	{
		int measure = 0;

		// Defaults
		measure = (int) (DEFAULT_SIZE * getResources().getDisplayMetrics().density);

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY)
		{
			// We were told how big to be
			measure = specSize;
		} else if (specMode == MeasureSpec.AT_MOST)
		{
			// The child can be as large as it wants up to the
			// specified size.
			measure = Math.min(measure, specSize);
		} else
		{
			// No size yet, just return the default.
		}

		return measure;
	}

	void init()
	{
		// Portrait loads the top and bottom pair; any other orientation loads only the single
		// tablet image.
		if (Main.isPortrait)
		{
			welcome_top = Common.getBitmapFromAsset("welcome_top.png",
					this.context);
			welcome_bottom = Common.getBitmapFromAsset("welcome_bottom.png",
					this.context);
		} else
			welcome_tablet = Common.getBitmapFromAsset("welcome_tablet_v2.jpg",
					this.context);

		// Redraws so onDraw picks up the newly loaded bitmaps.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		paint.setColor(Color.rgb(255, 255, 255));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, sx, sy, paint);

		if (Main.isPortrait && welcome_top != null)
		{
			float welcome_topScale;
			int welcome_topScaleHeight;
			float welcome_bottomScale;
			int welcome_bottomScaleHeight;

			// Both images are first scaled to fill the width, e.g. sx 1080 and a 540 px wide top
			// image give a scale of 2.0.
			welcome_topScale = (float) sx / welcome_top.getWidth();
			welcome_topScaleHeight = (int) (welcome_top.getHeight() * welcome_topScale);
			welcome_bottomScale = (float) sx / welcome_bottom.getWidth();
			welcome_bottomScaleHeight = (int) (welcome_bottom.getHeight() * welcome_bottomScale);

			// If the two scaled heights overflow the view, the bottom keeps its width scale and
			// the top shrinks to the remaining height, e.g. sy 1800, a 600 px scaled bottom and a
			// 600 px tall top give a top scale of 2.0.
			if ((welcome_topScaleHeight + welcome_bottomScaleHeight) > sy)
			{
				welcome_topScale = (float) (sy - welcome_bottomScaleHeight)
						/ welcome_top.getHeight();
			}
			src.set(0, 0, welcome_top.getWidth(), welcome_top.getHeight());
			// The top image is right-aligned, so when it shrinks its left edge moves inward.
			dst.set(getWidth()
					- (int) (welcome_top.getWidth() * welcome_topScale),
					0,
					getWidth(),
					(int) (welcome_top.getHeight() * welcome_topScale));
			canvas.drawBitmap(welcome_top, src, dst, paint);

			src.set(0, 0, welcome_bottom.getWidth(),
					welcome_bottom.getHeight());
			dst.set(0,
					getHeight()
							- (int) (welcome_bottom.getHeight() * welcome_bottomScale),
					(int) (welcome_bottom.getWidth() * welcome_bottomScale),
					getHeight());
			canvas.drawBitmap(welcome_bottom, src, dst, paint);
		} else if (Main.isPortrait && welcome_tablet != null)
		{
			float welcome_tabletScale;

			float screenProportion = 0.8f;
			// Scales by width only when the width differs more from the view than the height does
			// and the image is wider than the view; otherwise by height, both times at 80 percent.
			if (Math.abs(sx - welcome_tablet.getWidth()) > Math.abs(sy
					- welcome_tablet.getHeight())
					&& welcome_tablet.getWidth() > sx)
			{
				welcome_tabletScale = (float) sx
						/ welcome_tablet.getWidth() * screenProportion;
			} else
			{
				welcome_tabletScale = (float) sy
						/ welcome_tablet.getHeight() * screenProportion;
			}
			Log.e(TAG, ">>>>> welcome_tabletScale 1 = "
					+ welcome_tabletScale + ", "
					+ welcome_tablet.getWidth() + ", "
					+ welcome_tablet.getHeight());

			src.set(0, 0, welcome_tablet.getWidth(),
					welcome_tablet.getHeight());
			dst.set(0, 0,
					(int) (welcome_tablet.getWidth() * welcome_tabletScale),
					(int) (welcome_tablet.getHeight() * welcome_tabletScale));
			canvas.drawBitmap(welcome_tablet, src, dst, paint);
		}
	}

}
