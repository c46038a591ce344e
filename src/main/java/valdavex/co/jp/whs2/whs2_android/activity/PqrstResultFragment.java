/*
 * Shows a saved measurement session on ECG, acceleration and temperature charts, together with its
 * comment. The session arrives as a Serializable argument. Once the view exists, a
 * LoadMeasurementTask reads its detail records on a background thread, limited to the first 30
 * minutes after the start, and builds all chart data on the main thread in onPostExecute. Unlike
 * the live screen, these charts can be dragged, scaled and pinch-zoomed.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementDetailHelper;
import valdavex.co.jp.whs2.whs2_android.device.MeasurementData;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;

public class PqrstResultFragment extends Fragment {
    private static final String ARG_MEASUREMENT = "measurement";
    /**
     * Session being shown, read from the arguments in onCreate. LoadMeasurementTask uses its
     * start, stop and comment.
     */
    private SessionRecord measurement;
    /**
     * Kept from onViewCreated so onPostExecute can find the charts and comment views.
     */
    private View rootView;

    public static PqrstResultFragment newInstance(Serializable measurement) {
        PqrstResultFragment fragment = new PqrstResultFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MEASUREMENT, measurement);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pqrst_result, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            measurement = (SessionRecord) getArguments().getSerializable(ARG_MEASUREMENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;

        /*
         * 履歴データをDBから読み込んでグラフに追加する
         */

        new LoadMeasurementTask(this).execute();
    }

    private LineDataSet getLineDataSet(int color) {
        LineDataSet result = new LineDataSet(null, null);
        result.setLineWidth(1.5F);
        result.setColor(color);
        result.setDrawCircles(false);
        result.setDrawValues(false);

        return result;
    }

    private void configureChart(LineChart chart) {
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        chart.setDrawGridBackground(false);
        chart.setDrawBorders(true);

        chart.setPinchZoom(true);

        Description desc = chart.getDescription();
        desc.setText("");
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        chart.setData(new LineData());

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(Color.BLACK);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.invalidate();
    }

    /**
     * An inner class, so it reads measurement and rootView from the enclosing fragment directly.
     * The weak reference is used only to check that the fragment still has an activity.
     */
    class LoadMeasurementTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<PqrstResultFragment> fragmentRef;
        private List<MeasurementData> loadedRecords;

        LoadMeasurementTask(PqrstResultFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            // A fragment left before this runs has no activity, and nothing is loaded for it.
            PqrstResultFragment fragment = fragmentRef.get();
            android.app.Activity activity = fragment == null ? null : fragment.getActivity();
            if (activity == null) {
                return false;
            }
            // The load ends at start plus 30 minutes or at the stop time, whichever is earlier. A
            // 60-minute session loads its first 30 minutes; a 20-minute one loads in full.
            final Calendar c = Calendar.getInstance();
            c.setTime(measurement.getStart());
            c.add(Calendar.MINUTE, 30);

            if(measurement.getStop().compareTo(c.getTime()) == 1){
                this.loadedRecords = MeasurementDetailHelper.loadFirstSession(
                        activity.getApplicationContext(), measurement, c.getTime());
            }else{
                this.loadedRecords = MeasurementDetailHelper.loadFirstSession(
                        activity.getApplicationContext(), measurement, measurement.getStop());
            }

            // Both branches return true. An empty result only means the charts stay empty; false
            // above means the fragment was left and nothing is drawn.
            if (this.loadedRecords.size() < 1) {
                return true;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (!success) {
                return;
            }
            LineChart pqrstChart = (LineChart) rootView.findViewById(R.id.line_chart_pqrst);
            LineChart temperatureChart = (LineChart) rootView.findViewById(R.id.line_chart_temperature);
            LineChart accelerationChart = (LineChart) rootView.findViewById(R.id.line_chart_acceleration);

            TextView commentView = (TextView) rootView.findViewById(R.id.text_view_comment_area);
            // With no comment, the text view is made INVISIBLE, so it keeps its space, while its
            // label is removed from the layout with GONE.
            if(measurement.getComment() == null || measurement.getComment().isEmpty()){
                commentView.setVisibility(View.INVISIBLE);
                View labelView = rootView.findViewById(R.id.text_view_comment_label);
                labelView.setVisibility(View.GONE);
            }else{
                commentView.setText(measurement.getComment());
            }

            // Sets the interaction and axis style; the empty data these calls install is replaced
            // by the data built below.
            configureChart(pqrstChart);
            configureChart(temperatureChart);
            configureChart(accelerationChart);

            LineData pqrstData = new LineData();
            pqrstData.addDataSet(getLineDataSet(Color.BLUE));

            LineData xyzAccelerationData = new LineData();
            xyzAccelerationData.addDataSet(getLineDataSet(Color.parseColor("#FFFF8003"))); // X
            xyzAccelerationData.addDataSet(getLineDataSet(Color.BLUE));  // Y
            xyzAccelerationData.addDataSet(getLineDataSet(Color.RED));  // Z

            LineData temperatureData = new LineData();
            temperatureData.addDataSet(getLineDataSet(Color.RED));

            // Points are placed from a running time. The first record sets it to its offset from
            // the session start minus 50, and each record adds 50, so records are spaced 50 apart
            // whatever their own receive times. A first record 1000 ms after the start gives time
            // 1000 and x 0.5; the next gives x 0.525.
            float time = 0;
            // With no records, these start values stay and the axis keeps its own range.
            float topTemperature = 0;
            float bottomTemperature = 999;
            for (MeasurementData record : this.loadedRecords) {
                if (time == 0) {
                    time = record.getReceivedAt().getTime() - measurement.getStart().getTime() - 50F;
                }
                time += 50;

                pqrstData.addEntry(new Entry(time / 2000f, (float) record.getEcg()), 0);
                xyzAccelerationData.addEntry(new Entry(time / 2000f, (float) record.getAccelerationPlusX()), 0);
                xyzAccelerationData.addEntry(new Entry(time / 2000f, (float) record.getAccelerationPlusY()), 1);
                xyzAccelerationData.addEntry(new Entry(time / 2000f, (float) record.getAccelerationPlusZ()), 2);
                float temperature = (float) record.getBodySurfaceTemperature();
                temperatureData.addEntry(new Entry(time / 2000f, temperature), 0);

                // Tracks the extremes used for the temperature axis below.
                if (temperature > topTemperature) {
                    topTemperature = temperature;
                }
                if (temperature < bottomTemperature) {
                    bottomTemperature = temperature;
                }
            }

            pqrstChart.setData(pqrstData);
            // Shows at most 60 x units at once; the rest is reached by dragging or zooming.
            pqrstChart.setVisibleXRangeMaximum(60);
            pqrstChart.invalidate();

            accelerationChart.setData(xyzAccelerationData);
            accelerationChart.setVisibleXRangeMaximum(60);
            accelerationChart.invalidate();

            temperatureChart.setData(temperatureData);
            temperatureChart.setVisibleXRangeMaximum(60);

            YAxis leftAxis = temperatureChart.getAxisLeft();
            if (!this.loadedRecords.isEmpty()) {
                // Readings from 36.2 to 36.4 give an axis from 36.15 to 36.45.
                leftAxis.setAxisMaximum(topTemperature + 0.05F);
                leftAxis.setAxisMinimum(bottomTemperature - 0.05F);
            }
            temperatureChart.invalidate();

            // Closes the dialog through DialogUtils once all three charts are drawn. The early
            // return above, when the fragment has no activity, skips this step.
            DialogUtils.cancelDialog();
        }
    }
}
