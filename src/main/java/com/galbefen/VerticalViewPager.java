package com.galbefen;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;

/**
 * Pages vertically. Touch coordinates are swapped before ViewPager sees them, and the transformer
 * cancels the horizontal slide.
 */
public final class VerticalViewPager extends ViewPager implements Serializable {

    private class SlidePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Counteract the default horizontal slide and move the page vertically instead
                view.setAlpha(1);
                // ViewPager shifts a page by position * width. Undoing that and translating by
                // position * height instead moves it vertically: at 0.5, half a page down.
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }

        }


    }

    public VerticalViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        setupPager();
    }

    private void setupPager() {
        // Set transformer
        this.setPageTransformer(true, new SlidePageTransformer());
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Swaps the X and Y coordinates of your touch event
     *
     * @param event
     *            The MotionEvent to be transformed.
     *
     * @return MotionEvent with swapped X and Y coordinates.
     */
    private MotionEvent swapCoordinates(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Scales each axis onto the other and changes the event in place. On 1080x1920, a touch at
        // (270, 1440) becomes (810, 480).
        event.setLocation((event.getY() / height) * width,
                (event.getX() / width) * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent intercepted) {
        // Swapping twice gives back the original coordinates, so later handlers get the event
        // unchanged. onTouchEvent does not swap back.
        boolean touchResult = super.onInterceptTouchEvent(swapCoordinates(intercepted));

        // Return the Y view to its place
        swapCoordinates(intercepted);

        return touchResult;
    }

    @Override
    public boolean onTouchEvent(MotionEvent testEvent) {
        return super.onTouchEvent(swapCoordinates(testEvent));
    }
}
