/*
 * Shows one recorded measurement session as either a graph or a map, switched by two text-view
 * tabs. onCreate reads a SessionRecord from the intent's "measurement" extra, picks the graph
 * fragment class from the session's mode and adds it. currentFragment records which of the two
 * fragments is visible, so a tab click only swaps when the other one is showing. Each swap
 * recolors the tabs, calls showProgress, and removes the visible fragment and adds the other in a
 * single transaction.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;
import valdavex.co.jp.whs2.whs2_android.view.dialog.FinishDialogFragment;

public class MeasurementResultGraphActivity extends AppCompatActivity {
    private Fragment graphFragment;
    private Fragment mapFragment;
    private Fragment currentFragment;

    /**
     * Opens the shared progress dialog through DialogUtils. On timeout, a finish dialog with
     * MS_S_016 appears only when show is true, so the calls in this class, which all pass false,
     * get no timeout message. If showing that dialog throws, the exception is logged and the
     * progress dialog is cancelled.
     */
    public void showProgress(boolean show) {
        DialogUtils.showDialog(getFragmentManager(), new DialogUtils.TimeoutCallback() {
            @Override
            public void onTimeout() {
                try {
                    if (show) {
                        FinishDialogFragment.newInstance(R.string.MS_S_016, true).show(getFragmentManager(), DialogUtils.dialogTag);
                    }
                } catch (Exception e) {
                    Log.d("showProgressDialog", "Exception");
                    DialogUtils.cancelDialog();
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_result_graph);
        showProgress(false);

        // Initialize graph fragment
        final SessionRecord session = (SessionRecord) getIntent().getSerializableExtra("measurement");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Modes 1 and 2 share the RRI fragment and mode 3 uses the PQRST fragment. Any other mode
        // returns before anything is committed, which leaves the container empty and attaches no
        // tab listeners.
        switch (session.getMode()) {
            case 1:
            case 2:
                graphFragment = RriResultFragment.newInstance(session);
                break;
            case 3:
                graphFragment = PqrstResultFragment.newInstance(session);
                break;
            default:
                return;
        }
        ft.add(R.id.linear_layout_graph_container, graphFragment);
        ft.commit();
        // The graph starts as the visible fragment, so mapFragment stays null until the map tab is
        // first clicked, and a click on the graph tab before that does nothing.
        currentFragment = graphFragment;

        final TextView textViewMap = (TextView) findViewById(R.id.text_view_map);
        final TextView textViewGraph = (TextView) findViewById(R.id.text_view_graph);

        textViewGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prevent repeat double click
                if(DialogUtils.isRapidRepeat()) {
                    return;
                }
                // currentFragment differs from graphFragment only after a map click has set it to
                // mapFragment. That means mapFragment is the fragment in the container when it is
                // removed here.
                if (currentFragment != graphFragment) {
                    showProgress(false);
                    textViewGraph.setTextColor(Color.parseColor("#1E90FF"));
                    textViewMap.setTextColor(Color.GRAY);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(mapFragment);
                    fragmentTransaction.add(R.id.linear_layout_graph_container, graphFragment);
                    fragmentTransaction.commit();
                    currentFragment = graphFragment;
                }
            }
        });

        textViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DialogUtils.isRapidRepeat()) {
                    return;
                }
                if (currentFragment != mapFragment) {
                    // The network check only shows the MS_S_013 message. The switch below runs
                    // whether or not a network is connected.
                    if (!DialogUtils.isNetworkConnected(getApplicationContext())) {
                        FinishDialogFragment.newInstance(R.string.MS_S_013, false).show(getFragmentManager(), DialogUtils.dialogTag);
                    }

                    showProgress(false);
                    // A new map fragment is built on every switch to the map, so its state does
                    // not survive a round trip through the graph tab.
                    mapFragment = MeasurementMapFragment.newInstance(session);

                    final TextView textViewMap = (TextView) findViewById(R.id.text_view_map);
                    final TextView textViewGraph = (TextView) findViewById(R.id.text_view_graph);
                    textViewMap.setTextColor(Color.parseColor("#1E90FF"));
                    textViewGraph.setTextColor(Color.GRAY);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(graphFragment);
                    // The map is added to a different container from the graph, so the visible tab
                    // decides which container is filled.
                    fragmentTransaction.add(R.id.linear_layout_map_container, mapFragment);
                    fragmentTransaction.commit();
                    currentFragment = mapFragment;
                }
            }
        });
    }
}
