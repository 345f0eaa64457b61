/*
 * Lists the matches of the magazine scan and street scan held in WebService3S, and lets the user
 * start a new magazine scan. Creating the view fills the list straight away. A picture returned
 * with RESULT_OK goes to PicalikeService on a background task, then the list is rebuilt from
 * WebService3S. A cancelled camera closes this screen with a back press.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrelix.librairie.les3suisses.model.scan.MagScan;
import com.galrelix.librairie.les3suisses.model.scan.MagScanResult;
import com.galrelix.librairie.les3suisses.model.scan.StreetScan;
import com.galrelix.librairie.les3suisses.model.scan.StreetScanResult;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.webservices.PicalikeService;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.CameraActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the stored scan result, and opens the camera at once when no scan is stored yet.
 */
public class ResultScanFragment extends Fragment {

    /**
     * The only request code used here; it has the same value as MenuScanFragment's magazine code
     * but is declared separately.
     */
    public static final int REQUEST_IMAGE_MAGALOGUE_CAPTURE = 1;
    public static final String TAG = ResultScanFragment.class.getSimpleName();
    private LayoutInflater mInflater;
    private View mRootView;

    @Override
    public void onDestroyView() {
        mRootView = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mRootView = mInflater.inflate(R.layout.fragment_result_scan, container, false);

        mRootView.findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent(REQUEST_IMAGE_MAGALOGUE_CAPTURE);
            }
        });

        // The list is filled from whatever is stored before the camera might open, so earlier
        // results show at once.
        showScan();
        // With no stored scan, the camera opens as soon as the view is created, without waiting
        // for a tap.
        if (WebService3S.getInstance().getMagScan() == null && WebService3S.getInstance().getStreetScan() == null) {
            dispatchTakePictureIntent(REQUEST_IMAGE_MAGALOGUE_CAPTURE);
        }
        return mRootView;
    }

    private void dispatchTakePictureIntent(int actionCode) {
        // Always magazine mode, whatever code is passed, so this screen never starts a street
        // scan.
        CameraActivity.modeScan = CameraActivity.ModeScan.MAG_SCAN;
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        startActivityForResult(intent, actionCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.galrelix.librairie.les3suisses.util.Log.d(TAG, String.format("requestCode=%s, resultCode=%s", requestCode, resultCode));
        // The switch is on the result code first, so any cancel backs out. That includes a camera
        // opened automatically because no scan was stored, which returns the user to the previous
        // screen instead of leaving an empty list.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                // go back
                getActivity().onBackPressed();
                break;
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_IMAGE_MAGALOGUE_CAPTURE:
                        Log.d(TAG, "WebService3S.getInstance().getScan() == null ?" + (WebService3S.getInstance().getMagScan() == null));
                        // Expects CameraActivity to put the picture File under "file"; a missing
                        // Intent or missing extras throws NullPointerException.
                        requestForMagScan((File) data.getExtras().get("file"));
                        break;
                }
                break;
        }

    }

    private void requestForMagScan(final File imageFile) {
        new AsyncTask<Void, Void, MagScan>() {
            @Override
            protected MagScan doInBackground(Void... params) {
                return PicalikeService.getInstance().getMagScan(imageFile);
            }

            @Override
            protected void onPostExecute(MagScan magScan) {
                // Rebuilds the list from WebService3S rather than from the magScan passed in, so
                // the list only changes if the scan is stored there.
                showScan();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Lists the matches of the stored scan.
     */
    private void showScan() {
        // Magazine matches are listed by id first, then street matches by name; with no stored
        // results the ListView gets an empty adapter. A new adapter replaces the old one on each
        // call.
        List<String> matches = new ArrayList<>();
        MagScan magScan = WebService3S.getInstance().getMagScan();
        StreetScan streetScan = WebService3S.getInstance().getStreetScan();
        if (magScan != null && magScan.getResults() != null) {
            for (MagScanResult result : magScan.getResults()) {
                matches.add(result.getId());
            }
        }
        if (streetScan != null && streetScan.getResults() != null) {
            for (StreetScanResult result : streetScan.getResults()) {
                matches.add(result.getName());
            }
        }
        ((ListView) mRootView.findViewById(R.id.listResult)).setAdapter(
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, matches));
    }
}
