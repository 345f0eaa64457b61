/*
 * Runs the tablet's main screen: a custom action bar with menu, account and Panier buttons, a
 * drawer driven by MenuDecorator, a fragment container, and a Panier web view laid over the
 * container. onCreate first checks that the shared WebService3S data holds Wheez steps. If it does
 * not, it relaunches MainActivity with this intent's action and data, or a push payload URL, and
 * finishes. Otherwise it builds the views, identifies the client, starts BridaDor and then opens
 * defaultScreen. Data URIs are routed once per intent by onResume through redirectUriScheme, and
 * every screen change goes through navigateTo, whose menu history onBackPressed later walks back.
 */
package com.galrelix.tablette.les3suisses.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.bridador.BridaDor;
import com.bridador.Settings;
import com.bridador.annotation.Variable;
import com.bridador.callbacks.StartCallback;
import com.galrelix.librairie.les3suisses.model.ActionBarGridItem;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.Client;
import com.galrelix.librairie.les3suisses.model.Panier;
import com.galrelix.librairie.les3suisses.model.Univers;
import com.galrelix.librairie.les3suisses.service.PreferencesManager;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.webservices.ClientService;
import com.galrelix.librairie.les3suisses.webservices.PanierService;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.librairie.les3suisses.widget.BadgeTextView;
import com.galrelix.librairie.les3suisses.widget.CustomWebView;
import com.galrelix.librairie.les3suisses.widget.SquareImageView;
import com.galrelix.librairie.les3suisses.widget.SquareRelativeLayout;
import com.galrelix.tablette.les3suisses.BtocApplication;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.fragment.CollectionWebFragment;
import com.galrelix.tablette.les3suisses.fragment.CommandeDirecteFragment;
import com.galrelix.tablette.les3suisses.fragment.LinkWebViewFragment;
import com.galrelix.tablette.les3suisses.fragment.MixProduitFragment;
import com.galrelix.tablette.les3suisses.fragment.MixProduitWebFragment;
import com.galrelix.tablette.les3suisses.fragment.PromoFragment;
import com.galrelix.tablette.les3suisses.fragment.ResultScanFragment;
import com.galrelix.tablette.les3suisses.fragment.SearchFragment;
import com.galrelix.tablette.les3suisses.fragment.SelfCareFragment;
import com.galrelix.tablette.les3suisses.fragment.SelfCareWebFragment;
import com.galrelix.tablette.les3suisses.fragment.UniversFragment;
import com.galrelix.tablette.les3suisses.fragment.WebViewFragment;
import com.galrelix.tablette.les3suisses.fragment.WheezFragment;
import com.galrelix.tablette.les3suisses.model.MenuType;
import com.galrelix.tablette.les3suisses.model.ShowCaseViewHolder;
import com.galrelix.tablette.les3suisses.service.ShowCaseViewManager;
import com.galrelix.tablette.les3suisses.util.Constante;
import com.galrelix.tablette.les3suisses.util.FragmentFactory;
import com.galrelix.tablette.les3suisses.util.MenuDecorator;
import com.galrelix.tablette.les3suisses.util.UpdateDeviceInfo;
import com.galrelix.tablette.les3suisses.widget.DrawerArrowDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Panier calls updateQuantity on this listener between onStart and onStop. MenuDecorator is built
 * with this activity and calls back through the listener interface.
 */
