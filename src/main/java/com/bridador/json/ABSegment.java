/*
 * Groups targeting conditions with the variables, interfaces, resources and tests to apply when
 * the user matches. The expected order is decodeJsonObject, then isSatisfied (or setApply) to set
 * the apply flag, then select to pick each test's variation, then applySegment. applySegment
 * pushes the changes when apply is true and unapplies the tests otherwise. In both cases it then
 * starts resource downloads for the tests and the segment. Every list stays null when its JSON key
 * is absent or null, and each method checks for that before looping.
 */
package com.bridador.json;

import android.support.v4.util.Pair;

import com.bridador.ABNoSuchElementException;
import com.bridador.Settings;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABSegment {
    private int id;
    private List<ABCondition> conditions;
    private List<ABVariable> variables;
    private List<ABTest> tests;
    private List<ABInterface> interfaces;
    private List<ABResource> resources;
    /**
     * Set by isSatisfied or setApply and read by applySegment; false until one of them runs.
     */
    private boolean apply = false;

    public List<ABCondition> getConditions() {
        return conditions;
    }

    public void setApply(boolean value) {
        this.apply = value;
    }
    public boolean isApply() {
        return apply;
    }
    public int getId() {
        return id;
    }

    public List<ABVariable> getVariables() {
        return variables;
    }

    public List<ABTest> getTests() {
        return tests;
    }

    public List<ABInterface> getInterfaces() {
        return interfaces;
    }

    /**
     * Allow user to know if user is valid in this segment and exclude him sometimes to be sure to not change his experience
     * @return true if the condition return TRUE false if the condition is FALSE
     * @throws InvalidKeyException
     * @throws NoSuchElementException
     */
    public boolean isSatisfied() throws InvalidKeyException, NoSuchElementException {
        // Conditions are combined with AND, while each ABCondition combines its own attributes
        // with OR. Null or empty conditions leave apply true.
        boolean exception = false;
        List<Pair<Integer, Integer>> missingElements = new ArrayList<>();
        this.apply = true;

        // Example: [A true, B missing a variable, C false] passes A, catches B and records its
        // missing elements, then breaks at C and throws with B's elements. [A false, B missing]
        // breaks at A and returns false without throwing.
        for (ABCondition condition : conditions != null ? conditions : new ArrayList<ABCondition>()) {
            try {
                if (!condition.evaluate(id)) {
                    this.apply = false;
                    break;
                }
            } catch (ABNoSuchElementException ex) {
                // Missing elements are gathered from every condition that threw before the loop
                // ended, so the final exception reports them together.
                missingElements.addAll(ex.getExceptions());
                this.apply = false;
                exception = true;
            }
        }

        // apply is always false once exception is set, so this throws whenever any condition threw
        // ABNoSuchElementException. An InvalidKeyException instead escapes the loop directly and
        // leaves apply true unless an earlier condition already cleared it.
        if (!this.apply && exception)
            throw new ABNoSuchElementException(missingElements);

        return this.apply;
    }

    public void select() {
        if (this.tests != null) {
            for (ABTest test : tests) {
                // Each test is told whether TestHistory already holds an entry for this segment
                // and test; ABTest then either reuses the stored variation or draws a new one.
                test.selectVariationTraffic(id, Settings.getTestHistory().isApplicable(id, test.getId()));
            }
        }
    }

    /**
     * Apply the segment, set all the changes, start all the test, set all the changes on the interface and the variables from the variation
     */
    public void applySegment() {
        if (apply) {
            // Records the segment itself with -1 for both the test and the variation id before
            // anything is applied.
            Settings.getTestHistory().addSelectedTest(this.id, -1, -1, false);
            if (variables != null) {
                for (ABVariable variable : variables) {
                    // ABVariable.apply acts only on its first call, so applying this segment again
                    // does not override the same variable twice.
                    variable.apply();
                }
            }
            if (interfaces != null) {
                for (ABInterface abInterface : interfaces) {
                    abInterface.apply();
                }
            }
            if (resources != null) {
                for (ABResource resource : resources) {
                    resource.apply();
                }
            }
            if (tests != null) {
                for (ABTest test : tests) {
                    test.apply(this.id);
                }
            }
        } else {
            // A segment that does not apply only unapplies its tests, which in ABVariation removes
            // just their events.
            if (tests != null) {
                for (ABTest test : tests) {
                    test.unApply();
                }
            }
        }

        // Downloads run whether or not the segment applied, so override files are fetched ahead of
        // a later match.
        if (tests != null) {
            for (ABTest test : tests) {
                test.downloadResourceVariation();
            }
        }
        if (resources != null) {
            for (ABResource resource : resources) {
                resource.downloadResource();
            }
        }
    }

    @Override
    public String toString() {
        return "ABSegment{" +
                "interfaces=" + interfaces +
                ", tests=" + tests +
                ", variables=" + variables +
                ", conditions=" + conditions +
                ", id=" + id +
                '}';
    }

    public void decodeJsonObject(JSONObject segment) throws JSONException {
        // "id" is required and getInt throws when it is missing; each test entry also requires
        // "id" and "variations".
        this.id = segment.getInt("id");

        if (segment.has("vars") && !segment.isNull("vars")) {
            JSONArray vars = segment.getJSONArray("vars");
            this.variables = new ArrayList<>();

            for (int j = 0; j < vars.length(); j++) {
                ABVariable variable = new ABVariable();
                variable.decodeJsonObject(vars.getJSONObject(j));
                this.variables.add(variable);
            }
        }

        if (segment.has("conditions") && !segment.isNull("conditions")) {
            JSONArray conditions = segment.getJSONArray("conditions");
            this.conditions = new ArrayList<>();

            for (int j = 0; j < conditions.length(); j++) {
                ABCondition condition = new ABCondition();
                condition.decodeJsonObject(conditions.getJSONObject(j));
                this.conditions.add(condition);
            }
        }

        if (segment.has("tests") && !segment.isNull("tests")) {
            JSONArray tests = segment.getJSONArray("tests");
            this.tests = new ArrayList<>();

            for (int j = 0; j < tests.length(); j++) {
                ABTest test = new ABTest();
                test.decodeJsonObject(tests.getJSONObject(j));
                this.tests.add(test);
            }
        }

        if (segment.has("interfaces") && !segment.isNull("interfaces")) {
            JSONArray interfaces = segment.getJSONArray("interfaces");
            this.interfaces = new ArrayList<>();

            for (int j = 0; j < interfaces.length(); j++) {
                ABInterface anInterface = new ABInterface();
                anInterface.decodeJsonObject(interfaces.getJSONObject(j));
                this.interfaces.add(anInterface);
            }
        }

        if (segment.has("resources") && !segment.isNull("resources")) {
            JSONArray resources = segment.getJSONArray("resources");
            this.resources = new ArrayList<>();

            for (int j = 0; j < resources.length(); j++) {
                ABResource resource = new ABResource();
                resource.decodeJsonObject(resources.getJSONObject(j));
                this.resources.add(resource);
            }
        }
    }
}
