/*
 * Shows a live measurement on three line charts and keeps the received samples for saving.
 * addMeasurement turns each packet's sequence number into an elapsed time. It then splits the
 * packet into a "before" point 25 ms earlier and an "after" point, draws both on the ECG,
 * acceleration and temperature charts, and stores them as two MeasurementRecord objects in
 * detailList. saveDetails moves that list to DetailTmpHelper and counts it in savedCount.
 * saveMeasurement writes a session row, calls MeasurementDetailHelper.flushTemporaryDetails and
 * inserts whatever is still in memory. The charts and labels are looked up in onViewCreated, so
 * the add and clear methods assume the view exists.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.database.DetailTmpHelper;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementDetailHelper;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementHelper;
import valdavex.co.jp.whs2.whs2_android.device.FrameParser;
import valdavex.co.jp.whs2.whs2_android.device.MeasurementRecord;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;
import valdavex.co.jp.whs2.whs2_android.device.measurement.MeasurementData;
import valdavex.co.jp.whs2.whs2_android.device.measurement.Recording;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;

public class PqrstMeasurementFragment extends Fragment {
    private static final String ARG_SERIAL_NUMBER = "serial_number";
    /**
     * Serial number from the arguments, copied into every record and into the session row.
     */
    private String serialNumber;
    /*
     * 測定結果のTemporaryデータ
     */
    private ArrayList<MeasurementRecord> detailList = new ArrayList<>();
    /**
     * Number of records already handed to DetailTmpHelper by saveDetails. While it is above zero,
     * saveMeasurement goes on even when detailList is empty.
     */
    private long savedCount = 0;
    /**
     * Value labels for the latest X, Y and Z acceleration, in that order, filled in onViewCreated.
     */
    private TextView[] axisValueViews = new TextView[3];
    private TextView temperatureValueView;

    /**
     * グラフ表示用の項目
     **/

    private LineChart pqrstChart;
    private LineChart temperatureChart;
    private LineChart accelerationChart;

    /**
     * Shared by all three charts. configureChart sets it, and the first resetXAxes call clears it,
     * so the fixed 0 to 10 x range is lifted once per configuration.
     */
    private boolean xAxisPending;

    /**
     * Running temperature extremes for the y axis. The start values 0 and 999 let the first
     * reading replace both, so a first reading of 36.4 gives an axis from 36.35 to 36.45.
     */
    private float maxTemperature = 0;
    private float minTemperature = 999f;

    /**
     * A value of 0 or less means no packet has arrived yet. addMeasurement then takes captureTime as
     * the start instead of adding a sequence step.
     */
    private float elapsedMs = 0;
    /**
     * Sequence number of the previous packet, 0 to 255, used to count the steps to the next one.
     */
    private int lastSequence = 0;

    /**
     * Copies of the entries in each chart's data sets, kept sorted by x so the oldest can be found
     * and removed from the chart as well. The acceleration lists map to data set indices 0, 1 and
     * 2 through getSeriesEntries.
     */
    List<Entry> pqrstEntries = new ArrayList<>();
    List<Entry> accelXEntries = new ArrayList<>();
    List<Entry> accelYEntries = new ArrayList<>();
    List<Entry> accelZEntries = new ArrayList<>();
    List<Entry> temperatureEntries = new ArrayList<>();

    /**
     * Passes the serial number through the fragment arguments, which the platform keeps when it
     * recreates the fragment.
     */
    public static PqrstMeasurementFragment newInstance(String serialNumber) {
        PqrstMeasurementFragment fragment = new PqrstMeasurementFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SERIAL_NUMBER, serialNumber);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_pqrst_measurement, container, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            serialNumber = getArguments().getString(ARG_SERIAL_NUMBER);
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /*
         * グラフを表示する
         */

        pqrstChart = (LineChart) view.findViewById(R.id.line_chart_pqrst);
        temperatureChart = (LineChart) view.findViewById(R.id.line_chart_temperature);
        accelerationChart = (LineChart) view.findViewById(R.id.line_chart_acceleration);

        configureChart(pqrstChart);
        configureChart(temperatureChart);
        configureChart(accelerationChart);

        temperatureValueView = (TextView) view.findViewById(R.id.text_view_temperature_value);
        axisValueViews[0] = (TextView)view.findViewById(R.id.text_view_x_value);
        axisValueViews[1] = (TextView)view.findViewById(R.id.text_view_y_value);
        axisValueViews[2] = (TextView)view.findViewById(R.id.text_view_z_value);

    }

    /*
    * グラフの初期設定
    * 引数：LineChart chart 対象のグラフ
    * 戻値：特になし
    */

    private void configureChart(LineChart chart) {
        // Dragging, scaling and zoom are all off because the add methods move the visible window
        // themselves with moveViewToX.
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);

        chart.setDrawGridBackground(false);
        chart.setDrawBorders(true);

        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        Description desc = chart.getDescription();
        desc.setText("");
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        // A fresh empty LineData drops all earlier data sets, so the add methods create their sets
        // again on the next point.
        chart.setData(new LineData());

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(Color.BLACK);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(6, false);
        // Until resetXAxes runs, the x axis is pinned to 0 to 10 seconds. Setting xAxisPending
        // here re-arms that reset for all charts.
        xAxis.setAxisMaximum(10f);
        xAxis.setGranularity(10f);
        xAxisPending = true;

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.invalidate();
    }

    /**
     * Returns the fragment to its starting state: empty charts, elapsed time and sequence back to
     * 0, zeroed value labels, and a fresh detailList with savedCount 0. The temperature axis range
     * is not touched here; resetTemperatureRange does that.
     */
    public void clearCharts() {
        configureChart(this.pqrstChart);
        configureChart(this.accelerationChart);
        configureChart(this.temperatureChart);

        this.elapsedMs = 0;
        lastSequence = 0;
        pqrstEntries.clear();
        accelXEntries.clear();
        accelYEntries.clear();
        accelZEntries.clear();
        temperatureEntries.clear();

        for (TextView view : axisValueViews) {
            view.setText(MeasurementActivity.formatDecimal2(0.0));
        }
        temperatureValueView.setText(MeasurementActivity.formatDecimal1(0.0));

        detailList = new ArrayList<>();
        savedCount = 0;
    }

    /**
     * The next packet in addMeasurement then restarts the timeline at its captureTime instead of
     * adding sequence steps.
     */
    public void resetElapsed() {
        this.elapsedMs = 0;
    }

    /**
     * Lets the temperature axis follow the data again and restores the 0 and 999 start values, so
     * the next reading sets both limits anew.
     */
    public void resetTemperatureRange() {
        this.temperatureChart.getAxisLeft().resetAxisMaximum();
        this.temperatureChart.getAxisLeft().resetAxisMinimum();
        maxTemperature = 0;
        minTemperature = 999f;
    }

    private void resetXAxes() {
        // Guard so the three axes change only once after each configureChart; later calls return
        // at once.
        if (!this.xAxisPending) {
            return;
        }
        this.xAxisPending = false;

        // Removing the fixed maximum lets the axis follow the data beyond 10 seconds.
        this.pqrstChart.getXAxis().resetAxisMaximum();
        this.pqrstChart.getXAxis().setLabelCount(5, false);

        this.accelerationChart.getXAxis().resetAxisMaximum();
        this.accelerationChart.getXAxis().setLabelCount(5, false);

        this.temperatureChart.getXAxis().resetAxisMaximum();
        this.temperatureChart.getXAxis().setLabelCount(5, false);
    }

    /**
     * Thin line with no point markers or value labels, for densely sampled data.
     */
    private LineDataSet createDataSet(int color) {
        LineDataSet lineDataSet = new LineDataSet(null, null);
        lineDataSet.setLineWidth(0.5f);
        lineDataSet.setColor(color);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);

        return lineDataSet;
    }

    /**
     * Adds two ECG points for one packet, at elapsedMs minus 25 ms and at elapsedMs, with x in
     * seconds. The data set at index 0 is created on first use.
     */
    private void addPqrstPoint(LineChart chart, float elapsedMs, MeasurementData data) {
        LineData lineData = chart.getLineData();
        ILineDataSet set = lineData.getDataSetByIndex(0);

        Log.d("MeasurementAcvitity", "RqrstMeasurementFragment:addDataToPqrstChart start");
        if (set == null) {
            set = createDataSet(Color.BLUE);
            lineData.addDataSet(set);
        }

        // Example: elapsedMs 12000 gives x 11.975 for getEcgBefore and x 12.0 for getEcgAfter.
        pqrstEntries.add(new Entry((elapsedMs - 25) / 1000f, (float) data.getEcgBefore()));
        pqrstEntries.add(new Entry((elapsedMs) / 1000f, (float) data.getEcgAfter()));

        // Sorting keeps pqrstEntries in x order. Index 0 is then the oldest entry, and the last
        // two have the largest x, which is the new pair as long as time only grows.
        Collections.sort(pqrstEntries,
                new EntryXComparator());

        lineData.addEntry(pqrstEntries.get(pqrstEntries.size() - 2), 0);
        lineData.addEntry(pqrstEntries.get(pqrstEntries.size() - 1), 0);

        // Drops the two oldest points once the fourth entry lies more than 20 s behind the newest
        // time. At elapsedMs 30000 the limit is 10 s, so an entry at 9.9 s triggers removal. At
        // most two points go per call, removed from the chart and from the list alike.
        if (elapsedMs > 10000 &&
                set.getEntryCount() > 3 &&
                set.getEntryForIndex(3).getX() < (elapsedMs / 1000f) - 10f - 10f) {
            lineData.removeEntry(pqrstEntries.get(0), 0);
            pqrstEntries.remove(0);
            lineData.removeEntry(pqrstEntries.get(0), 0);
            pqrstEntries.remove(0);

            Log.d("MeasurementAcvitity", "RqrstMeasurementFragment:addDataToPqrstChart:removeEntry:" + set.getEntryForIndex(0).getX());
        }

        lineData.notifyDataChanged();
        chart.notifyDataSetChanged();
        // Setting both the minimum and the maximum to 10 keeps the window a fixed 10 s wide.
        chart.setVisibleXRangeMaximum(10f);
        chart.setVisibleXRangeMinimum(10f);

        chart.moveViewToX(elapsedMs);
    }

    /**
     * Adds one point per axis at the given time, one data set per index of values.
     * getSeriesEntries only accepts indices 0 to 2, so values is expected to hold X, Y and Z.
     * addMeasurement calls this twice per packet.
     */
    private void addAccelerationPoints(LineChart chart, float elapsedMs, float[] values) {
        LineData lineData = chart.getLineData();
        for (int i = 0; i < values.length; i++) {
            ILineDataSet data = lineData.getDataSetByIndex(i);
            if (data == null) {
                // Colours follow the same X, Y, Z order as the acceleration chart in
                // PqrstResultFragment.
                switch (i) {
                    case 0:
                        data = createDataSet(Color.parseColor("#FFFF8003"));
                        break;
                    case 1:
                        data = createDataSet(Color.BLUE);
                        break;
                    case 2:
                        data = createDataSet(Color.RED);
                        break;
                }
                lineData.addDataSet(data);
            }

            List<Entry> targetEntries = getSeriesEntries(i);
                targetEntries.add(new Entry((elapsedMs) / 1000f, values[i]));

            Collections.sort(targetEntries,
                    new EntryXComparator());

            lineData.addEntry(targetEntries.get(targetEntries.size() - 1), i);

            // Same trimming rule as addPqrstPoint, but one entry per call, since each call adds
            // one entry per axis.
            if (elapsedMs > 10000 &&
                    data.getEntryCount() > 3 &&
                    data.getEntryForIndex(3).getX() < (elapsedMs / 1000f) - 10f - 10f) {
                lineData.removeEntry(targetEntries.get(0), i);
                targetEntries.remove(0);

                Log.d("MeasurementActivity", "RriMeasurementFragment(addDataToAccelerationChart):removeEntry:"
                        + data.getEntryForIndex(0).getX());
            }

            lineData.notifyDataChanged();
        }

        chart.notifyDataSetChanged();
        chart.setVisibleXRangeMaximum(10f);
        chart.setVisibleXRangeMinimum(10f);

        chart.moveViewToX(elapsedMs);
    }

    /**
     * Draws the temperature as a step: the same value at elapsedMs minus 25 and at elapsedMs.
     * Sorting and trimming work as in addPqrstPoint.
     */
    private void addTemperaturePoint(LineChart chart, float elapsedMs, MeasurementData data) {
        LineData lineData = chart.getLineData();
        ILineDataSet set = lineData.getDataSetByIndex(0);

        Log.d("MeasurementAcvitity", "RqrstMeasurementFragment:addDataToTemperatureChart start");
        if (set == null) {
            set = createDataSet(Color.RED);
            lineData.addDataSet(set);
        }

        temperatureEntries.add(new Entry((elapsedMs - 25) / 1000f, (float) data.getTemperature()));
        temperatureEntries.add(new Entry((elapsedMs) / 1000f, (float) data.getTemperature()));

        Collections.sort(temperatureEntries,
                new EntryXComparator());

        lineData.addEntry(temperatureEntries.get(temperatureEntries.size() - 2), 0);
        lineData.addEntry(temperatureEntries.get(temperatureEntries.size() - 1), 0);

        if (elapsedMs > 10000 &&
                set.getEntryCount() > 3 &&
                set.getEntryForIndex(3).getX() < (elapsedMs / 1000f) - 10f - 10f) {
            lineData.removeEntry(temperatureEntries.get(0), 0);
            temperatureEntries.remove(0);
            lineData.removeEntry(temperatureEntries.get(0), 0);
            temperatureEntries.remove(0);

            Log.d("MeasurementAcvitity", "RqrstMeasurementFragment:addDataToPqrstChart:removeEntry:" + set.getEntryForIndex(0).getX());
        }

        lineData.notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.setVisibleXRangeMaximum(10f);
        chart.setVisibleXRangeMinimum(10f);

        chart.moveViewToX(elapsedMs);

        // The y range only ever widens until resetTemperatureRange, with a 0.05 margin on each
        // side. Readings of 36.4 then 36.2 give a range from 36.15 to 36.45.
        if (chart == temperatureChart) {
            YAxis leftAxis = chart.getAxisLeft();
            if (maxTemperature < data.getTemperature()) {
                maxTemperature = (float) data.getTemperature();
                leftAxis.setAxisMaximum(maxTemperature + 0.05f);
            }
            if (minTemperature > data.getTemperature()) {
                minTemperature = (float) data.getTemperature();
                leftAxis.setAxisMinimum(minTemperature - 0.05f);
            }
        }
    }

    /**
     * Maps an acceleration data set index to its entry list. Any other index throws
     * IllegalArgumentException.
     */
    private List<Entry> getSeriesEntries(int index) {

        switch (index) {
            case 0:
                return this.accelXEntries;
            case 1:
                return this.accelYEntries;
            case 2:
                return this.accelZEntries;
        }

        throw new IllegalArgumentException();
    }

    /*
 * グァフへデータを反映する
 * 引数：long time　捕捉時間
 * 戻値：特になし
 */
    public void updateCharts(long time) {
        // Plots zero values at the given time on every chart and shows zeros in the labels,
        // without touching detailList, elapsedMs or lastSequence. Once time passes 10000 ms, the
        // fixed x range is lifted.
        MeasurementData model = new MeasurementData();
        model.setEcgValues(0);
        this.addPqrstPoint(this.pqrstChart, time, model);

        float[] accelValues = {0, 0, 0};
        this.addAccelerationPoints(this.accelerationChart, time, accelValues);
        this.axisValueViews[0].setText(String.format(Locale.JAPAN, "%.2f", accelValues[0]));
        this.axisValueViews[1].setText(String.format(Locale.JAPAN, "%.2f", accelValues[1]));
        this.axisValueViews[2].setText(String.format(Locale.JAPAN, "%.2f", accelValues[2]));

        this.addTemperaturePoint(this.temperatureChart, time, model);
        this.temperatureValueView.setText(String.format(Locale.JAPAN, "%.1f", 0f));

        if (time > 10000) {
            this.resetXAxes();
        }
    }

    /*
    * 受信データをグラフと一時保存リストへ追加する
    */
    public void addMeasurement(Recording recording, long captureTime) {

        // Two records are made per packet, one for the before sample and one for the after sample.
        // Both take the serial number, the location from DialogUtils and the operation mode
        // derived from the second element of the packet data.
        MeasurementRecord model1 = new MeasurementRecord();

        model1.setDeviceSerialNumber(this.serialNumber);
        model1.setMeasurementId(0L);
        model1.setBatteryLevel(0);
        model1.setLatitude(DialogUtils.getLatitude());
        model1.setLongitude(DialogUtils.getLongitude());
        model1.setOperationMode(FrameParser.getFrameType(recording.getData()[1]));

        MeasurementRecord model2 = new MeasurementRecord();

        model2.setDeviceSerialNumber(this.serialNumber);
        model2.setMeasurementId(0L);
        model2.setBatteryLevel(0);
        model2.setLatitude(DialogUtils.getLatitude());
        model2.setLongitude(DialogUtils.getLongitude());
        model2.setOperationMode(FrameParser.getFrameType(recording.getData()[1]));

        // Only MeasurementData packets fill in the samples and update the charts. For any other
        // recording, the two records are still added below with just the fields set above.
        if (recording != null) {

            if (recording instanceof MeasurementData) {
                MeasurementData data = (MeasurementData) recording;
                Date receivedAtBefore = new Date();
                // Receive times mirror the chart: the before sample is stamped 25 ms ahead of the
                // packet timestamp.
                receivedAtBefore.setTime(data.getTimestamp() - 25);
                Date receivedAtAfter = new Date();
                receivedAtAfter.setTime(data.getTimestamp());

                // シーケンス番号(0～255で一巡)の差分から経過時間を求める
                int currentSeq = data.getSequenceNumber();
                // Each sequence step counts as 50 ms, and the number wraps after 255. With
                // elapsedMs 1000, lastSequence 250 and currentSeq 4, there are 4 + 256 - 250 = 10
                // steps, giving 1500. An equal sequence number adds nothing.
                this.elapsedMs = this.elapsedMs <= 0 ? captureTime :
                    this.lastSequence > currentSeq ?
                    this.elapsedMs + (currentSeq + 256 - this.lastSequence) * 50 :
                    this.elapsedMs + (currentSeq - this.lastSequence) * 50;
                this.lastSequence = currentSeq;

                this.addPqrstPoint(this.pqrstChart, this.elapsedMs, data);

                float[] accelBefore = {
                        (float) data.getAccelerationXBefore(),
                        (float) data.getAccelerationYBefore(),
                        (float) data.getAccelerationZBefore(),
                };
                // Acceleration uses the same two times as the ECG, before values first, so each
                // series list gets its points in time order.
                this.addAccelerationPoints(this.accelerationChart, this.elapsedMs - 25, accelBefore);
                
                float[] accelAfter = {
                        (float) data.getAccelerationXAfter(),
                        (float) data.getAccelerationYAfter(),
                        (float) data.getAccelerationZAfter(),
                };
                this.addAccelerationPoints(this.accelerationChart, this.elapsedMs, accelAfter);
                // The labels show the after values, which are the newest sample in the packet.
                this.axisValueViews[0].setText(MeasurementActivity.formatDecimal2(accelAfter[0]));
                this.axisValueViews[1].setText(MeasurementActivity.formatDecimal2(accelAfter[1]));
                this.axisValueViews[2].setText(MeasurementActivity.formatDecimal2(accelAfter[2]));

                this.addTemperaturePoint(this.temperatureChart, this.elapsedMs, data);
                this.temperatureValueView.setText(MeasurementActivity.formatDecimal1(data.getTemperature()));

                // This check uses captureTime rather than the accumulated elapsedMs.
                if (captureTime > 10000) {
                    this.resetXAxes();
                }

                // The before record takes the before ECG and acceleration; both records get the
                // same temperature.
                model1.setEcg(data.getEcgBefore());
                model1.setAccelerationPlusX(data.getAccelerationXBefore());
                model1.setAccelerationPlusY(data.getAccelerationYBefore());
                model1.setAccelerationPlusZ(data.getAccelerationZBefore());
                model1.setBodySurfaceTemperature(data.getTemperature());
                model1.setReceivedAt(receivedAtBefore);


                model2.setEcg(data.getEcgAfter());
                model2.setAccelerationPlusX(data.getAccelerationXAfter());
                model2.setAccelerationPlusY(data.getAccelerationYAfter());
                model2.setAccelerationPlusZ(data.getAccelerationZAfter());
                model2.setBodySurfaceTemperature(data.getTemperature());
                model2.setReceivedAt(receivedAtAfter);
            }
        }
        // Records pile up here until saveDetails, saveMeasurement or clearStoredDetails replaces
        // the list.
        this.detailList.add(model1);
        this.detailList.add(model2);
    }

    /**
     * Returns true at once when nothing was ever collected. Otherwise it saves the session row
     * (mode 3, stop time now), calls flushTemporaryDetails, then inserts the in-memory records, in
     * that order. The do-while(false) lets the first failing step break out with its message; the
     * caller then gets false and detailList keeps its records.
     */
    public boolean saveMeasurement(Context context, String comment, Date start) {
        if (savedCount == 0 && (detailList == null || detailList.size() == 0)) {
            Log.i("I/PqrstMeasurement", "Nothing MeasurementDetailTmp.");
            return true;
        }

        SessionRecord measurement = new SessionRecord();

        measurement.setDeviceSerialNumber(this.serialNumber);
        measurement.setMode(3);
        measurement.setComment(comment);
        measurement.setStart(start);
        Date stopDate = new Date();
        measurement.setStop(stopDate);
        measurement.setUpdatedAt(stopDate);

        String message;
        do {
            if (MeasurementHelper.saveMeasurement(context, measurement) < 0) {
                message = "Failed insert MeasurementTmpData.";
                break;
            }
            if (!MeasurementDetailHelper.flushTemporaryDetails(context)) {
                message = "Failed copy MeasurementTmpData.";
                break;
            }

            // Field-by-field copy into the device MeasurementData class that insertDetails takes.
            // The full name keeps it apart from the packet class imported as MeasurementData.
            ArrayList<valdavex.co.jp.whs2.whs2_android.device.MeasurementData> measurementDetailList = new ArrayList<>();
            for (MeasurementRecord tmp : this.detailList) {

                valdavex.co.jp.whs2.whs2_android.device.MeasurementData model = new valdavex.co.jp.whs2.whs2_android.device.MeasurementData();
                model.setDeviceSerialNumber(this.serialNumber);
                model.setMeasurementId(tmp.getMeasurementId());
                model.setBatteryLevel(tmp.getBatteryLevel());
                model.setAverageHeartRate(tmp.getAverageHeartRate());
                model.setAccelerationMinusX(tmp.getAccelerationMinusX());
                model.setAccelerationMinusY(tmp.getAccelerationMinusY());
                model.setAccelerationMinusZ(tmp.getAccelerationMinusZ());
                model.setAccelerationPlusX(tmp.getAccelerationPlusX());
                model.setAccelerationPlusY(tmp.getAccelerationPlusY());
                model.setAccelerationPlusZ(tmp.getAccelerationPlusZ());
                model.setBodySurfaceTemperature(tmp.getBodySurfaceTemperature());
                model.setLatitude(tmp.getLatitude());
                model.setLongitude(tmp.getLongitude());
                model.setReceivedAt(tmp.getReceivedAt());
                model.setRrInterval(tmp.getRrInterval());
                model.setOperationMode(tmp.getOperationMode());
                model.setLowFrequency(tmp.getLowFrequency());
                model.setHighFrequency(tmp.getHighFrequency());
                model.setEcg(tmp.getEcg());

                measurementDetailList.add(model);
            }

            // Any result of 0 or more counts as success, and only then is detailList emptied.
            if (MeasurementDetailHelper.insertDetails(context, measurementDetailList) >= 0) {
                this.detailList = new ArrayList<>();

                return true;
            }
            message = "Failed insert MeasurementDetails.";
        } while (false);

        Log.d("D/RriMeasurement", message);

        return false;
    }

    /**
     * Hands the current records to DetailTmpHelper.insertDetails and returns its result. The list
     * is swapped for a new one and counted in savedCount before the insert runs.
     */
    public long saveDetails(Context context) {
        ArrayList<MeasurementRecord> detailList = new ArrayList<>(this.detailList);
        this.savedCount += this.detailList.size();
        this.detailList = new ArrayList<>();

        return DetailTmpHelper.insertDetails(context, detailList);
    }

    /**
     * Drops the in-memory records and calls DetailTmpHelper.deleteDetails; savedCount keeps its
     * value.
     */
    public void clearStoredDetails(Context context) {
        this.detailList = new ArrayList<>();

        DetailTmpHelper.deleteDetails(context);
    }
}