public class HomeActivity extends BroadcastReceiverFragmentActivity
        implements Panier.PanierListener, MenuDecorator.IMenuDecoratorListener {

    /**
     * Holds a MenuType identifiant. It is static, so a value set here outlives each activity
     * instance in the process. onCreate fills it with the first menu entry's identifiant when it
     * is null or empty, and onResume in editor mode navigates to it.
     */
    @Variable(autoAlterable = true, name = "Default screen")
    public static String defaultScreen;

    public static final String TAG = HomeActivity.class.getSimpleName();
    private ImageView btnMenu;

    private SquareImageView mBtnMonCompte;
    private SquareRelativeLayout mBtnPanier;
    private ImageView mLogo3S;
    /**
     * mSearchQuery and mSearchQueryLink are written by redirectUriScheme and launchSearch just
     * before navigateTo(SEARCH), which reads them, so they must be set before that call.
     */
    private String mSearchQuery;
    private String mSearchQueryLink;
    private BadgeTextView mBadgePanier;
    private MenuDecorator menuDecorator;
    /**
     * Overlay web view over the fragment container. Its VISIBLE or INVISIBLE state is the only
     * record of whether the Panier is shown: navigateTo(PANIER) shows it, hideWebViewBasket hides
     * it, and onBackPressed checks it first.
     */
    private CustomWebView mWebviewPanier;
    /**
     * Built on the first onExit call and reused on every later call.
     */
    private Dialog mExitDialog;
    /**
     * navigateTo removes every pending callback and message on this handler before it switches
     * screens.
     */
    private final Handler mDrawerHandler = new Handler();
    private DrawerArrowDrawable mDrawerArrowDrawable;
    /**
     * Read by the LA_COLLECTION_WEBVIEW and MIXPRODUIT_WEBVIEW cases of navigateTo, so callers
     * must call setUrl before navigating to those ids.
     */
    private String url;
    /**
     * True once the current intent's data has been routed. onNewIntent resets it and onResume sets
     * it, so each intent is redirected at most once, however many times the activity resumes.
     */
    private boolean mIntentDataRouted;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMSearchQuery() {
        return mSearchQuery;
    }

    public MenuDecorator getMenuDecorator() {
        return menuDecorator;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logAction("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logAction("onCreate");
        super.onCreate(savedInstanceState);
        getA4S().setPushNotificationLocked(false);
        getA4S().setInAppDisplayLocked(false);

        // The Wheez steps act as the marker that startup data was loaded. A null Wheez, null steps
        // or an empty list all send the user back through MainActivity.
        if (WebService3S.getInstance().getWheez() == null || WebService3S.getInstance().getWheez().getWzSteps() == null
                || WebService3S.getInstance().getWheez().getWzSteps().isEmpty()) {
            // Impossible de continuer, datas non initialisees ==> Relancer
            // MainActivity!
            Intent intent = new Intent(this, MainActivity.class);
            // Action and data are copied so that MainActivity receives the same deep link after it
            // reloads the data.
            intent.setAction(getIntent().getAction());
            intent.setData(getIntent().getData());

            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                // A push-opened intent carries its payload as a nested bundle under this key. Only
                // its "a4surl" entry is used; it replaces the copied data and turns the action
                // into ACTION_VIEW.
                String GCMBundle = "com.ad4screen.sdk.extra.GCM_PAYLOAD";
                if (extra.containsKey(GCMBundle)) {
                    Bundle payload = extra.getBundle(GCMBundle);
                    // Logs each payload entry with its value and the value's class name.
                    for (String key : payload.keySet()) {
                        Object value = payload.get(key);
                        Log.d(TAG, String.format("Extra: %s %s (%s)", key, value.toString(),
                                value.getClass().getName()));
                    }
                    if (payload.containsKey("a4surl")) {
                        intent.setData(Uri.parse(payload.get("a4surl").toString()));
                        intent.setAction(Intent.ACTION_VIEW);
                    }
                }
            }

            Log.d(TAG, String.format("restarting, action=%s, data=%s", getIntent().getAction(), getIntent().getData()));
            // Starting MainActivity before finish() keeps this half-built instance from staying in
            // the task.
            startActivity(intent);
            finish();
            Log.d(TAG, "finish()");
        } else {
            setContentView(R.layout.activity_home);

            menuDecorator = new MenuDecorator(this);


            mWebviewPanier = (CustomWebView) findViewById(R.id.webviewPanier);
            mWebviewPanier.setCheckStatusCode(false);
            // Loads the Panier page once at creation. navigateTo(PANIER) later reloads into this
            // same view instead of building a new one.
            mWebviewPanier.loadUrl(Bouquet.getInstance().getUrlPanier());
            // The arrow drawable follows the drawer's slide through its listener. It is then set
            // as the image of btnMenu in the custom action bar.
            mDrawerArrowDrawable = new DrawerArrowDrawable(getResources());
            mDrawerArrowDrawable.setStrokeColor(getResources().getColor(R.color.icon_color));
            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.addDrawerListener(mDrawerArrowDrawable.getSimpleDrawerListener());
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            // Inflated with no parent; setCustomView below attaches it to the action bar.
            ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar, null);

            btnMenu = (ImageView) actionBarLayout.findViewById(R.id.btnMenu);
            btnMenu.setImageDrawable(mDrawerArrowDrawable);

            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(actionBarLayout);

            mBtnPanier = (SquareRelativeLayout) actionBarLayout.findViewById(R.id.layoutPanier);
            mLogo3S = (ImageView) actionBarLayout.findViewById(R.id.logoActionBar);
            mBtnMonCompte = (SquareImageView) actionBarLayout.findViewById(R.id.btnMonCompte);
            mBadgePanier = (BadgeTextView) actionBarLayout.findViewById(R.id.badgePanier);
            mBadgePanier.setHideEmpty(true);

            // On Lollipop and later the cast assumes the custom view's parent is a Toolbar. Zero
            // insets and zero elevation let the custom layout span the whole bar with no shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((Toolbar) actionBarLayout.getParent()).setContentInsetsAbsolute(0, 0);
                actionBar.setElevation(0);
            }

            // First-launch setup runs when there is no saved state, or when the layout has no
            // fragment container. On a recreation with saved state it is skipped, so no client
            // lookup, BridaDor start or default navigation runs again.
            if (findViewById(R.id.fragment_container) == null || savedInstanceState == null) {
                ClientService.getInstance().get(new ClientService.Callback() {
                    @Override
                    public void onClientIdentified(Client client) {

                        // The client is stored under "client_3S" only if it has a non-empty numero
                        // client; otherwise any stored entry is deleted. UpdateDeviceInfo receives
                        // the client in both cases, even when it is null.
                        if (client != null && !TextUtils.isEmpty(client.getNumeroClient())) {
                            PreferencesManager.with(HomeActivity.this.getApplicationContext()).put("client_3S", client);
                        } else {
                            PreferencesManager.with(HomeActivity.this.getApplicationContext()).del("client_3S");
                        }

                        UpdateDeviceInfo.clientInfo(HomeActivity.this.getA4S(), client);
                    }
                });


                // The helper's onCreate here is paired with its calls in onResume, onPause,
                // onDestroy, dispatchTouchEvent and getResources below.
                BridaDor.getHelper(this).onCreate(this);

                Log.d(TAG, "onCreate, before setting defaultScreen=" + defaultScreen);
                // Falls back to the first menu entry, so that MenuType.find in the start callback
                // gets a real identifiant.
                if(defaultScreen == null || defaultScreen.isEmpty()) {
                    defaultScreen = menuDecorator.getFirst().getIdentifiant();
                }
                Log.d(TAG, "onCreate, after setting defaultScreen=" + defaultScreen);

                BridaDor.start(this, new StartCallback() {
                    @Override
                    public void onHandle(boolean success) {
                        Log.d(TAG, "onHandle, defaultScreen=" + defaultScreen);
                        Log.d(TAG, "onHandle, success=" + success);
                        if (getIntent() == null || getIntent().getData() == null) {
                            Log.d(TAG, "getIntent() != null :" +(getIntent() != null));
                            navigateTo(MenuType.find(defaultScreen).getId());
                        }
                    }
                });
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent, defaultScreen=" + defaultScreen);
        super.onNewIntent(intent);
        // Keep the latest intent so that onResume() redirects on its data
        setIntent(intent);
        // Without this reset the flag stays true from the previous intent, and onResume would
        // ignore the new data.
        mIntentDataRouted = false;
    }

    @Override
    public void showTutorial() {

        // Tutorial steps play in list order: menu button, search view, account button, Panier
        // button. Only the search view step passes true as the last argument.
        List<ShowCaseViewHolder> showCaseViewHolders = new ArrayList<>();

        showCaseViewHolders.add(new ShowCaseViewHolder(btnMenu, "Menu", "Vous permet d'accéder aux fonctionnalités de l'application", false));
        showCaseViewHolders.add(new ShowCaseViewHolder(menuDecorator.getSearchView(), "Trouver un article", "Vous permet de saisir le nom ou la référence d'un article pour le retrouver", true));
        showCaseViewHolders.add(new ShowCaseViewHolder(mBtnMonCompte, "Mon compte", "Vous permet de consulter votre suivi de commandes et vos informations personnelles", false));
        showCaseViewHolders.add(new ShowCaseViewHolder(mBtnPanier, "Panier", "Vous permet de visualiser le ou les article(s) mis au panier", false));

        ShowCaseViewManager.getInstance().play(this, ShowCaseViewManager.Tutorial.HOME, showCaseViewHolders);
    }


    @Override
    protected void onResume() {
        logAction("onResume");
        super.onResume();

        // Forwards the resume to the BridaDor helper and to the menu before any navigation below.
        BridaDor.getHelper(this).onResume(this);
        menuDecorator.onResume();


        Log.d(TAG, "onResume WebService3S.getInstance().getActionBarGridItems() == null ? " + (WebService3S.getInstance().getMenu().getActionBarGridItems() == null));
        // Paired with stopActivity in onPause. The application's redirect listener is set to this
        // activity on every resume.
        getA4S().startActivity(this);
        ((BtocApplication) getApplication()).setRedirectListener(this);

        Log.d(TAG, "onResume, defaultScreen=" + defaultScreen);
        // In editor mode defaultScreen is reopened on every resume, and the early return skips
        // intent routing. mIntentDataRouted therefore stays false while in that mode.
        if(Settings.isInEditorMode()) {
            Log.d(TAG, "onResume, isInEditorMode=" + Settings.isInEditorMode());
            if(defaultScreen != null && !defaultScreen.isEmpty()) {
                navigateTo(MenuType.find(defaultScreen).getId());
                return;
            }
        }

        Log.d(TAG, "onResume(); getIntent() != null ? "+(getIntent() != null));

        // Routes each intent's data once. Returning from CameraActivity or NoNetworkActivity
        // resumes with the same intent, finds the flag true and does not navigate again.
        if (getIntent() != null && !mIntentDataRouted) {
            Intent intent = getIntent();
            Uri data = intent.getData();

            if (data != null) {
                redirectUriScheme(data.toString());
            }
            mIntentDataRouted = true;
        }
    }

    /**
     * Matches the URL by substring in the order written, and only the first matching branch runs.
     * A null URL, or one that matches no branch, leaves the screen unchanged.
     */
    public void redirectUriScheme(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);

            // The univers parameter has underscores turned into spaces and is compared
            // case-insensitively with each Univers title. For example, "univers=Mode_Femme"
            // becomes "mode femme"; if the third title is "Mode Femme", the loop stops with index
            // 2.
            if (url.contains("troissuisses://app/collection")) {
                if (uri.getQueryParameter("univers") != null) {
                    Bundle argument = new Bundle();
                    String nomUnivers = uri.getQueryParameter("univers");
                    nomUnivers = nomUnivers.replaceAll("_", " ");
                    int index = 0;

                    for (Univers u : WebService3S.getInstance().getLaCollection().getUniverses()) {
                        if (u.getTitle().toLowerCase().equals(nomUnivers.toLowerCase()))
                            break;
                        index++;
                    }

                    // When no title matches, the loop leaves index equal to the list size, so the
                    // collection opens without a preselected univers.
                    if (index < WebService3S.getInstance().getLaCollection().getUniverses().size()) {
                        argument.putInt("PARAM_UNIVERS_SELECTED", index);
                        navigateTo(Constante.Fragments.LA_COLLECTION, argument);
                    } else {
                        navigateTo(Constante.Fragments.LA_COLLECTION);
                    }
                } else
                    navigateTo(Constante.Fragments.LA_COLLECTION);
            } else if (url.contains("troissuisses://app/compte")) {
                navigateTo(Constante.Fragments.MON_3SUISSES);
            } else if (url.contains("troissuisses://app/promotion")) {
                navigateTo(Constante.Fragments.PROMOTIONS);
            } else if (url.contains("troissuisses://app/roue")) {
                navigateTo(Constante.Fragments.WHEEZ);
            } else if (url.contains("troissuisses://app/panier")) {
                // The advantage code is passed on only when it is non-empty; navigateTo then
                // builds the Panier URL from it.
                String codeAvantage = uri.getQueryParameter("codeAvantage");
                if (!TextUtils.isEmpty(codeAvantage)) {
                    Bundle args = new Bundle();
                    args.putString("codeAvantage", codeAvantage);
                    navigateTo(Constante.Fragments.PANIER, args);
                } else {
                    navigateTo(Constante.Fragments.PANIER);
                }
            } else if (url.contains("troissuisses://app/produit")) {
                String subUrl = uri.getQueryParameter("url");

                // The url parameter is appended to the base navigation URL, and the result must
                // keep the base's scheme, host, user info and port. For example, with a base that
                // ends at its host (port -1), a subUrl of ":8443/p" yields port 8443 and is
                // rejected, and the link does nothing.
                if (!TextUtils.isEmpty(subUrl) && isSameOrigin(Bouquet.getInstance().getUrlBaseNavigation(),
                        Bouquet.getInstance().getUrlBaseNavigation() + subUrl)) {
                    Bundle bundle = new Bundle();

                    StringBuffer sb = new StringBuffer(Bouquet.getInstance().getUrlBaseNavigation());
                    sb.append(subUrl);

                    Log.d(TAG,"url = "+sb.toString());

                    bundle.putString("url", sb.toString());

                    navigateTo(Constante.Fragments.WIDGETVIEW, bundle);
                }
            } else if (url.contains("troissuisses://app/lien")) {

                // Handled the same way as produit: both open the appended URL in a WIDGETVIEW
                // fragment, and a rejected or empty url does nothing.
                String subUrl = uri.getQueryParameter("url");

                if (!TextUtils.isEmpty(subUrl) && isSameOrigin(Bouquet.getInstance().getUrlBaseNavigation(),
                        Bouquet.getInstance().getUrlBaseNavigation() + subUrl)) {
                    Bundle bundle = new Bundle();

                    StringBuffer sb = new StringBuffer(Bouquet.getInstance().getUrlBaseNavigation());
                    sb.append(subUrl);

                    Log.d(TAG,"url = "+sb.toString());

                    bundle.putString("url", sb.toString());

                    navigateTo(Constante.Fragments.WIDGETVIEW, bundle);
                }

            } else if (url.contains("troissuisses://app/recherche")) {
                String query = uri.getQueryParameter("query");
                String subUrl = uri.getQueryParameter("url");

                // A same-origin url parameter is used as the search page. Otherwise the page is
                // the search base URL plus the encoded query. Navigation happens only when the
                // query itself is non-empty.
                if (!TextUtils.isEmpty(subUrl) && isSameOrigin(Bouquet.getInstance().getUrlBaseNavigation(),
                        Bouquet.getInstance().getUrlBaseNavigation() + subUrl)) {
                    subUrl = Bouquet.getInstance().getUrlBaseNavigation() + subUrl;
                } else {
                    subUrl = Bouquet.getInstance().getUrlRecherche() + Uri.encode(query);
                }

                if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(subUrl)) {
                    Log.d(TAG,"query = "+query);
                    Log.d(TAG,"url = "+subUrl);
                    mSearchQuery = query;
                    mSearchQueryLink = subUrl;
                    navigateTo(Constante.Fragments.SEARCH);
                }
            }

        }
    }

    /**
     * Compares scheme, host, user info and port, and ignores path, query and fragment.
     * TextUtils.equals treats two nulls as equal, so two URIs that both lack a host pass that
     * check.
     */
    private static boolean isSameOrigin(String base, String target) {
        Uri baseUri = Uri.parse(base);
        Uri targetUri = Uri.parse(target);
        return TextUtils.equals(baseUri.getScheme(), targetUri.getScheme())
                && TextUtils.equals(baseUri.getHost(), targetUri.getHost())
                && TextUtils.equals(baseUri.getUserInfo(), targetUri.getUserInfo())
                && baseUri.getPort() == targetUri.getPort();
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException when no app does.
     */
    private void goToUrlNavigateur(String urlParam) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlParam));
        startActivity(i);
    }

    /**
     * Same as navigateTo with null arguments, so the argument-dependent branches below take their
     * no-argument path.
     */
    public void navigateTo(int fragmentId) {
        navigateTo(fragmentId, null);
    }

    @Override
    public void navigateTo(int fragmentId, Bundle arguments) {
        // Id 0 is tracked as a home visit before any other handling.
        if (fragmentId == 0) {
            trackEvent(Constante.TrackEvent.VISITER_HOME, getString(R.string.trackEvent_home));
        }

        // -1 is passed when no univers index is given; otherwise PARAM_UNIVERS_SELECTED becomes
        // the submenu index.
        int subMenuIndex = -1;

        if (arguments != null && arguments.containsKey("PARAM_UNIVERS_SELECTED")) {
            subMenuIndex = arguments.getInt("PARAM_UNIVERS_SELECTED");
        }

        MenuType menu = MenuType.find(fragmentId);
        // A drawer click (with arguments) has already selected its own LINK group: selecting by
        // type would pick the first LINK group instead.
        if (menu != MenuType.LINK || arguments == null)
            menuDecorator.selectSubMenuFragment(menu, subMenuIndex);

        Log.d(TAG, "item selected = " + fragmentId);
        // Close the drawer
        menuDecorator.tryCloseDrawer();

        // Handle navigation
        mDrawerHandler.removeCallbacksAndMessages(null);

        // Any target other than PANIER hides the overlay first, so the overlay never covers a
        // newly shown fragment.
        if (fragmentId != Constante.Fragments.PANIER) {
            hideWebViewBasket();
        }

        // Without a fragment container only the menu selection and drawer change, and no screen is
        // shown.
        if (findViewById(R.id.fragment_container) != null) {
            Fragment fragment = null;

            switch (fragmentId) {
                case Constante.Fragments.WHEEZ:
                    // When a WheezFragment is already shown and no arguments are passed,
                    // navigation is skipped only if its step count is 1. At any other step a new
                    // Wheez fragment replaces it.
                    if (FragmentFactory.getCurrentFragment(this) instanceof WheezFragment && arguments == null) {
                        if (((WheezFragment) FragmentFactory.getCurrentFragment(this)).getMCountNbStep() == 1) {
                            return;
                        }
                    }
                    trackEvent(Constante.TrackEvent.CLIC_BTN_WHEEZ);
                    fragment = FragmentFactory.getWheezFragment(arguments);
                    break;

                case Constante.Fragments.LA_COLLECTION:
                    // An existing UniversFragment is kept. With no arguments nothing happens; with
                    // arguments it receives them through update(), with no transaction and no
                    // history entry.
                    if (FragmentFactory.getCurrentFragment(this) instanceof UniversFragment && arguments == null)
                        return;
                    else if (FragmentFactory.getCurrentFragment(this) instanceof UniversFragment && arguments != null) {
                        ((UniversFragment) FragmentFactory.getCurrentFragment(this)).update(arguments);
                        return;
                    } else {
                        trackEvent(Constante.TrackEvent.VISITER_COLLECTION, getString(R.string.trackEvent_collections));
                        fragment = FragmentFactory.getCollectionFragment(arguments);
                    }
                    break;

                case Constante.Fragments.PROMOTIONS:
                    if (FragmentFactory.getCurrentFragment(this) instanceof PromoFragment)
                        return;
                    else {
                        trackEvent(Constante.TrackEvent.VISITER_PROMO, getString(R.string.trackEvent_promo));
                        fragment = new PromoFragment();
                    }
                    break;

                case Constante.Fragments.MON_3SUISSES:
                    // Re-selecting the account screen sends the existing SelfCareFragment back to
                    // its MENU item instead of recreating it.
                    if (FragmentFactory.getCurrentFragment(this) instanceof SelfCareFragment) {
                        ((SelfCareFragment) FragmentFactory.getCurrentFragment(this)).clicOnItem(SelfCareFragment.MENU);

                        return;
                    } else {
                        trackEvent(Constante.TrackEvent.VISITER_SELFCARE, getString(R.string.trackEvent_selfcare));
                        fragment = new SelfCareFragment();
                        break;
                    }


                case Constante.Fragments.SCAN:
                    if (FragmentFactory.getCurrentFragment(this) instanceof ResultScanFragment) {
                        return;
                    } else {

                        fragment = new ResultScanFragment();
                        break;
                    }

                case Constante.Fragments.PANIER:
                    // The Panier is never a fragment. When online, it reloads the overlay, using
                    // the advantage-code URL plus the code when one is given, and clears the web
                    // view history. It slides in only if the overlay was INVISIBLE. Both branches
                    // return before the history and transaction code, so the Panier never enters
                    // menu history.
                    if (isNetworkOnLine()) {
                        String urlPanier = Bouquet.getInstance().getUrlPanier();

                        if (arguments != null) {
                            String codeAvantage = (String) arguments.get("codeAvantage");

                            if (!TextUtils.isEmpty(codeAvantage)) {
                                urlPanier = Bouquet.getInstance().getUrlAjouterCodeAvantagePanier().concat(codeAvantage);
                            }
                        }

                        mWebviewPanier.setClearHistory(true);
                        mWebviewPanier.loadUrl(urlPanier);

                        if (mWebviewPanier.getVisibility() == View.INVISIBLE) {
                            mWebviewPanier.setVisibility(View.VISIBLE);
                            Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.slide_in_to_top);
                            mWebviewPanier.startAnimation(slideUp);
                        }

                        return;
                    } else {
                        showNoNetworkView();
                        return;
                    }

                case Constante.Fragments.SEARCH:
                    // An existing SearchFragment runs the new search in place with the stored
                    // query and link.
                    if (FragmentFactory.getCurrentFragment(this) instanceof SearchFragment) {
                        ((SearchFragment) FragmentFactory.getCurrentFragment(this)).executeNewSearch(mSearchQuery,
                                mSearchQueryLink);
                        return;
                    }

                    fragment = FragmentFactory.getSearchFragment(mSearchQuery, mSearchQueryLink);

                    break;

                case Constante.Fragments.CDE:
                    if (FragmentFactory.getCurrentFragment(this) instanceof CommandeDirecteFragment)
                        return;
                    else
                        fragment = new CommandeDirecteFragment();
                    break;
                case Constante.Fragments.LA_COLLECTION_WEBVIEW:
                    if (FragmentFactory.getCurrentFragment(this) instanceof CollectionWebFragment)
                        return;
                    else
                        fragment = FragmentFactory.getCollectionWebViewFragment(url);
                    break;
                case Constante.Fragments.MON_3SUISSES_WEB:
                    if (FragmentFactory.getCurrentFragment(this) instanceof SelfCareWebFragment)
                        return;
                    else
                        fragment = FragmentFactory.getSelfCareWebViewFragment(arguments);
                    break;

                case Constante.Fragments.LINKVIEW:
                    // Uses the web URL of the menu group chosen by selectSubMenuFragment above, so
                    // the drawer's selection decides the page.
                    ActionBarGridItem item = menuDecorator.getCurrentSelectedMenuGroup();

                    fragment = new LinkWebViewFragment();
                    ((LinkWebViewFragment) fragment).setUrl(item.getWebUrl());
                    break;
                case Constante.Fragments.WIDGETVIEW:
                    // Needs arguments holding "url"; redirectUriScheme always builds such a bundle
                    // before using this id.
                    fragment = new LinkWebViewFragment();
                    ((LinkWebViewFragment) fragment).setUrl(arguments.getString("url"));
                    break;
                case Constante.Fragments.MAG_SCAN:
                    // Both camera ids open CameraActivity and return, so they add no fragment and
                    // no history entry.
                    Intent camera = new Intent(this, CameraActivity.class);
                    startActivity(camera);
                    return;
                case Constante.Fragments.STREET_SCAN:
                    Intent camera1 = new Intent(this, CameraActivity.class);
                    startActivity(camera1);
                    return;

                case Constante.Fragments.MIXPRODUIT:
                    if (FragmentFactory.getCurrentFragment(this) instanceof MixProduitFragment)
                        return;
                    else
                        fragment = new MixProduitFragment();
                    break;

                case Constante.Fragments.MIXPRODUIT_WEBVIEW:
                    if (FragmentFactory.getCurrentFragment(this) instanceof MixProduitWebFragment)
                        return;
                    else
                        fragment = FragmentFactory.getMixproduitWebViewFragment(url);
                    break;
                case Constante.Fragments.NO_NETWORK:
                    // Like the camera ids, it starts an activity and has no fragment to show.
                    showNoNetworkView();
                    return;
                default:
                    // Any id not listed falls back to a Wheez fragment built with the given
                    // arguments.
                    fragment = FragmentFactory.getWheezFragment(arguments);
                    break;
            }

            // Outside editor mode the transaction runs only when the network is online; otherwise
            // NoNetworkActivity is shown and the current fragment stays.
            if (!Settings.isInEditorMode()) {
                if (isNetworkOnLine() && !Settings.isInEditorMode()) {
                    // When HOME is reached from another history group, the whole back stack is
                    // popped and menu history is cleared, so HOME becomes the bottom entry and
                    // back from it reaches onExit.
                    if (menu == MenuType.HOME && menuDecorator.getFragmentIndex(MenuType.HOME) != menuDecorator.getCurrentHisoryGroupIndex()) {
                        getSupportFragmentManager().popBackStack(null,
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        menuDecorator.clearHistory();
                        FragmentTransaction ft = getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_right,
                                        R.anim.slide_out_left,
                                        R.anim.slide_in_left,
                                        R.anim.slide_out_right);
                        ft.replace(R.id.fragment_container, fragment);
                        // Each back stack entry is named after the fragment id.
                        ft.addToBackStack(String.valueOf(fragmentId));
                        // commitAllowingStateLoss lets navigation run from callbacks such as
                        // BridaDor's start after onSaveInstanceState, where a plain commit() would
                        // throw IllegalStateException.
                        ft.commitAllowingStateLoss();
                    } else {
                        FragmentTransaction ft = getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_right,
                                        R.anim.slide_out_left,
                                        R.anim.slide_in_left,
                                        R.anim.slide_out_right);
                        ft.replace(R.id.fragment_container, fragment);
                        ft.addToBackStack(String.valueOf(fragmentId));
                        ft.addToBackStack(null);

                        ft.commitAllowingStateLoss();
                    }
                    // Records the selected menu index after the transaction. onBackPressed uses it
                    // through canGoBack and selectHistoryBack.
                    menuDecorator.addToHistory(menuDecorator.getCurrentSelectedIndex());
                } else {
                    showNoNetworkView();
                }
            } else {
                // In editor mode the fragment is replaced without animations and without a network
                // check or menu history entry.
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();

                transaction.replace(R.id.fragment_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in this order: an open drawer closes; a visible Panier overlay goes
        // back in its web history or hides; a WebViewFragment goes back in its page. Only when
        // none of these apply does menu history pop one step, and with no history left the exit
        // dialog opens.
        if (menuDecorator.tryCloseDrawer() == false) {
            if (mWebviewPanier.getVisibility() == View.VISIBLE) {
                if (mWebviewPanier.canGoBack()) {
                    mWebviewPanier.goBack();
                } else {
                    hideWebViewBasket();
                }
            } else {
                Fragment currentFragment = FragmentFactory.getCurrentFragment(this);

                if (currentFragment instanceof WebViewFragment
                        && ((WebViewFragment) currentFragment).goBackInWebView() == false) {
                    if (menuDecorator.canGoBack() == false) {
                        onExit();
                    } else {
                        // super pops the fragment back stack, and selectHistoryBack then moves the
                        // menu selection back to match it.
                        super.onBackPressed();
                        menuDecorator.selectHistoryBack();
                    }
                } else if (!(currentFragment instanceof WebViewFragment)) {
                    if (menuDecorator.canGoBack() == false) {
                        onExit();
                    } else {
                        super.onBackPressed();
                        menuDecorator.selectHistoryBack();
                    }
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE is used because navigateTo(PANIER) checks for INVISIBLE before it
     * plays the slide-in. stopLoading halts any page still loading behind the hidden view.
     */
    private void hideWebViewBasket() {
        if (mWebviewPanier.getVisibility() == View.VISIBLE) {
            mWebviewPanier.setVisibility(View.INVISIBLE);
            mWebviewPanier.stopLoading();

            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_to_bottom);
            mWebviewPanier.startAnimation(slideDown);
        }
    }

    protected void showNoNetworkView() {
        Log.d(TAG, "showNoNetworkView() ...");

        // Started for a result with NoNetworkActivity's request code, and entered with a slide-in
        // from the bottom.
        Intent network = new Intent(this, NoNetworkActivity.class);

        startActivityForResult(network, NoNetworkActivity.REQUEST_CODE_NO_NETWORK);
        overridePendingTransition(R.anim.slide_in_to_bottom, R.anim.no_anim_1500);
    }

    public void onExit() {
        // The dialog is built once. OK dismisses it and finishes the activity; Ko, the close
        // button and back only dismiss it.
        if (mExitDialog == null) {
            mExitDialog = new Dialog(this, R.style.DialogTheme);
            mExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            RelativeLayout dialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.alert_dialog_exit, null);
            ((TextView) dialogView.findViewById(R.id.message)).setText(getString(R.string.info_dialog_exit));
            ((TextView) dialogView.findViewById(R.id.btnOk)).setText(getString(R.string.info_dialog_button_ok));
            ((TextView) dialogView.findViewById(R.id.btnKo)).setText(getString(R.string.info_dialog_button_ko));

            View.OnClickListener actionCloseDialog = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mExitDialog.dismiss();
                }
            };

            View.OnClickListener actionExitApp = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mExitDialog.dismiss();
                    finish();
                }
            };

            dialogView.findViewById(R.id.btnOk).setOnClickListener(actionExitApp);
            dialogView.findViewById(R.id.btnKo).setOnClickListener(actionCloseDialog);
            dialogView.findViewById(R.id.btnClose).setOnClickListener(actionCloseDialog);

            mExitDialog.setContentView(dialogView);
            mExitDialog.setCancelable(true);
        }

        mExitDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The listener is registered in onStart and removed in onStop, so badge updates only
        // arrive while the activity is started. The update request refreshes the count on each
        // start.
        Panier panier = Panier.getInstance();
        panier.addPanierListener(this);
        PanierService.getInstance().update();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onPause, defaultScreen=" + defaultScreen);
        Panier.getInstance().cleanPanierListener(this);
    }

    @Override
    protected void onPause() {
        BridaDor.getHelper(this).onPause();
        super.onPause();
        getA4S().stopActivity(this);
        Log.d(TAG,"onPause, defaultScreen="+defaultScreen);
    }

    @Override
    public void updateQuantity(final int quantity) {
        if (mBadgePanier != null) {
            // post runs the change on the badge view's UI thread, so the quantity can be delivered
            // from any thread. The null check covers calls that arrive before onCreate has found
            // the badge.
            mBadgePanier.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "update mBadgePanier : " + quantity);
                    mBadgePanier.setQuantity(quantity);
                }
            });
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the BridaDor helper before normal dispatch, and only the normal
        // dispatch result is returned.
        BridaDor.getHelper(this).dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public Resources getResources() {
        // Until BridaDor has started, plain resources are returned. Lookups made in onCreate
        // before start, such as the drawer arrow's colour, therefore use the unwrapped resources.
        return BridaDor.hasStarted() ?
                BridaDor.getHelper(this).getResources(super.getResources())
                : super.getResources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the BridaDor helper after the activity's own teardown.
        BridaDor.getHelper(this).onDestroy();
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart, defaultScreen=" + defaultScreen);
        super.onRestart();
    }

    @Override
    public String getName() {
        return TAG;
    }

    protected void logAction(String method) {
        logAction(method, getIntent());
    }

    protected void logAction(String method, Intent intent) {
        // Delegates to the library Log.action with the tag, the lifecycle method name and the
        // intent.
        com.galrelix.librairie.les3suisses.util.Log.action(TAG, method, intent);
    }

    public void focusOnSearchView() {
        menuDecorator.focusOnSearchView();
    }

    /**
     * Stores the query and link before navigating, because the SEARCH case reads them from the
     * fields.
     */
    @Override
    public void launchSearch(String query, String url) {
        mSearchQuery = query;
        mSearchQueryLink = url;
        navigateTo(Constante.Fragments.SEARCH);
    }

    public void clicBtnMenu(View v) {
        menuDecorator.clicBtnMenu(v);

        trackEvent(Constante.TrackEvent.CLIC_BTN_MENU);
    }

    public void clicBtnLogo(View v) {
        // Passing univers 0 as an argument means an already shown UniversFragment is updated to
        // the first univers instead of the call being ignored.
        Bundle arguments = new Bundle();
        arguments.putInt("PARAM_UNIVERS_SELECTED", 0);
        navigateTo(Constante.Fragments.LA_COLLECTION, arguments);
    }

    public void clicBtnMonCompte(View v) {
        navigateTo(Constante.Fragments.MON_3SUISSES);

        trackEvent(Constante.TrackEvent.CLIC_BTN_MON_COMPTE);
    }

    /**
     * Same as the logo button: opens the collection at univers 0.
     */
    public void clicBtnCollection(View v) {
        Bundle arguments = new Bundle();
        arguments.putInt("PARAM_UNIVERS_SELECTED", 0);
        navigateTo(Constante.Fragments.LA_COLLECTION, arguments);
    }

    public void clicBtnPanier(View v) {
        navigateTo(Constante.Fragments.PANIER);

        trackEvent(Constante.TrackEvent.CLIC_BTN_PANIER);
    }

    public void clicBtnRecherche(View v) {
        menuDecorator.clicBtnRecherche(v);

        trackEvent(Constante.TrackEvent.CLIC_BTN_RECHERCHE);
    }

    public void clicBtnAbout(View v) {
        menuDecorator.clicBtnAbout(v);
    }

    /**
     * Only moves the drawer's collection submenu selection to the given univers index; no
     * navigation happens.
     */
    public void universScroll(int universIndex) {
        menuDecorator.selectSubMenuFragment(MenuType.find(Constante.Fragments.LA_COLLECTION), universIndex);
    }

    /**
     * Returns this activity as the context MenuDecorator works with.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
