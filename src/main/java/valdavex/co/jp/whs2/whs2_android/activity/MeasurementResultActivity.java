/*
 * Lists the stored measurement sessions and lets the user edit a session's comment, open its
 * graph, or export its detail rows to a CSV file in external storage. Selection state lives in a
 * MeasurementListAdapter that wraps an ArrayAdapter over the measurements field, and every reload
 * replaces both the list and the adapter. The button handlers check, in order, that sessions
 * exist, that one is selected and that it has detail rows, and only then act. When the adapter
 * reports an item change, ReloadTask deletes that session in the background and rebuilds the list.
 * A CSV export first passes checkStoragePermissionAndExport, possibly via
 * onRequestPermissionsResult, and then ExportCsvTask writes the file page by page.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementDetailHelper;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementHelper;
import valdavex.co.jp.whs2.whs2_android.device.MeasurementData;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;
import valdavex.co.jp.whs2.whs2_android.view.MeasurementListAdapter;
import valdavex.co.jp.whs2.whs2_android.view.dialog.DisplayChoiceDialogFragment;
import valdavex.co.jp.whs2.whs2_android.view.dialog.EditTextDialogFragment;
import valdavex.co.jp.whs2.whs2_android.view.dialog.FinishDialogFragment;

/**
 * Registers itself as the adapter's SelectionListener, so selection changes and item changes
 * reported by the list come back to onSelectionChanged and onItemChanged.
 */
