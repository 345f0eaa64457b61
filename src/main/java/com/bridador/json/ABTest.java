/*
 * A test holds variations, and each variation claims a traffic percentage. selectVariationTraffic
 * flags the variations to show, either from TestHistory or from a random draw. The share left
 * under 100 is a band that bans the user from the test. apply then pushes every variation that is
 * flagged and not empty. unApply and downloadResourceVariation simply forward to every variation.
 */
package com.bridador.json;

import com.bridador.Helper;
import com.bridador.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABTest {
    private Integer id;
    private List<ABVariation> variations;
    /**
     * Set to true when the random draw falls into the unallocated band; apply passes it on so the
     * history entry records the ban.
     */
    private boolean userBanned;

    public Integer getId() {
        return id;
    }

    public boolean isUserBanned() {
        return userBanned;
    }

    public List<ABVariation> getVariations() {
        return variations;
    }

    /**
     * Apply the test from the segment
     *
     * @param segmentId the segment id of the test
     */
    public void apply(int segmentId) {
        if (variations != null) {
            for (ABVariation variation : variations) {
                if (isVariationEmpty(variation)) {
                    continue;
                }

                // ABVariation.apply does nothing unless the variation was flagged selected, so
                // only chosen variations take effect.
                variation.apply(segmentId, this.id, isUserBanned());
            }
        }
    }

    /**
     * True only when the interfaces, variables and events lists are all non-null and empty and
     * resources is null. A variation decoded without a "vars" key has null variables, so it does
     * not count as empty.
     */
    private boolean isVariationEmpty(ABVariation variation) {
        return (variation.getInterfaces() != null && variation.getInterfaces().isEmpty())
                && (variation.getVariables() != null && variation.getVariables().isEmpty())
                && (variation.getResources() == null)
                && (variation.getEvents() != null && variation.getEvents().isEmpty());
    }

    /**
     * Select the variation to apply between all the possible variations (test in TestHistory if the user have a variation to see or calc it with traffic spead between all the variations)
     *
     * @param segmentId      the segment id
     * @param defineVariation the variation if need to test if the user have already execute this test
     */
    public void selectVariationTraffic(int segmentId, boolean defineVariation) {
        if (variations != null && !variations.isEmpty()) {
            int traffic = 0, randomValue, maxTraffic;
            List<ABVariation> selected = new ArrayList<>();

            for (ABVariation variation : variations) {
                // Any variation that TestHistory marks as applicable for this segment and test is
                // selected again, which keeps the user's earlier assignment.
                if (defineVariation && Settings.getTestHistory().isApplicable(segmentId, this.id, variation.getId())) {
                    variation.setSelected(true);
                    selected.add(variation);
                }
            }

            // A new draw happens only when the history selected nothing and TestHistory has not
            // banned the user; otherwise the selected flags keep their current values.
            if (selected.size() == 0 && !Settings.getTestHistory().isUserBanned(segmentId, this.id)) {
                traffic = getUnallocatedTraffic();
                // Example: traffic of 30 and 50 leaves 20 unallocated. A draw of 15 is at most 20,
                // so the user is banned and recorded with variation id 0. A draw of 35 lands in
                // the first band (20, 50], and a draw of 70 lands in the second band (50, 100].
                randomValue = Helper.randomValue(1, 101);
                boolean userBanned = false;

                if (randomValue <= traffic) {
                    this.userBanned = true;
                    Settings.getTestHistory().addSelectedTest(segmentId, this.id, 0, true);
                    userBanned = true;
                }

                for (ABVariation variation : variations) {
                    maxTraffic = traffic + variation.getTraffic();

                    // When defineVariation is true this never selects anything, so every variation
                    // is flagged false. If the percentages add up to more than 100, the
                    // unallocated share is negative, nobody is banned, and draws beyond the
                    // running total select nothing.
                    if (!userBanned && !defineVariation && randomValue > traffic && randomValue <= maxTraffic) {
                        variation.setSelected(true);
                        selected.add(variation);
                    } else {
                        variation.setSelected(false);
                    }
                    traffic = maxTraffic;
                }
            }
        }
    }

    /**
     * Returns 100 minus the sum of all variation percentages.
     */
    private int getUnallocatedTraffic() {
        int traffic = 100;

        if (variations != null && !variations.isEmpty()) {
            for (ABVariation variation : variations) {
                traffic -= variation.getTraffic();
            }
        }

        return traffic;
    }

    public void unApply() {
        if (this.variations != null) {
            for (ABVariation variation : variations) {
                variation.unApply();
            }
        }
    }

    public void downloadResourceVariation() {
        if (this.variations != null) {
            for (ABVariation variation : variations) {
                variation.downloadResources();
            }
        }
    }

    @Override
    public String toString() {
        return "ABTest{" +
                "id=" + id +
                ", variations=" + variations +
                '}';
    }

    public void decodeJsonObject(JSONObject test) throws JSONException {
        this.id = test.getInt("id");
        this.variations = new ArrayList<>();
        // "variations" is required and getJSONArray throws when it is missing or not an array.
        JSONArray vars = test.getJSONArray("variations");

        for (int j = 0; j < vars.length(); j++) {
            ABVariation variation = new ABVariation();
            variation.decodeJsonObject(vars.getJSONObject(j));
            this.variations.add(variation);
        }
    }
}
