package com.galrelix.librairie.les3suisses.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Wheez {
    private int version;
    /**
     * Defaults to true when the value is never set.
     */
    private boolean showsentencewheez = true;
    private List<WzStep> wzSteps= new ArrayList<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isShowsentencewheez() {
        return showsentencewheez;
    }

    public void setShowsentencewheez(boolean showsentencewheez) {
        this.showsentencewheez = showsentencewheez;
    }

    public void setWzSteps(List<WzStep> wzSteps) {
        this.wzSteps = wzSteps;
    }

    public List<WzStep> getWzSteps() {
        // The fresh empty list is not stored, so items added to it are lost.
        if (wzSteps == null)
            return new ArrayList<>();
        return wzSteps;
    }

    public WzStep getWzStep() {
        // The first step is the entry point of the path; the list must not be empty.
        return wzSteps.get(0);
    }

    /**
     * @param id Identifiant de l'étape à récupérer
     * @return L'étape ayant l'identifiant spécifié
     */
    public WzStep getWzStep(String id) {
        if (wzSteps == null || wzSteps.isEmpty())
            return null;
        for (WzStep step : wzSteps) {
            // Returns the first step with that id.
            if (step.getId().equals(id)) {
                return step;
            }
        }
        return null;
    }

    /**
     * This method generates the entire path by selecting a randomly various step.
     */
    public Map<Integer, WzElement> getDimensionsRandom(){
        Random randomizer = new Random();
        Map<Integer, WzElement> wzElements = new HashMap<>();
        int cptStep = 0;
        WzStep wzStep = getWzStep();
        // nextInt needs a positive bound, so every visited step needs at least one element.
        WzElement wzElement = wzStep.getWzElements().get(randomizer.nextInt(wzStep.getWzElements().size()));
        wzElements.put(++cptStep, wzElement);
        // The walk ends at the first element with an empty idStep, the start element included.
        // Keys run from 1 in path order: start element then one in step b with no next gives
        // {1: start, 2: b}; a start element with no next gives {1: start}.
        while (!TextUtils.isEmpty(wzElement.getIdStep())) {
            wzStep = getWzStep(wzElement.getIdStep());
            wzElement = wzStep.getWzElements().get(randomizer.nextInt(wzStep.getWzElements().size()));
            wzElements.put(++cptStep, wzElement);
        }

        return wzElements;
    }



}
