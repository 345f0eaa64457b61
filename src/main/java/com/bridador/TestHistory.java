package com.bridador;

import com.bridador.sqlite.Test;
import com.google.android.gms.tagmanager.DataLayer;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TestHistory {
    int currentTestCount = 0;
    private ConcurrentLinkedQueue<Test> availableTests;         // Tests registered as available.
    private ConcurrentLinkedQueue<Test> allTests;               // All Tests are all the test that the SDK know about.
    private ConcurrentLinkedQueue<Test> currentTests;           // Tests selected since the last reset.
    private ConcurrentLinkedQueue<Test> previousTests;          // Previous tests, from the DB and from earlier resets.
    private Boolean lock = true;
    public TestHistory() {
        availableTests = new ConcurrentLinkedQueue<Test>();
        allTests = new ConcurrentLinkedQueue<Test>();
        currentTests = new ConcurrentLinkedQueue<Test>();
        previousTests = new ConcurrentLinkedQueue<Test>();
    }


    /**
     * To add an available test in the object.
     * @param segmentId Integer the segment id
     * @param testId Integer the test id
     * @param variationId Integer the variation id
     * @param banned boolean if the user banned to the test or not.
     */
    public void addAvailableTest(int segmentId, int testId, int variationId, boolean banned) {
        synchronized (lock) {
            availableTests.add(new Test(segmentId, testId, variationId, banned));
        }
    }


    /**
     * To load all the Tests from the database and add them into AllTests and previousTests
     */
    public void loadLastTest() {
        synchronized (lock) {
            List<Test> tests = Test.findAll();
            if (tests != null) {
                for(Test test : tests) {
                    if (!allTests.contains(test)) {
                        test.incrementNumberOfSession(1);
                        Test.update(test);
                        allTests.add(test);
                    }
                    if (!previousTests.contains(test))
                        previousTests.add(test);
                }
            }
        }
    }

    /**
     * To add a selected test in the object or increment the number of session.
     * @param segmentId Integer the segment id
     * @param testId Integer the test id
     * @param variationId Integer the variation id
     * @param banned boolean if the user banned to the test or not.
     */
    public void addSelectedTest(int segmentId, int testId, int variationId, boolean banned) {
        Test test = new Test(segmentId, testId, variationId, banned);

        synchronized (lock) {

            if (!currentTests.contains(test)) {       // current test is not in. test must be a new test in this session.
                currentTests.add(test);
                currentTestCount++;
            }

            if (!allTests.contains(test)) {
                allTests.add(test);                    // Add new test in the list of test.
                Test.create(test);
                if (Settings.getGoogleDataLayer() != null &&
                        testId != -1 && variationId != -1 && Settings.tagManagerEnabled(Settings.TG_GOOGLE)) {
                    Settings.getGoogleDataLayer().pushEvent(Settings.TG_EVENT_NAME,
                            DataLayer.mapOf(Settings.TG_TEST_ID, testId,
                                    Settings.TG_VARIATION_ID, variationId));
                }
            }
        }
    }

    /**
     * Moves the current tests into the previous tests and clears the current tests.
     */
    public void resetCurrentTest() {
        synchronized (lock) {
            previousTests.removeAll(currentTests);
            previousTests.addAll(currentTests);
            currentTests.clear();
        }
    }

    /**
     * retain only test from the available test in the history test.
     */
    public void retainHistory() {
        synchronized (lock) {
            previousTests.retainAll(availableTests);
            currentTests.retainAll(availableTests);
        }
    }

    /**
     * To Convert User currentTests in a JSON format
     * @return String the json format.
     */
    public String currentTestToJson() {
        synchronized (lock) {
            boolean first = true;
            String json = "[";

            for (Test test : currentTests) {
                if (!first)
                    json += ",";
                first = false;
                json += "{";
                json += "\"segmentId\":" + test.getSegmentId();
                json += ", \"testId\":" + test.getTestId();
                json += ", \"variationId\":" + test.getVariationId();
                json += ", \"numberOfSessions\":" + test.getNumberOfSessions();
                json += "}";
            }
            json += "]";
            return json;
        }
    }

    /**
     * To Convert User previousTests in a JSON format
     * @return String the json format.
     */
    public String historyTestToJson() {
        synchronized (lock) {
            boolean first = true;
            String json = "[";

            for (Test test : previousTests) {
                if (!first)
                    json += ",";
                first = false;
                json += "{";
                json += "\"segmentId\":" + test.getSegmentId();
                json += ", \"testId\":" + test.getTestId();
                json += ", \"variationId\":" + test.getVariationId();
                json += ", \"numberOfSessions\":" + test.getNumberOfSessions();
                json += "}";
            }
            json += "]";
            return json;
        }
    }

    /**
     * Verify if a segment is applicable for the user. Based on all tests of this user from the DB.
     * @param segmentId Int segment id to check.
     * @return true is user is applicable for this segment in one test. False otherwise.
     */
    public boolean isApplicable(int segmentId) {
        synchronized (lock) {
            for (Test test : allTests) {
                if (test.getSegmentId() == segmentId)
                    return true;
            }
            return false;
        }
    }

    /**
     * Verify if a test in a segment is applicable for the user. Based on all tests of this user from the DB.
     * @param segmentId Int segment id to check.
     * @param testId Int test id to check.
     * @return true is user is applicable for this test in this segment. False otherwise.
     */
    public boolean isApplicable(int segmentId, int testId) {
        synchronized (lock) {
            for (Test test : allTests) {
                if (test.getSegmentId() == segmentId) {
                    if (test.getTestId() == testId)
                        return true;
                }
            }
            return false;
        }

    }

    /**
     * Verify if a variation in this test for this segment is applicable for the user. Based on all tests of this user from the DB.
     * @param segmentId Int segment id to check.
     * @param testId Int test id to check.
     * @param variationId Int variation id to check.
     * @return true is user is applicable for this variation in this test for this segment. False otherwise.
     */
    public boolean isApplicable(int segmentId, int testId, int variationId) {
        synchronized (lock) {
            for (Test test : allTests) {
                if (test.getSegmentId() == segmentId) {
                    if (test.getTestId() == testId) {
                        if (test.getVariationId() == variationId)
                            return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Verify if a test in a segment exist in the history.
     * @param segmentId Int segment id to check.
     * @param testId Int test id to check.
     * @return true if the test exist. False otherwise.
     */
    public boolean isTestExist(int segmentId, int testId) {
        synchronized (lock) {
            for (Test test : allTests) {
                if (test.getSegmentId() == segmentId) {
                    if (test.getTestId() == testId)
                        return true;
                }
            }
            return false;
        }
    }

    /**
     * Verify the if the user banned to a test.
     * @param segmentId Int segment id to check.
     * @param testId Int test id to check.
     * @return true is user banned to this test. False otherwise.
     */
    public boolean isUserBanned(int segmentId, int testId){
        synchronized (lock) {
            for (Test test : allTests) {
                if (test.getSegmentId() == segmentId) {
                    if (test.getTestId() == testId) {
                        if (test.isUserBanned())
                            return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * To find a variation in the history from a test.
     * @param segmentId Int segment id to check.
     * @param testId Int test id to check.
     * @param variationId Int variation id to check.
     * @return The variationId if it is found. Otherwise it will return minus one.
     */
    public int findVariationInHistory(int segmentId, int testId, int variationId) {
        synchronized (lock) {
            for (Test test : previousTests) {
                if (test.getSegmentId() == segmentId) {
                    if (test.getTestId() == testId) {
                        if (test.getVariationId() == variationId)
                            return variationId;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * To know if previous history is not empty.
     * @return true if there is a previous history. false otherwise.
     */
    public boolean hasPreviousTest(){
        synchronized (lock) {
            return previousTests.size() > 0;
        }
    }


    @Override
    public String toString() {
        return "TestHistory{" +
                "available=" + availableTests +
                    ", all=" + allTests +
                    ", current=" + currentTests +
                    ", previous=" + previousTests +
                '}';
    }
}
