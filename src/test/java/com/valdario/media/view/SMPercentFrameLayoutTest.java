/*
 * Measures an SMPercentFrameLayout at 1000x800 with three children: one that fills, one of fixed
 * 100x50 size and one that is gone. It checks the box that setPosition sets and where each child
 * lands in it.
 */
package com.valdario.media.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The video box placed at percentages of the layout, its child centred in it.
 */
@RunWith(RobolectricTestRunner.class)
public class SMPercentFrameLayoutTest {

    @Test
    public void placesChildrenInThePercentBox() {
        SMPercentFrameLayout layout = new SMPercentFrameLayout(RuntimeEnvironment.getApplication());
        View filling = new View(layout.getContext());
        View small = new View(layout.getContext()) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                setMeasuredDimension(100, 50);
            }
        };
        View gone = new View(layout.getContext());
        gone.setVisibility(View.GONE);
        layout.addView(filling);
        layout.addView(small);
        layout.addView(gone);
        // The local preview's corner box of VideoMeetActivity.
        layout.setPosition(72, 72, 25, 25);

        // With setPosition(72, 72, 25, 25), the box starts 72% of 1000 = 720 from the left and 72%
        // of 800 = 576 from the top, and it is 25% of each side, 250x200.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        // The AT_MOST height of 800 is taken in full.
        assertEquals(800, layout.getMeasuredHeight());
        assertEquals(720, filling.getLeft());
        assertEquals(576, filling.getTop());
        assertEquals(250, filling.getWidth());
        assertEquals(200, filling.getHeight());
        // The 100x50 child is centred: (250-100)/2 = 75 across and (200-50)/2 = 75 down.
        assertEquals(720 + 75, small.getLeft());
        assertEquals(576 + 75, small.getTop());
        assertEquals(0, gone.getWidth());

        // Placed 100 px down in its parent: children stay in the layout's own coordinates.
        layout.layout(0, 100, 1000, 900);
        assertEquals(576, filling.getTop());
    }
}
