/*
 * Shows live readings from a wearable sensor on four line charts (rate, temperature, RR interval
 * and three-axis acceleration) plus an LF/HF balance bar, and can play a heartbeat sound and an
 * alarm sound. onCreate loads device settings, the sound pool and the volumes, and onViewCreated
 * binds the charts and text views; both must run before onMeasurementData, which is called once
 * per received frame. Each frame feeds an RrFilter for the rate and an HrvAnalyzer for band
 * powers, appends chart points, and builds a MeasurementRecord that is buffered in tmpRecords.
 * flushTmpRecords moves that buffer into a temporary store, and saveMeasurement writes a session
 * row and its detail rows. The shared field timeOffset sets when the charts start dropping old
 * points.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.database.SettingHelper;
import valdavex.co.jp.whs2.whs2_android.database.DetailTmpHelper;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementDetailHelper;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementHelper;
import valdavex.co.jp.whs2.whs2_android.math.FrequencyBand;
import valdavex.co.jp.whs2.whs2_android.math.HrvAnalyzer;
import valdavex.co.jp.whs2.whs2_android.math.RrBeat;
import valdavex.co.jp.whs2.whs2_android.math.RrFilter;
import valdavex.co.jp.whs2.whs2_android.device.DeviceSettings;
import valdavex.co.jp.whs2.whs2_android.device.FrameParser;
import valdavex.co.jp.whs2.whs2_android.device.MeasurementData;
import valdavex.co.jp.whs2.whs2_android.device.MeasurementRecord;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;
import valdavex.co.jp.whs2.whs2_android.device.measurement.MeasurementSummary;
import valdavex.co.jp.whs2.whs2_android.device.measurement.Recording;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;

/**
 * Lifecycle order matters: the serial number comes from the arguments in onCreate and the views
 * are bound in onViewCreated. reset, appendZeroSamples and onMeasurementData dereference those
 * views, so they only work once the view exists.
 */
public class RriMeasurementFragment extends Fragment {

