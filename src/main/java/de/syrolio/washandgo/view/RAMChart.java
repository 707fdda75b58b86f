/*
 * Drives a donut chart of used versus free RAM. init gives the chart two slices, used first and
 * free second. update reads MemoryInfo, animates the slices to the new values and writes the used
 * percentage in the centre. start updates at once and then every five seconds on the Handler,
 * until stop is called or an update throws.
 */
package de.syrolio.washandgo.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.model.MemoryInfo;
import de.syrolio.washandgo.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class RAMChart{

    /**
     * Created without a Looper argument, so it binds to the constructing thread, which must have a
     * Looper.
     */
    private Handler mHandler = new Handler();

    Context context;

    PieChartView pieChartView;

    /**
     * Set only at the end of init; update does nothing while it is null.
     */
    private PieChartView mRamChart;

    private final Runnable mRamChecker = new Runnable() {
        @Override
        public void run() {

            try {
                update(1500);
                // Re-posts itself to form the five-second loop; any exception removes pending runs
                // and ends the loop.
                mHandler.postDelayed(mRamChecker, 5000);
            } catch (Exception ex) {
                mHandler.removeCallbacks(mRamChecker);
            }


        }
    };


    public RAMChart(Context context, PieChartView pieChartView) {
        this.context = context;
        this.pieChartView = pieChartView;

        init();
    }

    public void start() {
        // Runs the first update synchronously on the caller's thread. Each call starts another
        // posting chain, and stop removes all of them.
        mRamChecker.run();
    }

    public void stop() {
        mHandler.removeCallbacks(mRamChecker);
    }



    public void init() {

        PieChartData data = new PieChartData();

        List<SliceValue> values = new ArrayList<>(2);

        // The used slice starts at total RAM and the free slice at 0, so the first update animates
        // from a full ring.
        SliceValue slice1 = new SliceValue(SystemUtils.getMemoryInfo(context).totalMemory, ContextCompat.getColor(context, R.color.colorAccent), 0);
        SliceValue slice2 = new SliceValue(0, ContextCompat.getColor(context, R.color.colorPrimaryLight), 0);

        values.add(slice1);
        values.add(slice2);

        data.setValues(values);
        data.setCenterText1Color(ContextCompat.getColor(context, R.color.white));
        data.setCenterText1FontSize(18);
        data.setCenterCircleColor(ContextCompat.getColor(context, R.color.colorPrimary));
        data.setCenterCircleScale(0.8f);
        data.setHasCenterCircle(true);

        pieChartView.setPieChartData(data);
        pieChartView.setInteractive(false);
        pieChartView.setCircleFillRatio(0.8f);

        mRamChart = pieChartView;
    }

    /**
     * Updated das RAM-Diagramm, falls es initialisiert wurde
     */
    public void update(int animationDuration) {
       if (mRamChart != null) {
           MemoryInfo info = SystemUtils.getMemoryInfo(context);
           long freeMemory, usedMemory, usedMemoryPercent;
           SliceValue usedSlice, freeSlice;

           freeMemory = info.freeMemory;
           usedMemory = info.totalMemory - freeMemory;
           // Rounded down by integer division: 3,000 MB used of 4,000 MB gives 75.
           usedMemoryPercent = (usedMemory * 100) / info.totalMemory;

           List<SliceValue> slices = mRamChart.getPieChartData().getValues();
           usedSlice = slices.get(0);
           freeSlice = slices.get(1);

           usedSlice.setTarget(usedMemory);
           freeSlice.setTarget(freeMemory);

           mRamChart.getPieChartData().setCenterText1(usedMemoryPercent + " %");

           // The smaller slice gets a spacing of 1 and the larger gets none.
           if (freeMemory > usedMemory) {
               freeSlice.setSliceSpacing(0);
               usedSlice.setSliceSpacing(1);
           } else {
               freeSlice.setSliceSpacing(1);
               usedSlice.setSliceSpacing(0);
           }

           // Animates each slice from its current value to the target set above, over the given
           // number of milliseconds.
           mRamChart.startDataAnimation(animationDuration);
       }
    }
}