public class MeasurementResultActivity extends AppCompatActivity
        implements MeasurementListAdapter.SelectionListener {

    /**
     * Sessions currently shown; it is replaced wholesale by each reload, never edited in place, so
     * the adapter built from it must be rebuilt whenever it changes.
     */
    private List<SessionRecord> measurements;

    private ListView resultList;
    private MeasurementListAdapter adapter;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the
     * switch there can use it as a case label because it is a final int with a constant
     * initializer.
     */
    private final int storageRequestCode = 1;

    /**
     * Set only by the graph button handler and read by openGraph, so openGraph must not run before
     * a graph press has chosen a session.
     */
    private SessionRecord selectedMeasurement;

    /**
     * True while a ReloadTask is running; onItemChanged ignores further changes until
     * applyReloadResult clears it.
     */
    private boolean reloading;

    // ==================================================
    // 非AsyncTask・UIスレッド実行部分
    // ==================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_result);

        // コメント変更ボタン押下時処理
        Button commentButton = (Button) findViewById(R.id.button_edit_comment);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap arriving too soon after the previous one is dropped, so double taps
                // cannot stack dialogs or start duplicate work.
                if (DialogUtils.isRapidRepeat())
                    return;

                if (measurements.isEmpty())
                    FinishDialogFragment
                            .newInstance(R.string.MS_S_010, false)
                            .show(getFragmentManager(), DialogUtils.dialogTag);
                else
                    showEditCommentDialog();
            }
        });

        // グラフ表示ボタン押下時処理
        Button graphButton = (Button) findViewById(R.id.button_show_graph);
        graphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogUtils.isRapidRepeat())
                    return;

                if (measurements.isEmpty()) // 測定データ無し
                    FinishDialogFragment.newInstance(R.string.MS_S_010, false)
                                        .show(getFragmentManager(), DialogUtils.dialogTag);
                else
                {
                    // The choice is stored in the field rather than a local, because openGraph
                    // reads it later, possibly after the choice dialog closes.
                    selectedMeasurement = adapter.getSelectedItem();
                    if (selectedMeasurement != null)
                    {
                        DialogFragment dialog;

                        // Builds the cutoff as start plus 30 minutes. For a session from 10:00 to
                        // 10:45 the cutoff is 10:30 and the stop time is later, so the choice
                        // dialog appears. For 10:00 to 10:20 the detail count up to 10:30 decides
                        // between opening the graph and showing the no-data message.
                        Calendar cal = Calendar.getInstance();     // 現在値取得
                        cal.setTime(selectedMeasurement.getStart());      // 開始時間取得
                        cal.add(Calendar.MINUTE, 30);  // 30分加算
                        // The count is taken before the branch but is only consulted when the
                        // session lasts 30 minutes or less.
                        int count = MeasurementDetailHelper.countDetails(getApplicationContext(), selectedMeasurement, cal.getTime());

                        // Date.compareTo returns 1 only when the stop time is strictly after the
                        // cutoff, so a session of exactly 30 minutes takes the count path.
                        if (selectedMeasurement.getStop().compareTo(cal.getTime()) == 1)  // 測定時間が30分を超える場合
                        {
                            // グラフ表示選択ダイアログ表示
                            dialog = DisplayChoiceDialogFragment.newInstance(R.string.graphDisplay);
                            dialog.show(getFragmentManager(), DialogUtils.dialogTag);
                        }
                        else if (count > 0)   // 測定データ有り
                            openGraph();
                        else                                                        // 測定データ無し
                        {
                            dialog = FinishDialogFragment.newInstance(R.string.MS_S_030, false);
                            dialog.show(getFragmentManager(), DialogUtils.dialogTag);
                        }
                    }
                    else
                        FinishDialogFragment.newInstance(R.string.MS_S_028, false)
                                .show(getFragmentManager(), DialogUtils.dialogTag);
                }
            }
        });

        // CSV出力ボタン押下時処理
        Button exportButton = (Button) findViewById(R.id.button_export_csv);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogUtils.isRapidRepeat())
                    return;

                if (measurements.isEmpty())  // 測定レコード無し
                    FinishDialogFragment.newInstance(R.string.MS_S_010, false)
                                        .show(getFragmentManager(), DialogUtils.dialogTag);
                else
                {
                    // Unlike the graph handler, this keeps the choice in a local; ExportCsvTask
                    // reads the adapter's selection again itself.
                    SessionRecord selected = adapter.getSelectedItem();
                    if (selected != null)
                    {
                        // 結果データ存在チェック
                        int count = MeasurementDetailHelper.countDetails(getApplicationContext(), selected, selected.getStop());

                        // The count runs up to the session's stop time, so any detail row in the
                        // whole session allows the export to proceed to the permission check.
                        if (count > 0) // 結果データ有り
                            checkStoragePermissionAndExport();
                        else                   // 結果データ無し
                            FinishDialogFragment.newInstance(R.string.MS_S_030, false)
                                                .show(getFragmentManager(), DialogUtils.dialogTag);
                    }
                    else
                        FinishDialogFragment.newInstance(R.string.MS_S_028, false)
                                .show(getFragmentManager(), DialogUtils.dialogTag);
                }
            }
        });

        resultList = (ListView) findViewById(R.id.list_view_result);

        // データ取得
        measurements = MeasurementHelper.getMeasurements(getApplicationContext());

        // アダプター作成
        ArrayAdapter<SessionRecord> arrayAdapter =
                new ArrayAdapter<SessionRecord>(this, R.layout.list_item_measurement, measurements);
        // The wrapped ArrayAdapter supplies rows from the measurements list; the extra adapter
        // adds the highlighted selection, using the given background color.
        adapter = new MeasurementListAdapter(arrayAdapter, R.color.colorSelectedBackground);
        adapter.setListener(this);

        resultList.setAdapter(adapter);

        // Selects the first row on entry so that every button has a target; with an empty list
        // nothing is selected and the handlers show the no-data message instead.
        if (measurements.size() > 0) {
            this.onSelectionChanged(0);
        }
    }

    /**
     * 画面回転時など構成が変更された際に呼ばれる。
     *
     * @param newConfig 新しい構成
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the adapter's margin is recomputed on a configuration change; the list and the
        // selection stay as they are.
        adapter.computePageMargin();
    }

    /**
     * ストレージに対するランタイムパーミッションを要求する。
     * パーミッション許可済みの場合は即座にCSVファイル出力処理を実行する。
     */
    public void checkStoragePermissionAndExport() {
        // Export starts straight away only when both storage permissions are already held;
        // otherwise exactly one permission is requested and onRequestPermissionsResult calls
        // exportCsv if it is granted.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            // パーミッション許可済みの場合
            exportCsv();
            return;
        }

        String permission;

        // From Android O on, each permission of the group is granted on its own, so the one still
        // missing is requested: WRITE first, then READ.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If WRITE is held, READ must be the missing one; otherwise WRITE is requested even
            // when READ is also missing, and the next press asks for READ.
            permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else {
            // On older releases, holding READ ends the method here with no request and no export;
            // only READ is ever requested on this path.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }

        // The result arrives asynchronously in onRequestPermissionsResult under
        // storageRequestCode.
        requestPermissions(new String[]{permission}, storageRequestCode);
    }

    // ==================================================
    // 非AsyncTask・UIスレッド実行部分（ここまで）
    // ==================================================

    // ==================================================
    // 事前処理・選択値の処理など
    // ==================================================
    public void updateComment(String newComment) {
        // The new comment is written into the selected record object itself before the database
        // update, so the in-memory record changes even if the update fails.
        SessionRecord selected = adapter.getSelectedItem();
        if (selected == null) {
            return;
        }

        selected.setComment(newComment);
        // DBを更新
        long ret = MeasurementHelper.updateMeasurementComment(getApplicationContext(), selected);
        // A negative result shows an error dialog, but the list is still reloaded below, so it
        // then shows whatever the database holds.
        if (ret < 0)  // 異常発生
        {
            DialogFragment dialog = FinishDialogFragment.newInstance(R.string.MS_S_003, false);
            dialog.show(getFragmentManager(), DialogUtils.dialogTag);
        }

        // The scroll offset and the selected index are captured before the adapter is replaced,
        // because setAdapter resets both. The offset is the first visible row's index plus its
        // pixel top, for example row 12 at -30.
        int firstVisiblePosition = resultList.getFirstVisiblePosition();
        int firstVisibleTop = resultList.getChildAt(0).getTop();
        int selectedPosition = adapter.getSelectedPosition();
        // データ再読込
        measurements = MeasurementHelper.getMeasurements(getApplicationContext());

        // アダプター再生成
        ArrayAdapter<SessionRecord> arrayAdapter = new ArrayAdapter<SessionRecord>(
                this, R.layout.list_item_measurement, measurements);
        adapter = new MeasurementListAdapter(arrayAdapter, R.color.colorSelectedBackground);
        adapter.setListener(this);

        resultList.setAdapter(adapter);
        // The selection is restored only if the reloaded list still has that index; otherwise the
        // new adapter keeps its default selection.
        if (measurements.size() > selectedPosition) {
            // 選択位置を復元
            this.onSelectionChanged(selectedPosition);
        }
        // Restores the same first row at the same pixel offset, so the list does not jump after
        // the comment is saved.
        resultList.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
    }

    @Override
    public void onItemChanged(SessionRecord item) {
        // Item changes that arrive while a reload is running are dropped, not queued.
        if (reloading) {
            return;
        }
        reloading = true;
        new ReloadTask(this, item).execute();
    }

    @Override
    public void onSelectionChanged(int index) {
        // Only the adapter holds the selection; other code reads it back through getSelectedItem
        // or getSelectedPosition.
        adapter.setSelectedPosition(index);
    }

    // ==================================================
    // 非同期時処理
    // ==================================================

    /**
     * 処理中のダイアログを表示する。
     * @param showDialog タイムアウト時にエラーダイアログの表示が必要の場合、true
     */
    public void showProgress(boolean showDialog)
    {
        // The flag is copied into a final local so the anonymous callback can read it when the
        // timeout fires.
        final boolean show = showDialog;
        DialogUtils.TimeoutCallback timeCallback = new DialogUtils.TimeoutCallback() {
            @Override
            public void onTimeout() {
                // タイムアウト時の処理
                try
                {
                    // Both tasks in this class pass false, so for them a timeout only ends the
                    // wait and shows nothing.
                    if (show)
                    {
                        // エラーメッセージダイアログ表示
                        DialogFragment dialog = FinishDialogFragment.newInstance(R.string.MS_S_016, true);
                        dialog.show(getFragmentManager(), DialogUtils.dialogTag);
                    }
                }
                catch(Exception e)
                {
                    // Any exception thrown while showing the timeout dialog is logged and
                    // swallowed, so the timeout never crashes the activity.
                    Log.d("showProgressDialog", "Exception");
                }
            }
        };

        // DialogUtils owns the progress dialog and its timeout; hideProgress cancels it through
        // the same utility.
        DialogUtils.showDialog(getFragmentManager(), timeCallback);
    }

    public void hideProgress()
    {
        DialogUtils.cancelDialog();
    }

    private void showEditCommentDialog()
    {
        // With no selection, the no-selection message is shown in place of the edit dialog; both
        // share the one dialog tag.
        SessionRecord selected = adapter.getSelectedItem();
        DialogFragment dialog;

        if (selected == null)
        {
            dialog = FinishDialogFragment.newInstance(R.string.MS_S_028, false);
        } else {
            dialog = EditTextDialogFragment.newInstance(
                    0, R.string.edit_comment,false, selected.getComment(), R.string.cancel);
        }
        dialog.show(getFragmentManager(), DialogUtils.dialogTag);
    }

    public void openGraph()
    {
        // グラフ表示Activityオープン
        Intent intent = new Intent(getApplication(), MeasurementResultGraphActivity.class);
        // The session is passed whole as an extra, so SessionRecord must be storable in an Intent.
        intent.putExtra("measurement", selectedMeasurement);   // 選択した測定結果を引き渡す
        startActivity(intent);

        // 画面遷移のアニメーションをフェードに設定
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void exportCsv()
    {
        // A new task is created on each call, because an AsyncTask can run only once.
        new ExportCsvTask(this).execute();
    }

    ////////////////////////////////////////////////////////////
    //     データ再選択処理に関する非同期処理
    ////////////////////////////////////////////////////////////
    class ReloadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Both references are weak so the task does not keep the activity or the record alive; the
         * code below reads them with get() and does not check for null.
         */
        private final WeakReference<MeasurementResultActivity> activityRef;
        private final WeakReference<SessionRecord> measurementRef;

        ReloadTask(MeasurementResultActivity context, SessionRecord record) {
            activityRef = new WeakReference<>(context);
            measurementRef = new WeakReference<>(record);
        }

        /**
         * Runs on the background thread: it deletes the session's detail rows first, then the
         * session record, and then reads a fresh list into the outer measurements field.
         */
        public Boolean reloadMeasurements()
        {
            // 該当諸元の測定詳細・測定LOGを削除
            MeasurementDetailHelper.deleteDetails(getApplicationContext(), measurementRef.get());
            // Uses the outer activity's application context, reached through the inner-class link,
            // not through activityRef.
            MeasurementHelper.deleteMeasurement(getApplicationContext(), measurementRef.get());

            // データ再読込: a new list, so the one the shown adapter holds stays as it is until
            // applyReloadResult replaces the adapter.
            measurements = MeasurementHelper.getMeasurements(getApplicationContext());

            return true;
        }

        @Override
        protected void onPreExecute() {
            showProgress(false);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return reloadMeasurements();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            applyReloadResult(result);
        }

        protected void applyReloadResult(Boolean result)
        {
            // リロード中ダイアログを破棄します。
            hideProgress();

            // アダプター再生成
            ArrayAdapter<SessionRecord> arrayAdapter = new ArrayAdapter<>(
                    activityRef.get(), R.layout.list_item_measurement, measurements);
            // The new adapter is built over the freshly read list and stored on the activity, so
            // later getSelectedItem calls see the reloaded data.
            activityRef.get().adapter = new MeasurementListAdapter(arrayAdapter, R.color.colorSelectedBackground);
            activityRef.get().adapter.setListener(activityRef.get());

            resultList.setAdapter(activityRef.get().adapter);

            // Passing -1 leaves no row selected, so the buttons show the no-selection message
            // until the user picks a row.
            activityRef.get().adapter.setSelectedPosition(-1);
            // Clearing the flag last lets onItemChanged start a new reload only after the list has
            // been rebuilt.
            reloading = false;
        }
    }

    ////////////////////////////////////////////////////////////
    //     CSV出力処理に関する非同期処理
    ////////////////////////////////////////////////////////////

    class ExportCsvTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<MeasurementResultActivity> activityRef;
        /**
         * Start time of the page being read. The export loop advances it and passes it to the row
         * builders, which drop the row that repeats the previous page's last time.
         */
        private Date nextStart;

        ExportCsvTask(MeasurementResultActivity context ) {
            activityRef = new WeakReference<>(context);
        }

        private static final String SEPARATOR_PEAK = ",";

        private static final String LINE_SEPARATOR = "\n";

        /**
         * Timestamp pattern for each data row, to the millisecond; FORMAT_TIME, in contrast, is
         * used for the file name and the TempID header line.
         */
        private static final String FORMAT_TIME_AVE = "yyyy/MM/dd HH:mm:ss.SSS";

        /**
         * Acceleration, longitude and latitude get five decimals and temperature gets four.
         * String.format uses the default locale, so the decimal mark follows the device locale.
         */
        private static final String FORMAT_MEASURE_AVE = "%.5f";

        private static final String FORMAT_TEMPERATURE_AVE = "%.4f";

        private static final String FORMAT_TIME = "yyyyMMddHHmmss";

        /**
         * Appended to the external storage root, so the file lands in its Android directory.
         */
        private static final String ANDROID_EXT_DIR = "/Android";

        /**
         * The header begins with two key,value lines; the TempID value is the session start
         * formatted with FORMAT_TIME.
         */
        private static final String FORMAT_HEADER_SN = "S/N,%s\n";

        private static final String FORMAT_HEADER_TEMPID = "TempID,%s\n";

        private static final String LINE_HEADER_AVERAGE = "RRI\n";

        /**
         * Column headings for mode 1. Mode 2 adds separate plus and minus acceleration columns,
         * and mode 3 replaces RRI with PQRST and drops HR, HF and LF.
         */
        private static final String LINE_HEADER_AVERAGE_BODY =
                "acc_mode,average\ntime,RRI,temperature,Acc X,Acc Y,Acc Z,HR,HF,LF,longitude,latitude\n";

        private static final String LINE_HEADER_PEAK_BODY =
                "acc_mode,peak\ntime,RRI,temperature,Acc X+,Acc Y+,Acc Z+,Acc X-,Acc Y-,Acc Z-,HR,HF,LF,longitude,latitude\n";

        private static final String LINE_HEADER_PQRST_BODY =
                "PQRST\nacc_mode,average\ntime,PQRST,temperature,Acc X,Acc Y,Acc Z,longitude,latitude\n";

        /**
         * Builds the header, removes any older file with the same name, then loads and appends
         * detail pages until nextStart reaches the stop time. It returns false when nothing is
         * selected, when a page comes back empty, or when writing fails.
         */
        private Boolean exportToFile()
        {
            MeasurementResultActivity activity = activityRef.get();
            // Reads the selection from the activity's current adapter at run time, so a selection
            // change after the button press affects what is exported.
            SessionRecord selected = activity.adapter.getSelectedItem();
            if (selected == null) {
                return false;
            }

            boolean result = true;
            FileWriter fw = null;
            BufferedWriter bw = null;
            StringBuilder strBuilder = new StringBuilder();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_TIME, Locale.JAPAN);
            List<MeasurementData> list;

            // ヘッダ行の作成
            String header;
            // Mode 1 is average, 2 is peak and 3 is PQRST; any other mode throws out of
            // doInBackground, and no file has been opened at that point.
            switch (selected.getMode())
            {
                case 1: // 平均
                    header = buildAverageHeader(
                            selected.getDeviceSerialNumber(), simpleDateFormat.format(selected.getStart()));
                    break;
                case 2: // ピーク
                    header = buildPeakHeader(
                            selected.getDeviceSerialNumber(), simpleDateFormat.format(selected.getStart()));
                    break;
                case 3: // PQRST
                    header = buildPqrstHeader(
                            selected.getDeviceSerialNumber(), simpleDateFormat.format(selected.getStart()));
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            strBuilder.append(header);

            // ファイル名作成
            String fileName = selected.getDeviceSerialNumber() + "_" +
                    selected.getMode() + "_" +
                    new SimpleDateFormat(FORMAT_TIME, Locale.JAPAN).format(selected.getStart()) + ".csv";
            // Androidディレクトリ直下に生成
            String filePath = Environment.getExternalStorageDirectory() + ANDROID_EXT_DIR;
            // The name is serial, mode and start time joined by underscores, for example S1_2_
            // followed by the start as yyyyMMddHHmmss, then .csv.
            File path = new File(filePath, fileName);

            // 同名のファイルが存在したら消す
            if (path.exists())
            {
                Log.i("MeasurementResult", "File exist:" + fileName);
                // Deleting first matters because the writer below opens in append mode; without
                // it, a repeated export would add a second copy after the first.
                path.delete();
            }

            // The first page starts at the session start; each later page starts at the last time
            // of the previous full page.
            nextStart = selected.getStart();
            try
            {
                fw = new FileWriter(path, true);
                bw = new BufferedWriter(fw);
                while (nextStart != selected.getStop()) {
                    list = MeasurementDetailHelper.loadDetails(
                            activity.getApplicationContext(),
                            selected, nextStart);

                    // 測定詳細が取得できない場合は中断
                    if (list.isEmpty()) {
                        // Returning from inside try still runs finally, so the writer is closed
                        // and whatever was written so far stays in the file.
                        return false;
                    }

                    String csv;
                    // Dispatches on the same mode as the header, so the row columns always match
                    // the header written above.
                    switch (selected.getMode()) {
                        case 1:
                            csv = buildAverageRows(list, selected, nextStart);
                            break;
                        case 2:
                            csv = buildPeakRows(list, selected, nextStart);
                            break;
                        case 3:
                            csv = buildPqrstRows(list, selected, nextStart);
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                    // The header shares this builder, so it reaches the file together with the
                    // first page.
                    strBuilder.append(csv);

                    // 取得上限件数に達した場合は最終行の時刻から続きを取得
                    if (list.size() == 100000)
                        nextStart = list.get(list.size() - 1).getReceivedAt();
                    else
                        nextStart = selected.getStop();

                    // メモリ使用量を抑えるため、取得単位ごとにファイル出力を行なう。
                    bw.write(strBuilder.toString());
                    // Each page is flushed and the builder cleared, so at most one page of text is
                    // held in memory at a time.
                    bw.flush();
                    strBuilder.delete(0, strBuilder.length());
                }

                // エクスプローラ上で確認可能にするための処理
                Uri uri = Uri.fromFile(path);
                // The media scanner broadcast registers the new file so that other apps browsing
                // storage can see it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                activity.getApplicationContext().sendBroadcast(intent);
            } catch (IOException e) {
                result = false;
            } finally {
                try {
                    if (bw != null) {
                        bw.close();
                    }
                } catch (IOException e) {
                    Log.e("ERROR", "BufferedWriter close failed");
                }
                // The progress dialog is closed on every path, including early returns and
                // exceptions; onExportFinished closes it again on the UI thread.
                hideProgress();
            }

            return result;
        }

        @Override
        protected void onPreExecute()
        {
            showProgress(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return exportToFile();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            onExportFinished(result);
        }

        protected void onExportFinished(Boolean result)
        {
            // A false result, whether from no selection, an empty page or a write error, shows one
            // generic failure message.
            hideProgress();
            if (!result) {
                DialogFragment dialog = FinishDialogFragment.newInstance(R.string.MS_S_012, false);
                dialog.show(activityRef.get().getFragmentManager(), DialogUtils.dialogTag);
            }
        }

        /**
         * Lines come out in this order: S/N, TempID (the start time), RRI, acc_mode, then the
         * column names.
         */
        String buildAverageHeader(String sn, String tempId) {
            StringBuilder header = new StringBuilder();
            header.append(String.format(FORMAT_HEADER_SN, sn));
            header.append(String.format(FORMAT_HEADER_TEMPID, tempId));
            header.append(LINE_HEADER_AVERAGE);
            header.append(LINE_HEADER_AVERAGE_BODY);
            return header.toString();
        }

        /**
         * Same as the average header except for the body, which names plus and minus acceleration
         * columns.
         */
        String buildPeakHeader(String sn, String tempId) {
            StringBuilder header = new StringBuilder();
            header.append(String.format(FORMAT_HEADER_SN, sn));
            header.append(String.format(FORMAT_HEADER_TEMPID, tempId));
            header.append(LINE_HEADER_AVERAGE);
            header.append(LINE_HEADER_PEAK_BODY);
            return header.toString();
        }

        /**
         * Omits the RRI line; the PQRST body carries its own section name first.
         */
        String buildPqrstHeader(String sn, String tempId) {
            StringBuilder header = new StringBuilder();
            header.append(String.format(FORMAT_HEADER_SN, sn));
            header.append(String.format(FORMAT_HEADER_TEMPID, tempId));
            header.append(LINE_HEADER_PQRST_BODY);
            return header.toString();
        }

        /**
         * The skip test drops a row whose time equals nextStart unless that time is also the
         * session start. On the first page nextStart equals the start, so the starting row is
         * kept; on a later page starting at, say, 10:12:34.567, the row with that time was already
         * written as the last row of the previous page.
         */
        String buildAverageRows(List<MeasurementData> list, SessionRecord selected, Date nextStart) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_TIME_AVE, Locale.JAPAN);
            StringBuilder data = new StringBuilder();

            for (MeasurementData resultData : list) {
                // 前回出力済みの先頭行は除外
                if (nextStart.compareTo(resultData.getReceivedAt()) == 0 &&
                        resultData.getReceivedAt().compareTo(selected.getStart()) != 0)
                    continue;
                data.append(simpleDateFormat.format(resultData.getReceivedAt()));
                data.append(SEPARATOR_PEAK);
                // RRI is cast to int, which truncates; 812.9 is written as 812.
                data.append(Integer.toString((int) resultData.getRrInterval()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_TEMPERATURE_AVE, resultData.getBodySurfaceTemperature()));
                data.append(SEPARATOR_PEAK);
                // The average-mode Acc columns come from the peak acceleration getters, not from
                // the plus and minus getters used in peak and PQRST modes.
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getPeakAccelerationX()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getPeakAccelerationY()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getPeakAccelerationZ()));
                data.append(SEPARATOR_PEAK);
                // HR, HF and LF go through Double.toString, so unlike the fixed-decimal columns
                // they have no set number of digits.
                data.append(Double.toString(resultData.getAverageHeartRate()));
                data.append(SEPARATOR_PEAK);
                data.append(Double.toString(resultData.getHighFrequency()));
                data.append(SEPARATOR_PEAK);
                data.append(Double.toString(resultData.getLowFrequency()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getLongitude()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getLatitude()));
                data.append(LINE_SEPARATOR);
            }
            return data.toString();
        }

        String buildPeakRows(List<MeasurementData> list, SessionRecord selected, Date nextStart) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_TIME_AVE, Locale.JAPAN);
            StringBuilder data = new StringBuilder();

            // Same skip rule as the average rows, so paging never writes a duplicated boundary
            // row.
            for (MeasurementData resultData : list) {
                if (nextStart.compareTo(resultData.getReceivedAt()) == 0 &&
                        resultData.getReceivedAt().compareTo(selected.getStart()) != 0)
                    continue;
                data.append(simpleDateFormat.format(resultData.getReceivedAt()));
                data.append(SEPARATOR_PEAK);
                data.append(Integer.toString((int) resultData.getRrInterval()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_TEMPERATURE_AVE, resultData.getBodySurfaceTemperature()));
                data.append(SEPARATOR_PEAK);
                // Plus values fill X+, Y+ and Z+, then minus values fill X-, Y- and Z-, in the
                // same order as LINE_HEADER_PEAK_BODY.
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getAccelerationPlusX()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getAccelerationPlusY()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getAccelerationPlusZ()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getAccelerationMinusX()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getAccelerationMinusY()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getAccelerationMinusZ()));
                data.append(SEPARATOR_PEAK);
                data.append(Double.toString(resultData.getAverageHeartRate()));
                data.append(SEPARATOR_PEAK);
                data.append(Double.toString(resultData.getHighFrequency()));
                data.append(SEPARATOR_PEAK);
                data.append(Double.toString(resultData.getLowFrequency()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getLongitude()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getLatitude()));
                data.append(LINE_SEPARATOR);
            }
            return data.toString();
        }

        /**
         * Eight columns per row, matching LINE_HEADER_PQRST_BODY: time, ECG value, temperature,
         * three plus-acceleration values, longitude, latitude.
         */
        String buildPqrstRows(List<MeasurementData> list, SessionRecord selected, Date nextStart) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_TIME_AVE, Locale.JAPAN);
            StringBuilder data = new StringBuilder();

            for (MeasurementData resultData : list) {
                if (nextStart.compareTo(resultData.getReceivedAt()) == 0 &&
                        resultData.getReceivedAt().compareTo(selected.getStart()) != 0)
                    continue;
                data.append(simpleDateFormat.format(resultData.getReceivedAt()));
                data.append(SEPARATOR_PEAK);
                // The ECG value is written as a plain integer in the PQRST column.
                data.append(Integer.toString(resultData.getEcg()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_TEMPERATURE_AVE, resultData.getBodySurfaceTemperature()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getAccelerationPlusX()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getAccelerationPlusY()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getAccelerationPlusZ()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getLongitude()));
                data.append(SEPARATOR_PEAK);
                data.append(String.format(FORMAT_MEASURE_AVE, resultData.getLatitude()));
                data.append(LINE_SEPARATOR);
            }
            return data.toString();
        }
    }

    /**
     * requestPermissions()の結果を受け取る。
     *
     * @param requestCode  requestPermissions()で渡した要求コード
     * @param permissions  requestPermissions()で渡したパーミッション
     * @param grantResults 各パーミッションの許可結果
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            // Results with any other request code fall through the switch and are ignored.
            case storageRequestCode:
                // Only one permission is ever requested, so the first result decides. An
                // interrupted request has no result and counts as refused.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // The grant covers only the one permission just requested. If the other one is
                    // still missing, the export runs anyway without a further check here.
                    exportCsv();
                } else {
                    // shouldShowRequestPermissionRationale()は、ユーザーがパーミッションの付与を拒否し、
                    // 「今後表示しない」にチェックをつけた場合はfalseを返す。
                    if(shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                            || !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // パーミッションを使うための主要な機能が使えないことをユーザーに通知
                        FinishDialogFragment.newInstance(R.string.MS_S_012, false)
                                            .show(getFragmentManager(), DialogUtils.dialogTag);
                        // The failure dialog appears when READ still has a rationale or WRITE has
                        // none; in the remaining case, WRITE with a rationale and READ without,
                        // the refusal ends silently.
                        return;
                    }
                }
        }
    }
}
