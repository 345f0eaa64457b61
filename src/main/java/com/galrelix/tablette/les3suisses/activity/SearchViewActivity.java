package com.galrelix.tablette.les3suisses.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.DeviceType;
import com.galrelix.librairie.les3suisses.model.Environnement;
import com.galrelix.librairie.les3suisses.model.ImageDefinition;
import com.galrelix.librairie.les3suisses.model.Recherche;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.webservices.EnvironnementService;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.adapter.EnvironnementAdapter;
import com.galrelix.tablette.les3suisses.adapter.RechercheAutoCompleteAdapter;

import java.util.List;

@SuppressWarnings("deprecation")
public class SearchViewActivity extends Activity implements WebService3S.WebService3SListener {

    public static final String TAG = SearchViewActivity.class.getSimpleName();

    private AutoCompleteTextView mAutoCompleteSearch;
    private ImageView mSearch;
    private ImageView mClear;
    private ImageView mBack;

    /**
     * Set only when this activity builds the web service itself; it stays null when the singleton
     * already existed.
     */
    private WebService3S mWebService3S;
    /**
     * Built on first use by showPopupEnvironnement and kept for later calls.
     */
    private Dialog mEnvironnementDialog;

    private RechercheAutoCompleteAdapter mRechercheAutoCompleteAdapter;

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        mAutoCompleteSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteSearch);
        mClear = (ImageView) findViewById(R.id.clear);
        mSearch = (ImageView) findViewById(R.id.search);
        mBack = (ImageView) findViewById(R.id.back);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Suggestions are requested only from three typed characters upward.
        mAutoCompleteSearch.setThreshold(3);
        mRechercheAutoCompleteAdapter = new RechercheAutoCompleteAdapter(this);
        mAutoCompleteSearch.setAdapter(mRechercheAutoCompleteAdapter);
        mAutoCompleteSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Recherche item = (Recherche) parent.getItemAtPosition(position);
                Log.d(TAG, item.getTitle() + " / " + item.getLink());
                // A SUBTITLE row does not navigate: the field gets back the query the adapter last
                // searched for, with the cursor at its end.
                if (Recherche.TypeRecherche.SUBTITLE.equals(item.getType())) {
                    mAutoCompleteSearch.setText(mRechercheAutoCompleteAdapter.getMQuery());
                    mAutoCompleteSearch.setSelection(mAutoCompleteSearch.getText().length());
                } else {
                    mAutoCompleteSearch.setText(item.getTitle());
                    mAutoCompleteSearch.setSelection(mAutoCompleteSearch.getText().length());
                    mAutoCompleteSearch.clearFocus();
                    // SEARCH searches on the title alone and LINK also passes the row's link; any
                    // other type only fills in the text.
                    switch (item.getType()) {
                        case SEARCH:
                            launchSearch(item.getTitle());
                            break;
                        case LINK:
                            launchSearch(item.getTitle(), item.getLink());
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        mAutoCompleteSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "hasFocus = " + hasFocus);
                Log.d(TAG, "mRechercheAutoCompleteAdapter.getCount() = " + mRechercheAutoCompleteAdapter.getCount());
                // Reopens the drop-down with the suggestions already held when focus returns,
                // since the field itself shows them only while typing.
                if (hasFocus && mRechercheAutoCompleteAdapter.getCount() > 0) {
                    mAutoCompleteSearch.showDropDown();
                }
            }
        });
        mAutoCompleteSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, "keyCode = " + keyCode);
                // Empty text is ignored. Returning false leaves the key to the field's normal
                // handling. Only the key down searches, so one press of Enter searches once.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyword = mAutoCompleteSearch.getText().toString();
                    Log.e(TAG, "search(" + keyword + ")");
                    if (!TextUtils.isEmpty(keyword)) {
                        launchSearch(keyword);
                    }
                }
                return false;
            }
        });
        mAutoCompleteSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged(" + s + ")");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged(" + s + ")");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged(" + s.toString() + ")");
                // The clear and search icons take turns, so exactly one of them is visible: search
                // when the field is empty, clear otherwise.
                if (TextUtils.isEmpty(s)) {
                    mClear.setVisibility(View.INVISIBLE);
                    mSearch.setVisibility(View.VISIBLE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                    mSearch.setVisibility(View.INVISIBLE);
                }
            }
        });
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text triggers afterTextChanged, which swaps the icons back.
                mAutoCompleteSearch.setText("");
            }
        });
        // Returning true consumes every touch on the widget and icon, so a tap there is not taken
        // as a click on the overlay, whose click closes the screen.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        findViewById(R.id.searchWidget).setOnTouchListener(onTouchListener);
        findViewById(R.id.icon).setOnTouchListener(onTouchListener);
        findViewById(R.id.overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The web service singleton is built only once per process. When it is already
        // initialised with its URLs loaded, the field is unlocked at once through finishedUpdate.
        if (!WebService3S.getInstance().isInitialise()) {
            // The screen size in pixels is read here because the builder takes it.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            mWebService3S = new WebService3S.WebService3SBuilder()
                    .setDebug(false)
                    .setDevice(DeviceType.SMARTPHONE)
                    .setImageDefinition(ImageDefinition.SD)
                    .setUserAgentAndroid("AppMob3S-Android-")
                    .setEnvironnement("production")
                    .setUrlBaseMedia("http://media.catalogue.example")
                    .setUrlFilename("url.json")
                    .setVersionName("2.1.0")
                    .setVersionCode(1614210)
                    .setBuildDate("18/04/2016 15:31:47")
                    .setScreenSize(size)
                    .build();
            // Registers this activity so the checkout reports back through finishedUpdate.
            mWebService3S.setListenerForCheckoutLight(this);

            // Environment choice is only offered on the acceptance build
            if ("production".equals("recette")) {
                AsyncTask<Void, Void, List<Environnement>> asyncTask = new AsyncTask<Void, Void, List<Environnement>>() {
                    @Override
                    protected List<Environnement> doInBackground(Void... params) {
                        return EnvironnementService.getInstance().get();
                    }

                    @Override
                    protected void onPostExecute(List<Environnement> environnements) {
                        super.onPostExecute(environnements);
                        if (environnements.isEmpty()) {
                            initialise();
                        } else {
                            showPopupEnvironnement(environnements);
                        }
                    }
                };
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                initialise();
            }
        } else if (Bouquet.getInstance().getUrlWsRecherche() == null) {
            // Built by the application but its URLs not loaded yet: load them first
            WebService3S.getInstance().setListenerForCheckoutLight(this);
            // Reuses the instance already built and asks it for its URLs, with this activity as
            // the listener to be called when done.
            WebService3S.getInstance().checkoutLight();
        } else {
            // URLs already loaded, so the field is unlocked at once without a request.
            finishedUpdate();
        }
    }

    @Override
    public void finishedUpdate() {
        // Hides the view that covers the screen while the web service is not ready, then gives the
        // field focus so focus-driven suggestions can show.
        findViewById(R.id.transparentView).setVisibility(View.GONE);
        mAutoCompleteSearch.requestFocus();
    }

    private void initialise() {
        // Uses the instance built in onCreate; mWebService3S is non-null only on that branch.
        mWebService3S.checkoutLight();
    }

    private void initialiseForEnvironnement(Environnement environnement) {
        // An empty media URL or domain leaves the current Bouquet value in place, while the JSON
        // file name is always replaced.
        if (!TextUtils.isEmpty(environnement.getUrlMedia())) {
            Bouquet.getInstance().setUrlBaseMedia(environnement.getUrlMedia());
        }
        Bouquet.getInstance().setUrlFileName(environnement.getUrlJsonFileName());
        if (!TextUtils.isEmpty(environnement.getDomaine())) {
            Bouquet.getInstance().setDomaine(environnement.getDomaine());
        }
        mWebService3S.setEnvironnement(environnement.getNom());
        // A full checkout with the application context, rather than checkoutLight, once the chosen
        // environment's values are set.
        mWebService3S.checkout(getApplicationContext());
    }

    public void showPopupEnvironnement(final List<Environnement> environnements) {
        // The dialog and its adapter are built once, from the list given on the first call; later
        // calls show the same dialog again.
        if (mEnvironnementDialog == null) {
            mEnvironnementDialog = new Dialog(this, R.style.DialogTheme);
            mEnvironnementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            RelativeLayout dialogView = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.alert_dialog_environnement, null);
            ListView listEnvironnement = (ListView) dialogView.findViewById(R.id.listEnv);
            EnvironnementAdapter adapter = new EnvironnementAdapter(getApplicationContext(),
                    environnements);
            listEnvironnement.setAdapter(adapter);
            listEnvironnement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    initialiseForEnvironnement(environnements.get(position));
                    mEnvironnementDialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not skip the choice: it picks the first environment
                    // in the list.
                    initialiseForEnvironnement(environnements.get(0));
                    mEnvironnementDialog.dismiss();
                }
            });
            mEnvironnementDialog.setContentView(dialogView);
            // Not cancelable, so Back or a tap outside cannot dismiss it without an environment
            // being chosen.
            mEnvironnementDialog.setCancelable(false);
        }
        // Showing a dialog for an activity that is finishing can fail on its window token, so it
        // is skipped then.
        if (!isFinishing()) {
            mEnvironnementDialog.show();
        }
    }

    private void launchSearch(String query) {
        launchSearch(query, null);
    }

    private void launchSearch(String query, String url) {
        Log.d(TAG, query + " => " + url);
        Intent appliIntent = new Intent(getApplicationContext(), HomeActivity.class);
        appliIntent.setAction(Intent.ACTION_VIEW);
        // Started with FLAG_ACTIVITY_NEW_TASK, and this overlay then closes itself, so the results
        // open on their own.
        appliIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (TextUtils.isEmpty(url)) {
            appliIntent.setData(Uri.parse(String.format("troissuisses://app/recherche".concat("?query=%s"), Uri.encode(query))));
        } else {
            appliIntent.setData(Uri.parse(String.format("troissuisses://app/recherche".concat("?query=%s&url=%s"), Uri.encode(query), Uri.encode(url))));
        }
        startActivity(appliIntent);
        close();
    }

    @SuppressWarnings("NewApi")
    private void close() {
        // From Lollipop on, the task is also removed from recents; on older versions the activity
        // is only finished.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

}
