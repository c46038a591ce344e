/*
 * Shows one recorded session as five line charts (heart rate, skin temperature, RR interval, peak
 * acceleration on three axes, LF/HF ratio) together with its comment text. The session record
 * arrives as a serialized argument and is read back in onCreate. onViewCreated keeps the inflated
 * view and starts ChartLoadTask. The task loads measurement rows on a worker thread, up to an end
 * time at most 30 minutes after the start, and its onPostExecute fills every chart from them. The
 * fragment and the task share rootView and measurement, so both must be set before the task runs.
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

public class RriResultFragment extends Fragment {
    private SessionRecord measurement;
    private View rootView;

    /**
     * Stores the record under the key "measurement", the same key onCreate reads; the value must
     * be a SessionRecord, or the cast in onCreate throws ClassCastException.
     */
    public static RriResultFragment newInstance(Serializable measurement) {
        RriResultFragment fragment = new RriResultFragment();

        Bundle args = new Bundle();
        args.putSerializable("measurement", measurement);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives every chart the same setup: drag, scale and pinch zoom on, no legend, description or
     * no-data text, a bottom X axis and only the left Y axis. It also installs an empty LineData
     * so the chart has a data object before updateCharts replaces it. The BPM chart keeps this
     * empty one when no heart rate is found.
     */
    private void styleChart(LineChart chart) {
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(true);
        chart.setPinchZoom(true);
        chart.getDescription().setText("");
        chart.getLegend().setEnabled(false);
        chart.setNoDataText("");
        chart.setData(new LineData());

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(Color.BLACK);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // X values are seconds from the session start, so labels stay at least one second apart.
        xAxis.setGranularity(1.0f);
        xAxis.setLabelCount(7, false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.invalidate();
    }

    /**
     * Builds one series with no label, point circles or value text; entries are added later
     * through LineData.addEntry by data-set index.
     */
    private LineDataSet createLineDataSet(int color) {
        LineDataSet lineDataSet = new LineDataSet(null, null);
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setColor(color);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        return lineDataSet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_rri_result, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The task reads measurement without a null check, so the fragment must be created
            // through newInstance.
            measurement=(SessionRecord) getArguments().getSerializable("measurement");
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept for updateCharts, which looks up every chart and text view through it after the
        // task finishes.
        rootView =  view;

        // Started only once the view exists, because onPostExecute draws into rootView.
        new ChartLoadTask(this).execute();
    }

    /**
     * doInBackground fills results on a worker thread, then onPostExecute draws on the main
     * thread; results is read only after a true result, so it is always set by then.
     */
    class ChartLoadTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<RriResultFragment> fragmentRef;

        private List<MeasurementData> results;

        ChartLoadTask(RriResultFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... p1) {
            // A fragment left before this runs has no activity, and nothing is loaded for it.
            RriResultFragment fragment = fragmentRef.get();
            android.app.Activity activity = fragment == null ? null : fragment.getActivity();
            if (activity == null) {
                return false;
            }
            // The load end is the earlier of stop and start plus 30 minutes. A session running
            // 10:00–10:45 loads up to 10:30; one ending at 10:20 loads up to 10:20.
            Calendar startTimePlus30Calendar = Calendar.getInstance();
            startTimePlus30Calendar.setTime(measurement.getStart());
            startTimePlus30Calendar.add(Calendar.MINUTE, 30 );
            if(measurement.getStop().compareTo(startTimePlus30Calendar.getTime())==1){
                results = MeasurementDetailHelper.loadFirstSession(activity.getApplicationContext(), measurement,startTimePlus30Calendar.getTime()) ;
            }else{
                results = MeasurementDetailHelper.loadFirstSession(activity.getApplicationContext(), measurement, measurement.getStop()) ;
            }
            if(results.size()<1){
                return (true);
            }
            return (true);
        }

        @Override
        protected void onPostExecute(Boolean param) {
            // false means the fragment had no activity, so no views are touched.
            if (!param) {
                return;
            }
            updateCharts(param);
        }

        protected void updateCharts(Boolean param) {
            final LineChart lineChartBpm = rootView.findViewById(R.id.line_chart_bpm);
            final LineChart lineChartTemperature = rootView.findViewById(R.id.line_chart_temperature);
            final LineChart lineChartRri = rootView.findViewById(R.id.line_chart_rri);
            final LineChart lineChartAcceleration = rootView.findViewById(R.id.line_chart_acceleration);
            final LineChart lineChartLfhf = rootView.findViewById(R.id.line_chart_lfhf);

            final TextView commentTextView = rootView.findViewById(R.id.text_view_comment_area);

            // With a null or empty comment the text view is hidden but keeps its space, while the
            // label is removed from the layout.
            if(measurement.getComment()!=null && !measurement.getComment().isEmpty()) {
                commentTextView.setText(measurement.getComment());
            } else {
                commentTextView.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.text_view_comment_label).setVisibility(View.GONE);
            }

            styleChart(lineChartBpm);
            styleChart(lineChartTemperature);
            styleChart(lineChartRri);
            styleChart(lineChartAcceleration);
            styleChart(lineChartLfhf);

            // Each chart has one series except acceleration, which has three: index 0 for X, 1 for
            // Y and 2 for Z, matching the addEntry indices below.
            LineData dataSetBpm = new LineData();
            dataSetBpm.addDataSet(createLineDataSet(Color.GREEN));

            LineData dataSetTemperature = new LineData();
            dataSetTemperature.addDataSet(createLineDataSet(Color.RED));

            LineData dataSetRri = new LineData();
            dataSetRri.addDataSet(createLineDataSet(Color.BLUE));

            LineData dataSetAcceleration = new LineData();
            dataSetAcceleration.addDataSet(createLineDataSet(Color.parseColor("#FFFF8003")));
            dataSetAcceleration.addDataSet(createLineDataSet(Color.BLUE));
            dataSetAcceleration.addDataSet(createLineDataSet(Color.RED));

            LineData dataSetLfhf = new LineData();
            dataSetLfhf.addDataSet(createLineDataSet(Color.GREEN));


            // Running extremes for the temperature axis; they are applied only when results has at
            // least one row.
            float maxSkinTemperature = 0;
            float minSkinTemperature = 999;

            for(MeasurementData m: results) {
                // X is seconds since the session start: a row received 12,500 ms after the start
                // lands at 12.5.
                float x = ((float)(m.getReceivedAt().getTime() - measurement.getStart().getTime())/1000 );

                // BPM
                if (m.getAverageHeartRate() != 0) {
                    // Zero heart rates are left out rather than plotted as zero.
                    dataSetBpm.addEntry(new Entry(x, (float) m.getAverageHeartRate()), 0);
                }

                // Skin temp
                float skinTemp = (float) m.getBodySurfaceTemperature();
                dataSetTemperature.addEntry(new Entry(x, skinTemp), 0);

                if(skinTemp >maxSkinTemperature)maxSkinTemperature = skinTemp;
                if(skinTemp <minSkinTemperature)minSkinTemperature = skinTemp;


                dataSetRri.addEntry(new Entry(x, (float)m.getRrInterval()), 0);

                // Acceleration
                dataSetAcceleration.addEntry(new Entry(x, (float)m.getPeakAccelerationX()), 0);
                dataSetAcceleration.addEntry(new Entry(x, (float)m.getPeakAccelerationY()), 1);
                dataSetAcceleration.addEntry(new Entry(x, (float)m.getPeakAccelerationZ()), 2);

                // LF/HF ratio, plotted as 0 when the high-frequency value is zero, so the division
                // never uses a zero divisor.
                float lfhfRatio = 0;
                if (m.getHighFrequency() != 0){
                    lfhfRatio = (float)(m.getLowFrequency() / m.getHighFrequency());
                }
                dataSetLfhf.addEntry(new Entry(x, lfhfRatio), 0);
            }

            // Only the BPM chart is conditional; with no entries it keeps the empty data from
            // styleChart and shows the blank no-data text.
            if(dataSetBpm.getEntryCount()>0){
                lineChartBpm.setData(dataSetBpm);
                // At most 60 seconds of the X range are shown at once; the rest is reached by
                // dragging.
                lineChartBpm.setVisibleXRangeMaximum(60);
                lineChartBpm.invalidate();
            }

            lineChartTemperature.setData(dataSetTemperature);
            lineChartTemperature.setVisibleXRangeMaximum(60);
            lineChartTemperature.invalidate();
            YAxis temperatureLeftAxis = lineChartTemperature.getAxisLeft();
            // The axis range is the observed skin-temperature range widened by 0.05 on each side.
            // For example, 33.20–34.00 becomes 33.15–34.05.
            // With no samples the axis keeps its own range.
            if (!results.isEmpty()) {
                temperatureLeftAxis.setAxisMaximum(maxSkinTemperature+0.05f);
                temperatureLeftAxis.setAxisMinimum(minSkinTemperature-0.05f);
            }

            lineChartRri.setData(dataSetRri);
            lineChartRri.setVisibleXRangeMaximum(60);
            lineChartRri.invalidate();

            lineChartAcceleration.setData(dataSetAcceleration);
            lineChartAcceleration.setVisibleXRangeMaximum(60);
            lineChartAcceleration.invalidate();

            lineChartLfhf.setData(dataSetLfhf);
            lineChartLfhf.setVisibleXRangeMaximum(60);
            lineChartLfhf.invalidate();

            // Reached only on the drawing path; when the task returns false this call does not
            // run.
            DialogUtils.cancelDialog();
        }

    }
}
