/*
 * Offers two scan buttons that launch CameraActivity, then sends the returned picture to
 * PicalikeService. Each button sets the static CameraActivity.modeScan and starts the camera with
 * its own request code. onActivityResult reads the "file" extra and routes the picture by that
 * code to a background magazine scan or street scan. When the scan finishes, the host HomeActivity
 * navigates to the SCAN fragment. The static LOCK_CLICK flag stops a second camera launch while
 * one is pending; it is reset when the view is created and whenever any result arrives.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrelix.librairie.les3suisses.model.scan.MagScan;
import com.galrelix.librairie.les3suisses.model.scan.StreetScan;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.webservices.PicalikeService;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.CameraActivity;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.util.Constante;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Two scan buttons that open CameraActivity. The returned picture goes to PicalikeService as a
 * magazine scan or a street scan, depending on the request code; PicalikeService keeps the
 * result in WebService3S and ResultScanFragment (id 5) shows it.
 */
public class MenuScanFragment extends Fragment {

    /**
     * Request codes that come back unchanged in onActivityResult, and they also choose the
     * CameraActivity mode and the kind of scan.
     */
    public static final int REQUEST_IMAGE_MAGALOGUE_CAPTURE = 1;
    public static final int REQUEST_IMAGE_STREET_CAPTURE = 2;
    /**
     * Static, so every instance shares it: set in dispatchTakePictureIntent, cleared in
     * onCreateView and onActivityResult.
     */
    public static boolean LOCK_CLICK = false;
    public static final String TAG = MenuScanFragment.class.getSimpleName();
    private LayoutInflater mInflater;
    private View mRootView;

    @Override
    public void onDestroyView() {
        mRootView = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation, so a flag left set by an earlier instance whose result
        // never came back cannot block both buttons.
        LOCK_CLICK = false;
        mInflater = inflater;
        mRootView = mInflater.inflate(R.layout.fragment_menu_scan, container, false);
        Picasso.with(getActivity().getApplicationContext()).
                load(R.drawable.background_scan).
                fit().
                into(((ImageView)mRootView.findViewById(R.id.imageBackground)));

        View.OnClickListener clicOnBtnScan = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnMagScan:
                        dispatchTakePictureIntent(REQUEST_IMAGE_MAGALOGUE_CAPTURE);
                        break;
                    case R.id.btnStreetScan:
                        dispatchTakePictureIntent(REQUEST_IMAGE_STREET_CAPTURE);
                        break;
                }
            }
        };

        mRootView.findViewById(R.id.btnMagScan).setOnClickListener(clicOnBtnScan);
        mRootView.findViewById(R.id.btnStreetScan).setOnClickListener(clicOnBtnScan);
        return mRootView;
    }

    private void dispatchTakePictureIntent(int actionCode) {
        if (!LOCK_CLICK) {
            LOCK_CLICK = true;
            // Only the street code selects STREET_SCAN; any other code falls back to MAG_SCAN. The
            // static is set before the launch so CameraActivity can read it when it starts.
            CameraActivity.modeScan = actionCode == REQUEST_IMAGE_STREET_CAPTURE ? CameraActivity.ModeScan.STREET_SCAN : CameraActivity.ModeScan.MAG_SCAN;
            Intent intent = new Intent(getActivity(), CameraActivity.class);
            // Started from the fragment rather than the activity, so the result comes back to this
            // fragment's onActivityResult with the same request code.
            startActivityForResult(intent, actionCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.galrelix.librairie.les3suisses.util.Log.d(TAG, String.format("requestCode=%s, resultCode=%s", requestCode, resultCode));

        // Unlocked whatever the result code, so after a cancelled camera the user can tap a scan
        // button again.
        LOCK_CLICK = false;

        // Results other than RESULT_OK only unlock; an unknown request code is ignored.
        if (resultCode == FragmentActivity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_MAGALOGUE_CAPTURE:
                    callPicaLike(requestCode, getFile(data));
                    break;
                case REQUEST_IMAGE_STREET_CAPTURE:
                    callPicaLike(requestCode, getFile(data));
                    break;
            }
        }
    }

    private File getFile(Intent data) {
        // Expects an Intent whose extras hold a File under "file"; a null Intent or null extras
        // throws NullPointerException here.
        return (File) data.getExtras().get("file");
    }


    /**
     * Second dispatch on the same request code: 1 goes to the magazine scan, 2 to the street scan,
     * and anything else does nothing.
     */
    private void callPicaLike(int requestCode, File imageFile) {
        switch (requestCode) {
            case REQUEST_IMAGE_MAGALOGUE_CAPTURE:
                requestForMagScan(imageFile);
                break;
            case REQUEST_IMAGE_STREET_CAPTURE:
                requestForStreetScan(imageFile);
                break;
            default:
                break;
        }

    }

    private void requestForMagScan(final File imageFile) {
        AsyncTask<Void, Void, MagScan> asyncTask = new AsyncTask<Void, Void, MagScan>() {
            @Override
            protected MagScan doInBackground(Void... params) {
                // Runs on a pool thread, because the scan request must stay off the main thread.
                return PicalikeService.getInstance().getMagScan(imageFile);
            }

            // Back on the main thread once the scan returns; the host activity is cast to
            // HomeActivity to switch to the SCAN fragment.
            @Override
            protected void onPostExecute(MagScan magScan) {
                ((HomeActivity) getActivity()).navigateTo(Constante.Fragments.SCAN);
            }
        };
        // The thread pool executor lets this task run in parallel with other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void requestForStreetScan(final File imageFile) {
        AsyncTask<Void, Void, StreetScan> asyncTask = new AsyncTask<Void, Void, StreetScan>() {
            @Override
            protected StreetScan doInBackground(Void... params) {
                // The category path is fixed, so every street scan is searched in this one
                // category.
                return PicalikeService.getInstance().getStreetScan(imageFile, "Femme/Maillots de bain/");
            }

            @Override
            protected void onPostExecute(StreetScan streetScan) {
                ((HomeActivity) getActivity()).navigateTo(Constante.Fragments.SCAN);
            }
        };
        // Same parallel execution as the magazine scan.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
