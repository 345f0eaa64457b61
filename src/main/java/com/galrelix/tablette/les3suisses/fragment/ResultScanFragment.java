package com.galrelix.tablette.les3suisses.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.CameraActivity;

/**
 * Shows a magazine scan result, and opens the camera at once when no scan is stored yet.
 */
public class ResultScanFragment extends Fragment {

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

        // With no stored MagScan, the camera opens as soon as the view is created, without waiting
        // for a tap.
        if (WebService3S.getInstance().getMagScan() == null) {
            dispatchTakePictureIntent(REQUEST_IMAGE_MAGALOGUE_CAPTURE);
        }
        return mRootView;
    }

    private void dispatchTakePictureIntent(int actionCode) {
        // Static mode on CameraActivity, set before every launch so the camera runs in magazine
        // mode.
        CameraActivity.modeScan = CameraActivity.ModeScan.MAG_SCAN;
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        startActivityForResult(intent, actionCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.galrelix.librairie.les3suisses.util.Log.d(TAG, String.format("requestCode=%s, resultCode=%s", requestCode, resultCode));
        switch (resultCode) {
            // Cancelling the camera also leaves this screen.
            case Activity.RESULT_CANCELED:
                // go back
                getActivity().onBackPressed();
                break;
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_IMAGE_MAGALOGUE_CAPTURE:
                        Log.d(TAG, "WebService3S.getInstance().getScan() == null ?" + (WebService3S.getInstance().getMagScan() == null));
                        break;
                }
                break;
        }

    }

}
