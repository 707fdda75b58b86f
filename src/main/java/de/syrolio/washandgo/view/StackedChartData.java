/*
 * One StackedChart segment: its value, colour and name resources, plus the view and width fraction
 * the chart manages.
 */
package de.syrolio.washandgo.view;

import android.view.View;

public class StackedChartData {
    public float value;
    int nameRes;
    View view;
    float currentWeight = 0;
    int color;

    public StackedChartData(int nameRes, int color, float value) {
        this.nameRes = nameRes;
        this.color = color;
        this.value = value;
    }
}
