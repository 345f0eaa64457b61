package com.galrelix.librairie.les3suisses.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.galrelix.librairie.les3suisses.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Applique un effet de parallax aux vues identifiées, chaque vue étant translatée
 * d'une distance réduite par rapport à la précédente.
 */
public class ParralaxEffectPageTransformer implements ViewPager.PageTransformer {
    public static final String TAG = ParralaxEffectPageTransformer.class.getSimpleName();

    /**
     * La valeur de distance par défaut entre les premieres vues et les dernieres
     */
    public static final float DEFAULT_PARALLAX_COEFFICIENT = 1.599999F;
    /**
     * Le ratio de translation en longueur de chaque vue
     */
    public static final float DEFAULT_DISTANCE_COEFFICIENT = 0.599999F;

    /**
     * La liste de vues à animer par le parallax
     * Les identifiants dont la vue n'est pas trouvée dans la page sont ignorés.
     */
    List<Integer> viewsId;
    /**
     * La valeur de distance entre les premieres vues et les dernieres
     */
    float parallaxCoefficient;
    /**
     * Le ratio de translation en longueur de chaque vue
     */
    float distanceCoefficient;

    /**
     * Ids keep their order: viewLayers first, then each array of viewLayersTab in turn. This order
     * decides which view moves the most.
     */
    public ParralaxEffectPageTransformer(float parallaxCoefficient, float distanceCoefficient, int[] viewLayers, int[]... viewLayersTab) {
        this.parallaxCoefficient = parallaxCoefficient;
        this.distanceCoefficient = distanceCoefficient;
        viewsId = new ArrayList<>();
        viewsId.addAll(transformToList(viewLayers));
        viewsId.addAll(transformTabToList(viewLayersTab));
    }

    public ParralaxEffectPageTransformer(float parallaxCoefficient, float distanceCoefficient, int[] viewLayers) {
        // The null cast selects the varargs constructor, and a null there adds no extra layers.
        this(parallaxCoefficient, distanceCoefficient, viewLayers, (int[][]) null);
    }

    public ParralaxEffectPageTransformer(int[] viewLayers, int[]... viewLayersTab) {
        this(DEFAULT_PARALLAX_COEFFICIENT, DEFAULT_DISTANCE_COEFFICIENT, viewLayers, viewLayersTab);
    }

    public ParralaxEffectPageTransformer(int[] viewLayers) {
        this(DEFAULT_PARALLAX_COEFFICIENT, DEFAULT_DISTANCE_COEFFICIENT, viewLayers);
    }

    @Override
    public void transformPage(View page, float position) {
        // The first view found moves by page width × parallaxCoefficient per unit of position. For
        // example, a width of 1000 with the defaults gives about 1600 px at position 1.
        float value = page.getWidth() * parallaxCoefficient;

        for(int viewId : viewsId) {
            View view = page.findViewById(viewId);
            if (view != null) {
                Log.d(TAG, "setTranslationX on " + page.getResources().getResourceEntryName(viewId));
                view.setTranslationX(value * position);
                // Each further view found moves by the previous factor × distanceCoefficient, so
                // with the defaults the second view moves about 960 px. Ids that are not found do
                // not use up a step.
                value *= distanceCoefficient;
            }
        }
    }

    private List<Integer> transformToList(int[] levels) {
        List<Integer> list = new ArrayList<>();
        // A null or empty array gives an empty list.
        if (levels != null && levels.length != 0) {
            for(int level : levels) {
                list.add(level);
            }
        }
        return list;
    }

    private List<Integer> transformTabToList(int[]... viewLayersTab) {
        List<Integer> list = new ArrayList<>();
        if (viewLayersTab != null && viewLayersTab.length != 0) {
            for(int[] viewLayers : viewLayersTab) {
                list.addAll(transformToList(viewLayers));
            }
        }
        return list;
    }

}
