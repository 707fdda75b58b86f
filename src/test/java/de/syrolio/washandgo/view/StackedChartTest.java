/*
 * Checks that StackedChart splits its measured width among its segments in proportion to their
 * values once the update animation has run.
 */
package de.syrolio.washandgo.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.syrolio.washandgo.R;

@RunWith(RobolectricTestRunner.class)
public class StackedChartTest {

    @Test
    public void segmentsShareTheWidthByValuesWithFractions() {
        StackedChart chart = new StackedChart(RuntimeEnvironment.getApplication());
        // The values add up to 2.0, so on 400 px: 0.5 / 2 × 400 = 100 and 1.5 / 2 × 400 = 300.
        StackedChartData[] data = {new StackedChartData(0, R.color.black, 0.5f), new StackedChartData(0, R.color.grey, 1.5f)};
        chart.initChartData(data);
        chart.setChartData(data);
        // An exact 400 × 20 measure fixes the width that is shared out.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        chart.animateUpdate();
        Animation animation = chart.getAnimation();
        // Starting at time 0 and asking for the state at 1000 ms moves the animation on, so the
        // widths read next come from it.
        animation.setStartTime(0);
        animation.getTransformation(1000, new Transformation());
        assertEquals(100, data[0].view.getLayoutParams().width);
        assertEquals(300, data[1].view.getLayoutParams().width);
    }
}
