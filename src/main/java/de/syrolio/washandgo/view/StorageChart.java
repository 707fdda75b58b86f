/*
 * Drives a donut chart of used versus available external storage, with the same set-up and
 * five-second Handler loop as the RAM chart. init creates two slices, used first and available
 * second. update reads the sizes from SystemUtils, animates the slices to them and writes the used
 * percentage in the centre. start updates at once and keeps refreshing until stop is called or an
 * update throws.
 */
package de.syrolio.washandgo.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class StorageChart {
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
    private PieChartView mStorageChart;

    private final Runnable mStorageChecker = new Runnable() {
        @Override
        public void run() {
            try {
                update(1500);
                // Re-posts itself every five seconds; an exception removes any pending run and
                // ends the loop.
                mHandler.postDelayed(mStorageChecker, 5000);
            } catch (Exception ex) {
                mHandler.removeCallbacks(mStorageChecker);
            }
        }
    };


    public StorageChart(Context context, PieChartView pieChartView) {
        this.context = context;
        this.pieChartView = pieChartView;

        init();
    }

    public void start() {
        mStorageChecker.run();
    }

    public void stop() {
        mHandler.removeCallbacks(mStorageChecker);
    }



    public void init() {

        PieChartData data = new PieChartData();

        List<SliceValue> values = new ArrayList<>(2);

        // The used slice starts at the total RAM value from getMemoryInfo and the available slice
        // at 0; the first update replaces both with storage sizes.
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

        mStorageChart = pieChartView;
    }

    /**
     * Updated das Speicher-Diagramm, falls es initialisiert wurde
     */
    public void update(int animationDuration) {
        if (mStorageChart != null) {
            long availableStorage  = SystemUtils.availableStorageSize();
            long usedStorage = SystemUtils.usedStorageSize();

            // A total of 0 ends the update before the division below, leaving the chart as it is
            // and the loop running.
            if (SystemUtils.totalStorageSize() == 0) return;

            // Rounded down by integer division: 12 GB used of 32 GB gives 37. The total is queried
            // again here, so it can differ slightly from the one behind usedStorage.
            long usedStoragePercent = (usedStorage * 100) / SystemUtils.totalStorageSize();

            List<SliceValue> slices = mStorageChart.getPieChartData().getValues();

            SliceValue usedSlice = slices.get(0);
            SliceValue availableSlice = slices.get(1);

            usedSlice.setTarget(usedStorage);
            availableSlice.setTarget(availableStorage);

            mStorageChart.getPieChartData().setCenterText1(usedStoragePercent + " %");

            // The smaller slice gets a spacing of 1 and the larger gets none.
            if (availableStorage > usedStorage) {
                availableSlice.setSliceSpacing(0);
                usedSlice.setSliceSpacing(1);
            } else {
                availableSlice.setSliceSpacing(1);
                usedSlice.setSliceSpacing(0);
            }

            // Animates both slices from their current values to the new targets over the given
            // number of milliseconds.
            mStorageChart.startDataAnimation(animationDuration);
        }
    }
}