    /**
     * The serial number goes into the fragment arguments under "serial_number", so it survives
     * recreation by the framework; onCreate reads it back under the same key.
     */
    public static RriMeasurementFragment newInstance(String serialNumber) {
        RriMeasurementFragment fragment = new RriMeasurementFragment();
        Bundle args = new Bundle();
        args.putString("serial_number", serialNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stays null if the fragment was created without arguments; it is then passed as is to
     * SettingHelper and to every record.
     */
    private String serialNumber;

    // RR-Interval
    private ArrayList<MeasurementRecord> tmpRecords = new ArrayList<>();
    /**
     * Counts records already handed to flushTmpRecords, so saveMeasurement can tell that data was
     * collected even after the in-memory list has been emptied.
     */
    private long tmpRecordCount = 0;
    /**
     * Holds the beats the rate is computed from; reset replaces it so the rate does not carry over
     * between measurements.
     */
    private RrFilter rriBuffer = new RrFilter();

    // Views --------------------
    private LineChart bpmChart;
    private TextView bpmValueView;
    private LineChart temperatureChart;
    private TextView temperatureValueView;
    private LineChart rriChart;
    private TextView rriValueView;
    private LineChart accelerationChart;
    /**
     * Indexed 0 = X, 1 = Y, 2 = Z, matching the data set indexes used by appendAccelerationPoints.
     */
    private TextView[] accelerationValueViews = new TextView[3];
    private View lfView;
    private View hfView;
    private LinearLayout balanceLayout;
    // --------------------

    // グラフ初期化
    private void configureChart(LineChart chart) {
        // Charts are not interactive: no drag, scale or zoom, because the visible window is driven
        // only by incoming time values.
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(true);

        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        chart.getDescription().setText("");
        chart.getLegend().setEnabled(false);
        // Setting a new empty LineData discards any earlier series, which is how reset clears the
        // plotted history.
        chart.setData(new LineData());

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(Color.BLACK);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Until resetXAxes runs, the x axis is pinned to 0..60 with a tick every 10, so the first
        // minute shows a fixed frame rather than an auto-scaled one.
        xAxis.setAxisMinimum(0f);
        xAxis.setLabelCount(7, false);
        xAxis.setAxisMaximum(60f);
        xAxis.setGranularity(10f);
        // Marks that a fixed axis maximum is in place, so resetXAxes releases it once on the next
        // pass after time exceeds 60.
        axesInitialized = true;

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);

        chart.getAxisRight().setEnabled(false);

        chart.invalidate();
    }

    /**
     * Extra time units added to the trimming threshold. With the initial 10, rate points start
     * being dropped only after time 100 (90 + 10) and the other charts after 70 (60 + 10);
     * addTimeOffset raises both thresholds.
     */
    private long timeOffset = 10;

    public void addTimeOffset(long offset) {
        timeOffset += offset;
    }

    // グラフ設定
    private void appendDataPoint(LineChart chart, float time, float value) {
        // The series at index 0 is created lazily on the first point, so configureChart can leave
        // LineData empty.
        LineData data = chart.getLineData();
        ILineDataSet dataSet = data.getDataSetByIndex(0);
        if (dataSet == null) {
            // The color is chosen by which chart was passed: rate is green, temperature is red,
            // and any other chart (the RR chart here) is blue.
            dataSet = createLineDataSet(chart == bpmChart ? Color.GREEN
                    : chart == temperatureChart ? Color.RED : Color.BLUE);
            data.addDataSet(dataSet);
        }

        data.addEntry(new Entry(time, value), 0);

        // Trimming removes at most one oldest entry per call, and only when the second entry is
        // already older than time - 60. This keeps one point just left of the window so the line
        // reaches the edge. Example for the RR chart with offset 10 at time 80: 80 > 70,
        // removeTime = 20, and entry 0 is dropped only if entry 1 has x < 20.
        int limitTime = chart == bpmChart ? 90 : 60;
        if (time > limitTime + timeOffset && dataSet.getEntryCount() > 1) {
            float removeTime = time - 60.0f;
            if (dataSet.getEntryForIndex(1).getX() < removeTime) {
                Entry removeEntry = dataSet.getEntryForIndex(0);
                data.removeEntry(removeEntry, 0);
                Log.d("MeasurementActivity", "RriMeasurementFragment(addDataToChart):removeEntry:" + removeEntry.getX());
            }
        }

        data.notifyDataChanged();
        chart.notifyDataSetChanged();
        // Setting both the minimum and maximum visible range to 60 fixes the window width, and
        // moveViewToX scrolls it so the newest point is in view.
        chart.setVisibleXRangeMaximum(60f);
        chart.setVisibleXRangeMinimum(60f);
        chart.moveViewToX(time);

        // The temperature y axis only widens: it tracks the running max and min with a 0.05
        // margin. Example: 36.5 then 36.7 gives a maximum of 36.75 and a minimum of 36.45. The
        // starting sentinels of 0 and 999 make the first reading set the minimum, and the maximum
        // for any reading above 0.
        if (chart == temperatureChart) {
            YAxis yAxis = chart.getAxisLeft();

            if (maxTemperature < value) {
                maxTemperature = value;
                yAxis.setAxisMaximum(value + 0.05f);
            }

            if (minTemperature > value) {
                minTemperature = value;
                yAxis.setAxisMinimum(value - 0.05f);
            }
        }
    }

    /**
     * Plots one series per array element; callers pass three values in X, Y, Z order. The series
     * for index 0 is orange (parsed from a hex color), 1 is blue and 2 is red.
     */
    private void appendAccelerationPoints(LineChart chart, float time, float[] values) {
        LineData data = chart.getLineData();
        for (int i = 0; i < values.length; i++) {
            ILineDataSet dataSet = data.getDataSetByIndex(i);
            if (dataSet == null) {
                switch (i) {
                    case 0:
                        int axisX = android.graphics.Color.parseColor("#FFFF8003");
                        dataSet = createLineDataSet(axisX);
                        break;
                    case 1:
                        int axisY = Color.BLUE;
                        dataSet = createLineDataSet(axisY);
                        break;
                    case 2:
                        int axisZ = Color.RED;
                        dataSet = createLineDataSet(axisZ);
                        break;
                }
                data.addDataSet(dataSet);
            }

            data.addEntry(new Entry(time, values[i]), i);

            // Uses the same one-entry-per-call trimming as appendDataPoint, applied to each axis
            // series on its own, with a threshold of 60 + timeOffset for all three.
            if (time > timeOffset + 60 && dataSet.getEntryCount() > 1) {
                float removeTime = time - 60.0f;
                if (dataSet.getEntryForIndex(1).getX() < removeTime) {
                    Entry removeEntry = dataSet.getEntryForIndex(0);
                    data.removeEntry(removeEntry, i);
                    Log.d("MeasurementActivity", "RriMeasurementFragment(addDataToAccelerationChart):removeEntry:" + removeEntry.getX());
                }
            }

            data.notifyDataChanged();
        }

        // Each series is notified inside the loop, but the chart is refreshed and scrolled only
        // once after all three points are in.
        chart.notifyDataSetChanged();
        chart.setVisibleXRangeMaximum(60f);
        chart.setVisibleXRangeMinimum(60f);
        chart.moveViewToX(time);
    }

    // LF/HF比に応じてバーの幅を更新
    private void updateBalanceBar(HashMap<FrequencyBand, Double> bandPowerMap) {
        double lf = bandPowerMap.get(FrequencyBand.LF);
        double hf = bandPowerMap.get(FrequencyBand.HF);
        if (lf != 0 && hf != 0) {
            int width = balanceLayout.getWidth();
            int lfWidth = (int)(width * lf / (lf + hf));
            lfView.getLayoutParams().width = lfWidth;
            hfView.getLayoutParams().width = width - lfWidth;
            lfView.requestLayout();
            hfView.requestLayout();
        }
    }

    /**
     * Playback volumes in 0..1, set by initVolumes from the stored settings.
     */
    private float heartbeatVolume = 1.0f;
    private float alarmVolume = 1.0f;
    /**
     * Sentinels for the temperature axis bounds; resetTemperatureAxis restores these same values.
     */
    private float maxTemperature = 0.0f;
    private float minTemperature = 999f;

    // 心拍やアラームの音設定
    private void playAlarmIfOutOfRange(MeasurementRecord record) {
        if (!alarmLoaded) {
            return;
        }
        // 心拍数または体温が範囲外ならアラーム
        if (settings.isAverageHeartRateAlarmSound() &&
                isOutOfRangeIfSet(record.getAverageHeartRate(),
                        settings.getAverageHeartRateUpperLimit(),
                        settings.getAverageHeartRateLowerLimit())) {
            soundPool.play(alarmSoundId, alarmVolume, alarmVolume, 0, 0, 1.0f);
        }
        else if (settings.isBodySurfaceTemperatureAlarmSound() &&
                isOutOfRange(record.getBodySurfaceTemperature(),
                        settings.getBodySurfaceTemperatureUpperLimit(),
                        settings.getBodySurfaceTemperatureLowerLimit())) {
            soundPool.play(alarmSoundId, alarmVolume, alarmVolume, 0, 0, 1.0f);
        }
    }

    // 値の例外処理
    private static boolean isOutOfRange(double value, double max, double min) {
        return value > max || value < min;
    }

    // 値セット
    private static boolean isOutOfRangeIfSet(double value, double max, double min) {
        return value != 0 && isOutOfRange(value, max, min);
    }

    /**
     * Loads per-device settings. If the result has no serial number, it is treated as missing and
     * replaced with defaults: both alarms on, heart rate 20–300, temperature 0–60, and beep on.
     */
    private void loadSettings() {
        settings = SettingHelper.loadSetting(this.getActivity().getApplicationContext(),
                this.serialNumber);

        if (settings.getSerialNumber() == null) {// something wrong.
            Log.d("debug",
                    "詳細設定のデータ取得に失敗、または現在のデバイスに関する詳細設定の保存データがない");
            settings = new DeviceSettings();

            settings.setAverageHeartRateAlarmSound(true);
            settings.setAverageHeartRateLowerLimit(20.0);
            settings.setAverageHeartRateUpperLimit(300.0);
            settings.setBodySurfaceTemperatureAlarmSound(true);
            settings.setBodySurfaceTemperatureLowerLimit(0.0);
            settings.setBodySurfaceTemperatureUpperLimit(60.0);

            AudioManager mAudioManager = (AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null) {
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            }

            // With both volumes set to 0, initVolumes computes 0 for each, so on this default path
            // the enabled sounds play silently.
            settings.setAlarmSoundVolume(0);
            settings.setEnableBeepSound(true);
            settings.setBeepSoundVolume(0);
        }
    }

    private SoundPool soundPool;
    private int heartbeatSoundId;
    private int alarmSoundId;
    private boolean heartbeatLoaded;
    private boolean alarmLoaded;

    /**
     * A two-stream pool lets the heartbeat and the alarm sound at the same time. Loading is
     * asynchronous, so playback is gated by the loaded flags that the listener sets.
     */
    private void initSounds() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(2)
                .build();

        heartbeatSoundId = soundPool.load(
                this.getContext(), R.raw.heartbeat, 1);
        alarmSoundId = soundPool.load(
                this.getContext(), R.raw.alarm, 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // A status of 0 means the sample loaded successfully. The sample id tells which
                // flag to set; on a failed load that flag stays false and the matching sound never
                // plays.
                if (sampleId == heartbeatSoundId && status == 0) {
                    heartbeatLoaded = true;
                }
                else if (sampleId == alarmSoundId && status == 0) {
                    alarmLoaded = true;
                }
            }
        });
    }

    /**
     * Turns the stored volume steps into a 0..1 ratio against the system stream's maximum.
     * Example: stored 5 with a maximum of 7 gives about 0.714. It reads settings, so it must run
     * after loadSettings. Without an AudioManager, both volumes become 0.
     */
    private void initVolumes() {
        AudioManager audioManager = (AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            heartbeatVolume = 0;
            alarmVolume = 0;
            return;
        }

        int volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

        float value = (float) settings.getBeepSoundVolume();
        float max = (float) volumeMax;
        heartbeatVolume = value / max;

        value = (float) settings.getAlarmSoundVolume();
        alarmVolume = value / max;
    }

    // 計測表示をリセット
    public void reset() {
        resetTemperatureAxis();

        configureChart(bpmChart);
        configureChart(temperatureChart);
        configureChart(rriChart);
        configureChart(accelerationChart);
        bpmValueView.setText("");
        temperatureValueView.setText("");
        rriValueView.setText("");
        accelerationValueViews[0].setText("");
        accelerationValueViews[1].setText("");
        accelerationValueViews[2].setText("");

        rriBuffer = new RrFilter();
        analyzer = new HrvAnalyzer();
        resetBalanceBar();

        tmpRecords = new ArrayList<>();
        tmpRecordCount = 0;
    }

    /**
     * Lets the temperature y axis auto-scale again and restores the sentinels, so the next reading
     * sets new bounds.
     */
    public void resetTemperatureAxis() {
        YAxis yAxis = temperatureChart.getAxisLeft();
        yAxis.resetAxisMaximum();
        yAxis.resetAxisMinimum();
        maxTemperature = 0;
        minTemperature = 999f;
    }

    private boolean axesInitialized;

    // グラフの値をリセットさせる
    private void resetXAxes() {
        if (!axesInitialized) {
            return;
        }
        axesInitialized = false;
        XAxis xAxis = bpmChart.getXAxis();
        xAxis.resetAxisMaximum();
        xAxis.setLabelCount(6, false);

        xAxis = temperatureChart.getXAxis();
        xAxis.resetAxisMaximum();
        xAxis.setLabelCount(6, false);

        xAxis = rriChart.getXAxis();
        xAxis.resetAxisMaximum();
        xAxis.setLabelCount(6, false);

        xAxis = accelerationChart.getXAxis();
        xAxis.resetAxisMaximum();
        xAxis.setLabelCount(6, false);
    }

    /**
     * Zero widths hide both bars until updateBalanceBar receives nonzero LF and HF powers.
     */
    private void resetBalanceBar() {
        lfView.getLayoutParams().width = 0;
        hfView.getLayoutParams().width = 0;
        lfView.requestLayout();
        hfView.requestLayout();
    }

    /**
     * Called once per summary frame. It plays only after the heartbeat sample has loaded and only
     * if beep sound is enabled in the settings.
     */
    private void playHeartbeat() {
        if (!heartbeatLoaded) {
            return;
        }
        if (settings.isEnableBeepSound()) {
            soundPool.play(heartbeatSoundId, heartbeatVolume, heartbeatVolume, 0, 0, 1.0f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is only inflated here; charts and text views are looked up later in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_rri_measurement, container, false);
    }

    /**
     * Plots 0 on every chart at the given time and empties the balance bar. It does not touch the
     * rate filter, the analyzer or the buffered records.
     */
    public void appendZeroSamples(float time) {
        LineData data = bpmChart.getLineData();
        ILineDataSet dataSet = data.getDataSetByIndex(0);
        // The rate chart gets a zero only if its series already exists, that is, after the first
        // rate point has been plotted. The other charts create their series here if needed.
        if (dataSet != null) {
            appendDataPoint(bpmChart, time, 0);
            bpmValueView.setText(String.format(Locale.JAPAN, "%d", 0));
        }

        float temperature = 0;
        appendDataPoint(temperatureChart, time, temperature);
        temperatureValueView.setText(String.format(Locale.JAPAN, "%.1f", temperature));

        int rri = 0;
        appendDataPoint(rriChart, time, rri);
        rriValueView.setText(String.format(Locale.JAPAN, "%d", rri));

        float[] accelerations = { 0, 0, 0 };
        appendAccelerationPoints(accelerationChart, time, accelerations);
        accelerationValueViews[0].setText(String.format(Locale.JAPAN, "%.2f", accelerations[0])); // X
        accelerationValueViews[1].setText(String.format(Locale.JAPAN, "%.2f", accelerations[1])); // Y
        accelerationValueViews[2].setText(String.format(Locale.JAPAN, "%.2f", accelerations[2])); // Z

        resetBalanceBar();

        // Same rule as in onMeasurementData: after 60 time units, the fixed axis maximum is
        // released.
        if (time > 60) {
            resetXAxes();
        }
    }

    private DeviceSettings settings;
    private HrvAnalyzer analyzer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            this.serialNumber = this.getArguments().getString("serial_number");
        }

        loadSettings();
        initSounds();
        initVolumes();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bpmChart = (LineChart) view.findViewById(R.id.line_chart_bpm);
        temperatureChart = (LineChart) view.findViewById(R.id.line_chart_temperature);
        rriChart = (LineChart) view.findViewById(R.id.line_chart_rri);
        accelerationChart = (LineChart) view.findViewById(R.id.line_chart_acceleration);

        configureChart(bpmChart);
        configureChart(temperatureChart);
        configureChart(rriChart);
        configureChart(accelerationChart);

        // reset also replaces the analyzer, so each measurement starts its band analysis from an
        // empty sample set.
        analyzer = new HrvAnalyzer();

        lfView = view.findViewById(R.id.view_lf);
        hfView = view.findViewById(R.id.view_hf);
        balanceLayout = (LinearLayout) view.findViewById(R.id.linearLayout);

        bpmValueView = (TextView) view.findViewById(R.id.text_view_bpm_value);
        temperatureValueView = (TextView) view.findViewById(R.id.text_view_temperature_value);
        rriValueView = (TextView) view.findViewById(R.id.text_view_rri_value);
        accelerationValueViews[0] = (TextView) view.findViewById(R.id.text_view_x_value);
        accelerationValueViews[1] = (TextView) view.findViewById(R.id.text_view_y_value);
        accelerationValueViews[2] = (TextView) view.findViewById(R.id.text_view_z_value);
    }

    /**
     * Builds one record per frame, and every frame is buffered at the end. Only MeasurementSummary
     * frames fill in measurement values, update charts and play sounds. The detail and measurement
     * ids are set to 0, and the operation mode comes from byte 1 of the raw frame via
     * FrameParser.getFrameType.
     */
    public void onMeasurementData(Recording rec, float time) {
        MeasurementRecord record = new MeasurementRecord();
        record.setDeviceSerialNumber(serialNumber);
        record.setDetailId(0L);
        record.setMeasurementId(0);
        record.setOperationMode(FrameParser.getFrameType(rec.getData()[1]));
        record.setLatitude(DialogUtils.getLatitude());
        record.setLongitude(DialogUtils.getLongitude());

        // android log
        Log.d("Latitude", DialogUtils.getLatitude() + "");
        Log.d("Longitude", DialogUtils.getLongitude() + "");

        if (rec != null && rec instanceof MeasurementSummary) {
            MeasurementSummary summary = (MeasurementSummary)rec;

            // 拍動ごとにグラフに入れる
            RrBeat beat = new RrBeat(time, summary.getRrInterval());
            rriBuffer.add(beat);
            // A rate of 0 means the filter cannot give a rate yet.
            int bpm = rriBuffer.computeRate();
            if (bpm != 0) {
                appendDataPoint(bpmChart, time, bpm);
                bpmValueView.setText(String.format(Locale.JAPAN, "%d", bpm));
            } else if (rriBuffer.size() == 1) {
                appendDataPoint(bpmChart, time, bpm);
                temperatureChart.getXAxis().setAxisMinimum(time);
                rriChart.getXAxis().setAxisMinimum(time);
                accelerationChart.getXAxis().setAxisMinimum(time);
            }

            appendDataPoint(temperatureChart, time, (float) summary.getTemperature());
            temperatureValueView.setText(String.format(Locale.JAPAN, "%.1f", (float) summary.getTemperature()));

            appendDataPoint(rriChart, time, summary.getRrInterval());
            rriValueView.setText(String.format(Locale.JAPAN, "%d", summary.getRrInterval()));

            float[] accelerations = { (float) summary.getDominantAccelerationX(), (float) summary.getDominantAccelerationY(), (float) summary.getDominantAccelerationZ() };
            appendAccelerationPoints(accelerationChart, time, accelerations);
            accelerationValueViews[0].setText(String.format(Locale.JAPAN, "%.2f", accelerations[0])); // X
            accelerationValueViews[1].setText(String.format(Locale.JAPAN, "%.2f", accelerations[1])); // Y
            accelerationValueViews[2].setText(String.format(Locale.JAPAN, "%.2f", accelerations[2])); // Z

            // The analyzer gets each RR interval with its timestamp. A null result means no band
            // powers are available yet; in that case the bar and the record's LF/HF fields are
            // left as they were.
            analyzer.addSample(summary.getRrInterval(), new Date(summary.getTimestamp()));
            HashMap<FrequencyBand, Double> bandPowerMap = analyzer.analyze();
            if (bandPowerMap != null) {
                updateBalanceBar(bandPowerMap);
                record.setLowFrequency(bandPowerMap.get(FrequencyBand.LF));
                record.setHighFrequency(bandPowerMap.get(FrequencyBand.HF));
            }

            if (time > 60) {
                resetXAxes();
            }

            record.setBodySurfaceTemperature(summary.getTemperature());
            record.setAccelerationPlusX(summary.getAccelerationPlusX());
            record.setAccelerationMinusX(summary.getAccelerationMinusX());
            record.setAccelerationPlusY(summary.getAccelerationPlusY());
            record.setAccelerationMinusY(summary.getAccelerationMinusY());
            record.setAccelerationPlusZ(summary.getAccelerationPlusZ());
            record.setAccelerationMinusZ(summary.getAccelerationMinusZ());
            record.setRrInterval(summary.getRrInterval());

            // Can be 0 while the filter has too few beats; the heart-rate alarm check skips 0.
            record.setAverageHeartRate(bpm);

            // ここでdate取得
            record.setReceivedAt(new Date(summary.getTimestamp()));

            // Sounds are triggered only after the record is fully filled, because the alarm check
            // reads its heart rate and temperature.
            playAlarmIfOutOfRange(record);
            playHeartbeat();
        }

        // Non-summary frames are buffered too, holding only the serial number, ids, location and
        // operation mode.
        tmpRecords.add(record);
    }

    /**
     * Returns true without writing anything when no records were ever collected. Otherwise it
     * saves a session row whose start is tmpSummaryData and whose stop and update times are now.
     * It then calls flushTemporaryDetails and inserts the records still in memory. Any failure
     * returns false and leaves tmpRecords as it was.
     */
    public boolean saveMeasurement(
            Context context,
            String comment,
            Date tmpSummaryData,
            int posture) {
        if (tmpRecordCount == 0 && (tmpRecords == null || tmpRecords.size() == 0)) {
            Log.i("I/RriMeasurement", "Nothing MeasurementDetailTmp.");
            return true;
        }

        // Measurement

        SessionRecord rec = new SessionRecord();
        rec.setDeviceSerialNumber(serialNumber);
        // The posture argument is stored as the session mode.
        rec.setMode(posture);
        rec.setComment(comment);
        rec.setStart(tmpSummaryData);
        Date now = new Date();
        rec.setStop(now);
        rec.setUpdatedAt(now);

        long measurementId;

        measurementId =  MeasurementHelper.saveMeasurement(context, rec);
        if (measurementId < 0) {
            return false;
        }

        // Runs before the in-memory records are inserted. A false result stops the save before any
        // detail rows are written from memory.
        Boolean isFlushed = MeasurementDetailHelper.flushTemporaryDetails(context);
        if (!isFlushed) {
            return false;
        }

        ArrayList<MeasurementData> details = new ArrayList<>();

        // Copies each buffered record field by field into the MeasurementData type that
        // insertDetails takes.
        for(MeasurementRecord r : tmpRecords) {
            MeasurementData detail = new MeasurementData();
            detail.setDeviceSerialNumber(serialNumber);
            detail.setDetailId(r.getDetailId());
            detail.setMeasurementId(r.getMeasurementId());
            detail.setAverageHeartRate(r.getAverageHeartRate());
            detail.setAccelerationMinusX(r.getAccelerationMinusX());
            detail.setAccelerationMinusY(r.getAccelerationMinusY());
            detail.setAccelerationMinusZ(r.getAccelerationMinusZ());
            detail.setAccelerationPlusX(r.getAccelerationPlusX());
            detail.setAccelerationPlusY(r.getAccelerationPlusY());
            detail.setAccelerationPlusZ(r.getAccelerationPlusZ());
            detail.setBodySurfaceTemperature(r.getBodySurfaceTemperature());
            detail.setLatitude(r.getLatitude());
            detail.setLongitude(r.getLongitude());
            detail.setReceivedAt(r.getReceivedAt());
            detail.setRrInterval(r.getRrInterval());
            detail.setOperationMode(r.getOperationMode());
            detail.setLowFrequency(r.getLowFrequency());
            detail.setHighFrequency(r.getHighFrequency());
            details.add(detail);
        }

        long rowId =  MeasurementDetailHelper.insertDetails(context, details);
        if (rowId < 0) {
            return false;
        }

        // The buffer is cleared only after the insert succeeds, so a failed save can be retried
        // with the same records.
        tmpRecords = new ArrayList<>();

        return true;
    }

    /**
     * Snapshots and empties the buffer before inserting, so frames that arrive during the insert
     * go into the new list. The count is added to tmpRecordCount so saveMeasurement still sees
     * that data exists. It returns the helper's result.
     */
    public long flushTmpRecords(Context context) {
        ArrayList<MeasurementRecord> copy = new ArrayList<>(tmpRecords);
        tmpRecordCount += tmpRecords.size();
        tmpRecords = new ArrayList<>();
        return DetailTmpHelper.insertDetails(context, copy);
    }

    /**
     * Drops buffered records in memory and in the temporary store; tmpRecordCount is not changed.
     */
    public void clearTmpRecords(Context context) {
        tmpRecords = new ArrayList<>();
        DetailTmpHelper.deleteDetails(context);
    }

    private LineDataSet createLineDataSet(int color) {
        // No label is passed because the legend is disabled. Circles and value labels are turned
        // off so dense series draw as a plain line.
        LineDataSet dataSet = new LineDataSet(null, null);
        dataSet.setLineWidth(1.5f);
        dataSet.setColor(color);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        return dataSet;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the pool's native resources when the fragment is destroyed.
        soundPool.release();
        soundPool = null;
    }
}
