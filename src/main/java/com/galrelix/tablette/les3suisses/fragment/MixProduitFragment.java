/*
 * Loads the product mix blocks for the current dimensions and lays them out as a phone-sized
 * ListView. onCreateView shows a progress dialog and starts a background task that fetches the
 * list through MixProduitService and stores it in the WebService3S singleton. Back on the main
 * thread, it reads the list from there, and responsiveSmartphone rewrites it into square,
 * product-pair and rectangle rows. A header, a footer and a MixProduitAdapter are then attached;
 * the adapter shares one SpeedScrollListener with the ListView. If nothing is left to show,
 * HomeActivity reports a MIX_PRODUIT error and the screen is closed with a back press.
 */
package com.galrelix.tablette.les3suisses.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrelix.librairie.les3suisses.anim.listview.SpeedScrollListener;
import com.galrelix.librairie.les3suisses.model.MixProduit;
import com.galrelix.librairie.les3suisses.model.MixProduitType;
import com.galrelix.librairie.les3suisses.model.Produit;
import com.galrelix.librairie.les3suisses.model.Promotion;
import com.galrelix.librairie.les3suisses.model.WzElement;
import com.galrelix.librairie.les3suisses.service.AppErrorManager;
import com.galrelix.librairie.les3suisses.webservices.MixProduitService;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.librairie.les3suisses.widget.BackgroundButtonDrawable;
import com.galrelix.librairie.les3suisses.widget.ProgressDialog3S;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.HomeActivity;
import com.galrelix.tablette.les3suisses.adapter.MixProduitAdapter;
import com.galrelix.tablette.les3suisses.util.Constante;

import java.util.ArrayList;
import java.util.List;

public class MixProduitFragment extends Fragment {

