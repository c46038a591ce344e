/*
 * Lets the user pick one of three measurement modes from a list and drives a chain of device
 * commands through the host MeasurementModeActivity. Each command is sent with startMeasurement,
 * and its answer comes back into onResponse, which picks the next command. Command 0 leads to a
 * mode change if a mode is chosen, or else to 3, which reads the current mode. Commands 3 and each
 * mode-change command lead to 1, and 1 leads to 2, which ends the chain in showErrorOrFinish.
 * selectedMode (a list position, -1 for none) and modeChangePending are shared across these steps.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.device.CommandEncoder;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;
import valdavex.co.jp.whs2.whs2_android.view.dialog.MeasurementModeDialogFragment;
import valdavex.co.jp.whs2.whs2_android.view.HighlightListAdapter;

public class ModeSelectionFragment extends android.support.v4.app.Fragment implements
        AdapterView.OnItemClickListener
{
    /**
     * This order fixes the list positions 0 to 2 that setMode, requestModeChange and
     * showErrorOrFinish rely on.
     */
    private static final int[] modeLabels = {
        R.string.rri_mode,
        R.string.rri_mode_acc_peak,
        R.string.pqrst_mode
    };

    private ListView listView;
    private TextView itemText;
    private HighlightListAdapter<String> selector;

    private int selectedMode = -1;
    private boolean modeChangePending = false;

    /**
     * Reads the mode from bytes 4 and 5 of the response. Byte 4 '1' gives 3; '2' with byte 5 '1'
     * gives 2; '2' otherwise gives 1. Any other byte 4 throws.
     */
    private int parseMode(byte[] data) {
        if (data[4] == '1') { return 3; }
        if (data[4] == '2') {
            if (data[5] == '1') { return 2; }
            return 1;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Dialogs and the timer are closed on every reply to command 2. The message or finish happens
     * only when a mode-change command was answered earlier in this chain.
     */
    private void showErrorOrFinish() {
        ((MeasurementModeActivity) getActivity()).dismissDialogs();
        ((MeasurementModeActivity) getActivity()).stopTimer();

        if (!modeChangePending) { return; }
        switch (selectedMode) {
            case 0: // rri mode
            case 1: // acc-peak
                // Positions 0 and 1 show the MS_S_004 message and stay on this screen; position 2
                // returns to the previous screen.
                MeasurementModeDialogFragment dialog = MeasurementModeDialogFragment.newInstance(R.string.MS_S_004);
                dialog.show(getActivity().getFragmentManager(), DialogUtils.dialogTag);
                break;
            default:
                getActivity().finish(); // go back to the previous screen
        }
        modeChangePending = false;
    }

    /**
     * Sends the command for the selected position: 22 for 0, 10 for 1 and 9 for 2. With -1 nothing
     * is sent and the chain stops here.
     */
    private void requestModeChange() {
        switch (selectedMode) {
            case 0:
                ((MeasurementModeActivity) getActivity()).startMeasurement(22);
                break;
            case 1:
                ((MeasurementModeActivity) getActivity()).startMeasurement(10);
                break;
            case 2:
                ((MeasurementModeActivity) getActivity()).startMeasurement(9);
                break;
            default: return;
        }
    }

    public static ModeSelectionFragment newInstance() {
        return new ModeSelectionFragment();
    }

    public int getSelectedMode() { return selectedMode; }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_mode_selection, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button setButton = (Button)view.findViewById(R.id.button_set_measurement_mode);
        setButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps that DialogUtils reports as rapid repeats are ignored, and so is any tap
                // before a row is highlighted.
                if (DialogUtils.isRapidRepeat()) { return; }

                if (selector.getSelectedPosition() < 0) { return; }

                ((MeasurementModeActivity) getActivity()).showProgressDialog();
                // Stored before command 0 is sent, so that command's reply takes the mode-change
                // branch.
                selectedMode = selector.getSelectedPosition();
                ((MeasurementModeActivity) getActivity()).startMeasurement(0);
            }
        });

        listView = (ListView) view.findViewById(R.id.list_view_measurement_mode);
        itemText = (TextView) view.findViewById(R.id.list_item_text);

        List<String> modes = new ArrayList<>();
        for (int mode : modeLabels) {
            modes.add(getString(mode));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(), R.layout.list_item_check, modes);
        // The wrapper keeps the highlighted position, which the set button reads back.
        selector = new HighlightListAdapter<>(adapter, R.color.colorSelectedBackground);
        listView.setAdapter(selector);
        listView.setOnItemClickListener(this);
    }

    public void onResponse(String response, int cmd) {
        // The byte form is what CommandEncoder validates and what parseMode indexes.
        byte[] responseBytes = response.getBytes(Charset.forName("UTF-8"));
        Log.d("responseCommand", cmd + ": " + response);

        // Invalid replies are dropped without a retry, so the chain stops at that step with the
        // dialogs still open.
        if (!CommandEncoder.isResponseValid(cmd, responseBytes)) { return; }

        switch (cmd) {
            case 0:
                // selectedMode is -1 only before any mode has been read or picked. In that case
                // the current mode is read first with command 3.
                if (selectedMode >= 0) {
                    requestModeChange();
                } else {
                    ((MeasurementModeActivity) getActivity()).startMeasurement(3);
                }
                break;
            case 3:
                // setMode turns the device value into a list position. For example, a response
                // with '2' and '1' at bytes 4 and 5 gives 2, which highlights position 1.
                setMode(parseMode(responseBytes));
                ((MeasurementModeActivity) getActivity()).startMeasurement(1);
                break;
            case 1:
                ((MeasurementModeActivity) getActivity()).startMeasurement(2);
                break;
            case 22:
            case 9:
            case 10:
                ((MeasurementModeActivity) getActivity()).startMeasurement(1);
                // Set after command 1 is sent, so the coming command-2 reply ends in the message
                // or finish.
                modeChangePending = true;
                break;
            case 2:
                showErrorOrFinish();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // restore the highlighted selection
        if (selectedMode != -1) {
            // onItemClick uses only the position; itemText and the id just fill the signature.
            // This runs after onViewCreated, so selector and listView already exist.
            onItemClick(listView, itemText, selectedMode, selectedMode);
        }
    }

    public void setMode(int mode) {
        switch (mode) {
            case 1: selectedMode = 0; break;
            case 2: selectedMode = 1; break;
            case 3: selectedMode = 2; break;
            // A device value outside 1 to 3 throws.
            default: throw new IllegalArgumentException();
        }
        onItemClick(listView, itemText, selectedMode, selectedMode);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each highlight, whether from a tap or from setMode, also closes the host's dialogs.
        selector.setSelectedPosition(position);
        selectedMode = position;
        listView.setItemChecked(position, true);

        ((MeasurementModeActivity) getActivity()).dismissDialogs();
    }
}
