/*
 * Horizontal bar split into coloured segments, each as wide as its item's share of the sum of all
 * values. initChartData creates one child view per item. setChartData stores new values and
 * recomputes the sum. animateUpdate moves each segment's weight from its current share to its new
 * one over one second. Widths are written straight into the children's layout params from the last
 * measured width, both in onMeasure and on every animation frame. initChartData must run before
 * the first measure pass, and setChartData before animateUpdate.
 */
package de.syrolio.washandgo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class StackedChart extends LinearLayout {
    private static final int ANIMATION_DURATION = 1000;

    /**
     * Items whose views are children of this layout; each currentWeight is the fraction of
     * maxWidth that item takes now.
     */
    StackedChartData[] data;
    /**
     * Sum of all values; each end weight is the item's value divided by this sum.
     */
    float maxValue = 0;
    /**
     * Width in pixels from the last measure pass, used to turn weights into widths.
     */
    int maxWidth = 0;

    public StackedChart(Context context) {
        this(context, null);
    }

    public StackedChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public StackedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void initChartData(StackedChartData[] data) {
        removeAllViews();

        this.data = data;

        initView();
    }

    public void setChartData(final StackedChartData[] data) {
        this.data = data;
        // Neues Maximum der Daten bestimmen
        maxValue = 0;
        for (StackedChartData val : data) {
            maxValue += val.value;
        }

        // Ansicht kümmert sich um den Rest :)
        requestLayout();
        invalidate();
    }

    private void initView() {
        for (StackedChartData chartData : data) {
            chartData.view = new View(getContext());
            chartData.view.setBackgroundResource(chartData.color);
            addView(chartData.view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used whatever the mode, so a weight of 0.25 in a 1,000 pixel spec gives
        // a 250 pixel child.
        maxWidth = MeasureSpec.getSize(widthMeasureSpec);

        for (StackedChartData chartData : data) {
            chartData.view.getLayoutParams().width = (int)(maxWidth * chartData.currentWeight);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void animateUpdate() {
        Animation animation = new ExpandAnimation(this.data);
        animation.setDuration(ANIMATION_DURATION);
        this.startAnimation(animation);

        invalidate();
    }

    private class ExpandAnimation extends Animation {

        private StackedChartData[] data;
        private float[] deltaWeights, endWeights, startWeights;

        /**
         * Start, end and delta weights are fixed here, so later changes to values take effect only
         * with the next animateUpdate.
         */
        public ExpandAnimation(StackedChartData[] data) {
            this.data = data;

            endWeights = new float[data.length];
            deltaWeights = new float[data.length];
            startWeights = new float[data.length];

            // Values 30 and 10 give a sum of 40 and end weights of 0.75 and 0.25; an item now at
            // 0.5 then has a delta of 0.25. A zero value skips the division, so with all values
            // zero every end weight is 0 rather than NaN.
            for (int i = 0; i < data.length; i++) {
                StackedChartData val = data[i];

                // Bestimme Endgewicht, falls gegeben
                endWeights[i] = (val.value != 0) ? (val.value/maxValue) : 0;
                // Bestimme Differenz
                deltaWeights[i] = endWeights[i] - val.currentWeight;

                // Speichere Anfangsgewicht
                startWeights[i] = val.currentWeight;
            }
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime runs from 0 to 1, so each weight moves from its start to its end;
            // halfway, a weight going from 0.5 to 0.75 is 0.625.
            for (int i = 0; i < this.data.length; i++) {
                StackedChartData currentData = this.data[i];

                // Berechne neues Gewicht
                currentData.currentWeight = startWeights[i] + (deltaWeights[i] * interpolatedTime);

                // Setze View Breite
                currentData.view.getLayoutParams().width = (int)(maxWidth * currentData.currentWeight);
            }

            // Children's widths changed, so a new layout pass is needed for them to show.
            requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the animation system that this animation changes bounds on every frame.
            return true;
        }
    }
}