    public static final String TAG = MixProduitFragment.class.getSimpleName();
    private View rootView;
    private LinearLayout mUniversTabLayout;
    /**
     * The same instance is the ListView's scroll listener and is handed to the adapter, so the
     * adapter sees how fast the list is scrolling.
     */
    private SpeedScrollListener speedScrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_mixproduit, container, false);

        // Shown before the request starts and dismissed first thing in onPostExecute, whatever the
        // outcome.
        final ProgressDialog3S progressDialog3S = ProgressDialog3S.with(getActivity()).create();
        progressDialog3S.show();

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // The fetched list is handed over through the singleton rather than returned, and
                // onPostExecute reads it back from there.
                WebService3S.getInstance().setMixProduits(MixProduitService.getInstance().get(WebService3S.getInstance().getDimensions()));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                progressDialog3S.dissmis();
                // If the fragment was detached while the request ran, nothing is bound and no
                // error is reported.
                if (getActivity() != null && getActivity().getApplication() != null) {
                    final List<MixProduit> mixProduitList = WebService3S.getInstance().getMixProduits();
                    // A null list from the service becomes an empty list here, so it takes the
                    // error branch below.
                    List<MixProduit> mixProduits = responsiveSmartphone(mixProduitList);

                    if(mixProduits != null && !mixProduits.isEmpty()) {
                        ListView mListViewMixProduit = (ListView) rootView.findViewById(R.id.mixProduitListView);
                        speedScrollListener = new SpeedScrollListener();
                        mListViewMixProduit.setOnScrollListener(speedScrollListener);

                        // The header depends on the wheez flag, while the footer is always added.
                        if(WebService3S.getInstance().getWheez().isShowsentencewheez()) {
                            // Headers and footers are added before setAdapter, which older
                            // ListView versions require.
                            mListViewMixProduit.addHeaderView(generateHeaderListView());
                        }

                        mListViewMixProduit.addFooterView(generateFooterListView());
                        mListViewMixProduit.setAdapter(new MixProduitAdapter(getActivity(), speedScrollListener, mixProduits));
                    } else {
                        ((HomeActivity)getActivity()).onReceivedError(AppErrorManager.ErrorType.MIX_PRODUIT);
                        // After reporting the error, the back press leaves this screen instead of
                        // showing an empty list.
                        getActivity().onBackPressed();
                    }
                }
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    /**
     * Rebuilds the blocks for a narrow screen while keeping their order. Products are regrouped
     * into SMARTPHONE_PRODUCT rows of at most two. TOTALLOOK_LEFT puts its image square before its
     * products, and TOTALLOOK_RIGHT puts it after. VIDEO and LINEPROMO pass through unchanged, and
     * promotion rows are split into squares and rectangle rows. Types without a case here are left
     * out, and a null input gives an empty list.
     */
    private List<MixProduit> responsiveSmartphone(List<MixProduit> mixProduitList) {
        List<MixProduit> mixProduits = new ArrayList<>();
        List<Produit> produitsTmp;
        if(mixProduitList != null) {
            for (MixProduit mixProduit : mixProduitList) {
                switch (mixProduit.getType()) {
                    case TOTALLOOK_LEFT:
                        mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_SQUARE, mixProduit.getUrlImage(), mixProduit.getUrl()));
                        produitsTmp = new ArrayList<>();
                        for (Produit produit : mixProduit.getProduits()) {
                            // The check runs before the add, so a full pair is flushed only when a
                            // third product arrives, and the last group is flushed after the loop.
                            // For example, five products give rows of 2, 2 and 1.
                            if (produitsTmp.size() == 2) {
                                mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_PRODUCT, produitsTmp.toArray(new Produit[produitsTmp.size()])));
                                produitsTmp.clear();
                            }
                            produitsTmp.add(produit);
                        }
                        // Flushes the last pair or single product; with no products nothing is
                        // added, so only the square remains.
                        if (!produitsTmp.isEmpty()) {
                            mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_PRODUCT, produitsTmp.toArray(new Produit[produitsTmp.size()])));
                        }
                        break;
                    case TOTALLOOK_RIGHT:
                        produitsTmp = new ArrayList<>();
                        for (Produit produit : mixProduit.getProduits()) {
                            if (produitsTmp.size() == 2) {
                                mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_PRODUCT, produitsTmp.toArray(new Produit[produitsTmp.size()])));
                                produitsTmp.clear();
                            }
                            produitsTmp.add(produit);
                        }
                        if (!produitsTmp.isEmpty()) {
                            mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_PRODUCT, produitsTmp.toArray(new Produit[produitsTmp.size()])));
                        }
                        // Same pairing as the left variant, but the image square comes after the
                        // products.
                        mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_SQUARE, mixProduit.getUrlImage(), mixProduit.getUrl()));
                        break;
                    case LINEPRODUCT:
                        produitsTmp = new ArrayList<>();
                        for (Produit produit : mixProduit.getProduits()) {
                            if (produitsTmp.size() == 2) {
                                mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_PRODUCT, produitsTmp.toArray(new Produit[produitsTmp.size()])));
                                produitsTmp.clear();
                            }
                            produitsTmp.add(produit);
                        }
                        if (!produitsTmp.isEmpty()) {
                            mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_PRODUCT, produitsTmp.toArray(new Produit[produitsTmp.size()])));
                        }
                        break;
                    case VIDEO:
                        // Video and plain promotion rows keep their original block.
                        mixProduits.add(mixProduit);
                        break;
                    case LINEPROMO:
                            mixProduits.add(mixProduit);
                        break;
                    case LINEPROMO_LEFT:
                        // First promotion as a square. A second promotion gets a rectangle row of
                        // its own only when there are exactly two; with three or more, the second
                        // and third share one row and any beyond the third are dropped. With no
                        // promotions, nothing is added.
                        if (mixProduit.getPromotions().size() >= 1) {
                            mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_SQUARE, mixProduit.getPromotions().get(0)));
                        }
                        if (mixProduit.getPromotions().size() == 2) {
                            mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_TWO_RECTANGLE, mixProduit.getPromotions().get(1)));
                        }
                        if (mixProduit.getPromotions().size() >= 3) {
                            mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_TWO_RECTANGLE, mixProduit.getPromotions().get(1), mixProduit.getPromotions().get(2)));
                        }
                        break;
                    case LINEPROMO_RIGHT:
                        // Mirror of the left case: one promotion gives a single-rectangle row, two
                        // or more put the first two in one rectangle row, and a third follows as a
                        // square. Promotions beyond the third are dropped.
                        if (mixProduit.getPromotions().size() == 1) {
                            mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_TWO_RECTANGLE, mixProduit.getPromotions().get(0)));
                        }
                        if (mixProduit.getPromotions().size() >= 2) {
                            mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_TWO_RECTANGLE, mixProduit.getPromotions().get(0), mixProduit.getPromotions().get(1)));
                        }
                        if (mixProduit.getPromotions().size() >= 3) {
                            mixProduits.add(new MixProduit(MixProduitType.SMARTPHONE_SQUARE, mixProduit.getPromotions().get(2)));
                        }
                        break;
                }
            }
        }
        return mixProduits;
    }

    /**
     * Builds one of two headers depending on isWzElementsRandom: a label with some words coloured,
     * or a button that opens the WHEEZ fragment.
     */
    private View generateHeaderListView() {
        View header;
        if(!WebService3S.getInstance().isWzElementsRandom()) {
            header = getActivity().getLayoutInflater().inflate(R.layout.mix_produit_header, null);

            TextView labelMixProduit = (TextView) header.findViewById(R.id.labelMixProduit);
            String text = WebService3S.getInstance().getWheezLabel();
            if (!TextUtils.isEmpty(text)) {
                SpannableString wzTitle = new SpannableString(text);
                for (WzElement wzElement : WebService3S.getInstance().getWzElements().values()) {
                    // The search string is lower-cased but the label is not, so a word written
                    // with capitals in the label is not found. Only the first occurrence is
                    // coloured.
                    int start = text.indexOf(wzElement.getBigText().toLowerCase());
                    // Words missing from the label are left uncoloured
                    if (start < 0) {
                        continue;
                    }
                    // For example, a big text of "robe" found at index 4 is coloured from 4 to 8,
                    // end excluded.
                    int end = start + wzElement.getBigText().length();
                    wzTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.rouge_3suisses)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // With an empty label the header keeps whatever text its layout defines.
                labelMixProduit.setText(wzTitle);
            }
        } else {
            header = getActivity().getLayoutInflater().inflate(R.layout.mix_produit_random_header, null);

            TextView btnGoWheez = ((TextView) header.findViewById(R.id.btnWheez));
            btnGoWheez.setBackground(new BackgroundButtonDrawable());
            btnGoWheez.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HomeActivity)getActivity()).navigateTo(Constante.Fragments.WHEEZ);
                }
            });
        }
        return header;
    }

    /**
     * Built for every list; its button opens the LA_COLLECTION fragment through HomeActivity.
     */
    private View generateFooterListView() {
        View footer = getActivity().getLayoutInflater().inflate(R.layout.mix_produit_footer, null);
        footer.findViewById(R.id.btnCollection).setBackground(new BackgroundButtonDrawable());
        footer.findViewById(R.id.btnCollection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).navigateTo(Constante.Fragments.LA_COLLECTION);
            }
        });
        return footer;
    }
}
