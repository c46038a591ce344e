/*
 * Shows a stored session's route on a Google map. newInstance puts the session record into the
 * arguments bundle, and onCreate reads it back. onResume asks the child SupportMapFragment for the
 * map until onMapReady has stored one. onMapReady sets the map controls and starts MapLoadTask,
 * which loads the session's points off the UI thread. Back on the UI thread the task adds markers
 * and a polyline, moves the camera and closes the shared progress dialog through DialogUtils.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementDetailHelper;
import valdavex.co.jp.whs2.whs2_android.device.MeasurementData;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;

public class MeasurementMapFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Session being shown. It is read in onCreate and used by MapLoadTask, so it must arrive
     * through the newInstance arguments before the task runs.
     */
    private SessionRecord measurement;
    /**
     * Stays null until onMapReady, and onResume uses that to request the map only once.
     */
    private GoogleMap googleMap;

    /**
     * Stores the session under the "measurement" key, the same key onCreate reads, so the record
     * survives when the system re-creates the fragment.
     */
    public static MeasurementMapFragment newInstance(Serializable measurement) {
        MeasurementMapFragment fragment = new MeasurementMapFragment();

        Bundle args = new Bundle();
        args.putSerializable("measurement", measurement);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_map_result, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The cast expects a SessionRecord; any other Serializable passed to newInstance fails
            // here with a ClassCastException.
            measurement = (SessionRecord) getArguments().getSerializable("measurement");
        }
    }

    // called with the map once it is available
    @Override
    public void onMapReady(GoogleMap map) {
        // Keeping the map here stops onResume from calling getMapAsync again. Each call of this
        // method starts a fresh load task for the given map.
        googleMap = map;
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);
        (new MapLoadTask(this, map)).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // request the map if it has not been obtained yet
        if (googleMap == null) {
            // The layout inflated in onCreateView must hold a SupportMapFragment with this id,
            // otherwise the cast or the getMapAsync call fails.
            SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map);
            fragment.getMapAsync(this);
        }
    }

    /**
     * This is an inner, non-static class, so it reads the fragment's measurement field and
     * getActivity directly. The weak reference is only used in the background step to check that
     * the fragment still has an activity.
     */
    class MapLoadTask extends AsyncTask<Void, Void, Boolean> {
        private List<MeasurementData> points;
        private WeakReference<MeasurementMapFragment> fragmentRef;
        private GoogleMap map;

        MapLoadTask(MeasurementMapFragment fragment, GoogleMap map)
        {
            fragmentRef = new WeakReference<>(fragment);
            this.map = map;
        }

        protected Boolean doInBackground(Void... urls) {
            // A fragment left before this runs has no activity, and nothing is loaded for it.
            MeasurementMapFragment fragment = fragmentRef.get();
            android.app.Activity activity = fragment == null ? null : fragment.getActivity();
            if (activity == null) {
                return false;
            }
            // The load window ends at start plus 30 minutes, or at stop if the session is shorter.
            // For example, a 45-minute session is cut at minute 30, and a 20-minute one is loaded
            // up to its stop time.
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(measurement.getStart());
            endCalendar.add(Calendar.MINUTE, 30);

            // Date.compareTo gives 1 when stop is later than start plus 30 minutes.
            if (measurement.getStop().compareTo(endCalendar.getTime()) == 1) {
                points = MeasurementDetailHelper.loadFirstSession(activity.getApplicationContext(), measurement, endCalendar.getTime());
            } else {
                points = MeasurementDetailHelper.loadFirstSession(activity.getApplicationContext(), measurement, measurement.getStop());
            }

            return true;
        }

        protected void onPostExecute(Boolean result) {
            // Once the fragment is detached its resources can no longer be read.
            if (!result || getActivity() == null) {
                return;
            }
            PolylineOptions mapRoute = new PolylineOptions();

            int count = points.size();
            LatLng last = null;
            // The interval timer starts at the first point's time even if that point has no
            // position. With count 0 the loop is skipped and the camera uses the fallback target.
            long lastTime = count > 0 ? points.get(0).getReceivedAt().getTime() : 0;
            for (int i = 0; i < count; ++i) {
                MeasurementData p = points.get(i);
                // 位置情報のないポイントはスキップ
                if (p.getLatitude() == 0.0 && p.getLongitude() == 0.0) { continue; }
                LatLng l = new LatLng(p.getLatitude(), p.getLongitude());

                // Only the first and last indices get titled start and end markers. If either has
                // no position it was skipped above, and that marker does not appear.
                if (i == 0 || i == count - 1) {
                    MarkerOptions m = new MarkerOptions();
                    m.position(l);
                    m.title(i == 0 ?
                            MeasurementMapFragment.this.getResources().getString(R.string.map_start) :
                            MeasurementMapFragment.this.getResources().getString(R.string.map_end));
                    map.addMarker(m);
                    mapRoute.add(l);
                    // last keeps the first point added to the route, not the latest, so the camera
                    // centres on the start or on the earliest located marker.
                    if (last == null) { last = l; }
                }
                // mark points more than 30 minutes after the previous marker
                else if (p.getReceivedAt().getTime() - lastTime > 30 * 60 * 1000) {
                    MarkerOptions m = new MarkerOptions();
                    m.position(l);
                    map.addMarker(m);
                    mapRoute.add(l);
                    if (last == null) { last = l; }
                }
                else { continue; }

                // Only marked points move the timer. With points at minutes 0, 10, 35, 50 and 70,
                // where 70 is the last, markers go at 0, 35 and 70: 10 is 10 minutes after 0, and
                // 50 is 15 minutes after 35.
                lastTime = p.getReceivedAt().getTime();
            }

            // With at least one located point the camera zooms to 14 on it; otherwise it shows the
            // fixed coordinate at zoom 4.8.
            CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
            float zoom = 4.8f;
            if (last != null) {
                zoom = 14.0f;
                cameraBuilder.target(last);
            } else {
                cameraBuilder.target(new LatLng(37.720235, 137.840332));
            }
            cameraBuilder.zoom(zoom);
            cameraBuilder.bearing(0.0f);
            cameraBuilder.tilt(25.0f);

            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));

            // The polyline joins only the marked points, in list order.
            map.addPolyline(mapRoute);

            // The progress dialog is closed only on this path; the early return above leaves it
            // open.
            DialogUtils.cancelDialog();
        }
    }
}
