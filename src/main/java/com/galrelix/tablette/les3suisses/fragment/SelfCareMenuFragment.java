/*
 * Shows the menu page of the self-care pager. Four buttons send a SelfCarePagerAdapter id to the
 * SelfCareMenu singleton, with which SelfCareFragment registers in order to switch pages. The
 * logout button loads a logout page in a LogOutWebView and, when that finishes, checks the client
 * again. checkIfClientIsConnected runs on every resume and after logout. It asks ClientService for
 * the current client, stores or deletes it under "client_3S" in preferences, shows the logout
 * button only for an identified client, and reports the client to UpdateDeviceInfo.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galrelix.librairie.les3suisses.model.Client;
import com.galrelix.librairie.les3suisses.service.PreferencesManager;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.webservices.ClientService;
import com.galrelix.librairie.les3suisses.widget.LogOutWebView;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.adapter.SelfCarePagerAdapter;
import com.galrelix.tablette.les3suisses.model.SelfCareMenu;
import com.galrelix.tablette.les3suisses.util.UpdateDeviceInfo;

public class SelfCareMenuFragment extends SelfCareViewPagerFragment {

    public static final String TAG = SelfCareMenuFragment.class.getSimpleName();
    private View mBtnDeconnection;
    private LogOutWebView mLogOutWebView;

    private View mRootView;
    private LayoutInflater mInflater;

    public SelfCareMenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        mRootView = mInflater.inflate(R.layout.fragment_sc_vue_ensemble, container, false);

        View.OnClickListener onButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnMonCompte :
                        // SelfCarePagerAdapter's ids are also its page positions.
                        SelfCareMenu.getInstance().clickOnItem(SelfCarePagerAdapter.ID_MON_COMPTE) ;
                        break;
                    case R.id.btnMesCommandes:
                        SelfCareMenu.getInstance().clickOnItem(SelfCarePagerAdapter.ID_MES_COMMANDES) ;
                        break;
                    case R.id.btnCarte4E :
                        SelfCareMenu.getInstance().clickOnItem(SelfCarePagerAdapter.ID_CARTE_4E) ;
                        break;
                    case R.id.btnDeconnection :
                        // The web view is created on the first logout click and reused for later
                        // ones.
                        if (mLogOutWebView == null){
                            // The web view is built with the activity as its context.
                            mLogOutWebView = new LogOutWebView(getActivity());
                        }
                        mLogOutWebView.logout(new LogOutWebView.Callback() {
                            @Override
                            public void onPageFinished() {
                                // After the logout page loads, asking for the client again updates
                                // the stored client and hides the logout button. The web view's
                                // context is used, as the fragment may be detached by then.
                                Toast.makeText(mLogOutWebView.getContext().getApplicationContext(), mLogOutWebView.getContext().getString(R.string.deconnection), Toast.LENGTH_SHORT).show();
                                checkIfClientIsConnected();
                            }
                        });
                        break;
                    case R.id.btnAidesEtServices :
                        SelfCareMenu.getInstance().clickOnItem(SelfCarePagerAdapter.ID_AIDES_ET_SERVICES) ;
                        break;
                }
            }
        };
        mRootView.findViewById(R.id.btnMonCompte).setOnClickListener(onButtonClick);
        mRootView.findViewById(R.id.btnMesCommandes).setOnClickListener(onButtonClick);
        mRootView.findViewById(R.id.btnCarte4E).setOnClickListener(onButtonClick);
        mRootView.findViewById(R.id.btnAidesEtServices).setOnClickListener(onButtonClick);
        mBtnDeconnection = mRootView.findViewById(R.id.btnDeconnection);
        mBtnDeconnection.setOnClickListener(onButtonClick);

        return mRootView;
    }


    /**
     * A client counts as connected only when it is non-null and has a non-empty client number. For
     * example, a client whose number is "" gives hasClient false: the stored "client_3S" entry is
     * deleted and the logout button becomes INVISIBLE, which still keeps its space in the layout.
     */
    private void checkIfClientIsConnected() {
        ClientService.getInstance().get(new ClientService.Callback() {
            @Override
            public void onClientIdentified(Client client) {

                // TODO : factoriser
                boolean hasClient = client != null;
                hasClient = hasClient && (client == null || !TextUtils.isEmpty(client.getNumeroClient()));
                // The callback may arrive after the fragment has left its activity. getActivity()
                // then returns null and the preference update is skipped.
                if (getActivity() != null){
                    if (!hasClient) {
                        PreferencesManager.with(getActivity().getApplicationContext()).del("client_3S");
                    } else {
                        // Only an identified client is written. Every other case removes the key,
                        // so stale data does not remain after logout.
                        PreferencesManager.with(getActivity().getApplicationContext()).put("client_3S", client);
                    }
                }

                // The client number is read only when hasClient is true, which is why a null
                // client is never dereferenced here.
                Log.d(TAG, "onClientIdentified(" + (hasClient ? client.getNumeroClient() : "null") + ")");

                // TODO : à transférer ça récupérer aussi
                mBtnDeconnection.setVisibility(hasClient ? View.VISIBLE : View.INVISIBLE);
                if(getActivity()!=null){
                    // The host must be a HomeActivity. The raw client is passed even when
                    // hasClient is false, so it may be null or have an empty number.
                    UpdateDeviceInfo.clientInfo(((HomeActivity)getActivity()).getA4S(), client);
                }
            }
        }) ;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking on every resume updates the stored client and the logout button after the user
        // returns from another screen.
        checkIfClientIsConnected();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView()");
        // Only the root reference is dropped. mBtnDeconnection and mLogOutWebView keep their
        // values.
        mRootView = null;
        super.onDestroyView();
    }
}
