/*
 * Maps each targeting criterion key read from JSON to a live check on the device, app settings,
 * session store or event tracking store. Every constant's evaluate gathers one current fact and
 * passes it to EOperator.apply, which takes the configured value or lower bound first, an upper
 * bound or null second, and the live fact last. Range checks take a map with from and to keys; the
 * event and attribute criteria also read event, attribute or value keys from that map. A null
 * operator makes every constant return false without calling apply, and most also return false on
 * a null value. getName returns the JSON key passed to the constructor.
 */
package com.bridador;

import android.content.Context;

import com.bridador.json.EOperator;
import com.bridador.sqlite.Tracking;
import com.bridador.sqlite.User;

import java.util.Map;

/**
 * Is the enum with all declare test criteria
 * used void the application.
 * All criteria are implements their code linked to process the represents the name and the value of the criteria.
 */
public enum ECriteria {

    /**
     * The criteria language.
     */
    LANGUAGE("language") {
        // Compares the configured value with the device locale from DeviceHelper; a single value
        // is always passed, never a from/to range.
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            return operator != null && value != null && operator.apply(value, null, DeviceHelper.locale());
        }
    },

    /**
     * The criteria deviceType.
     */
    DEVICE_TYPE("deviceType") {
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            // BridaDor.context is read and cast only once both operator and value are non-null. It
            // must hold a Context.
            return operator != null && value != null && operator.apply(value, null, DeviceHelper.deviceType(BridaDor.context));
        }
    },

    /**
     * The criteria deviceModel.
     */
    DEVICE_MODEL("deviceModel") {
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            // As in LANGUAGE and DEVICE_TYPE, the configured value goes first and the device value
            // last.
            return operator != null && value != null && operator.apply(value, null, DeviceHelper.deviceModel());
        }
    },

    /**
     * The criteria osName.
     */
    OS_NAME("osName") {
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            // The argument order is the same as DEVICE_MODEL: the configured value comes first and
            // the device OS name last.
            return operator != null && value != null && operator.apply(value, null, DeviceHelper.osName());
        }
    },

    /**
     * The criteria osVersion.
     */
    OS_VERSION("osVersion") {
        // Chooses the range form by the type of value, not by the operator: a Map supplies its
        // from and to entries, any other object is passed alone. For example {from: 21, to: 28}
        // calls apply(21, 28, systemCode).
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            // Stays false when operator or value is null, so apply is skipped.
            boolean evaluation = false;
            if (operator != null && value != null){
                if (value instanceof Map){
                    evaluation = operator.apply(((Map<String, Object>) value).get("from"),
                            ((Map<String, Object>) value).get("to"), DeviceHelper.systemCode());
                } else {
                    evaluation = operator.apply(value, null, DeviceHelper.systemCode());
                }
            }
            return evaluation;
        }
    },

    /**
     * The criteria time.
     */
    TIME("time") {
        // Same shape as OS_VERSION, but compared with DeviceHelper.currentTime(); a Map value
        // gives from and to bounds, anything else a single bound.
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            boolean evaluation = false;
            if (operator != null && value != null){
                if (value instanceof Map){
                    evaluation = operator.apply(((Map<String, Object>) value).get("from"),
                            ((Map<String, Object>) value).get("to"), DeviceHelper.currentTime());
                } else {
                    evaluation = operator.apply(value, null, DeviceHelper.currentTime());
                }
            }
            return evaluation;
        }
    },

    /**
     * The criteria devMode.
     */
    DEV_MODE("devMode") {
        // Unlike the device criteria, a null value is still passed to apply; only a null operator
        // short-circuits to false.
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            return operator != null && operator.apply(value, null, Settings.isDevelopmentMode());
        }
    },

    /**
     * The criteria first_time_user.
     */
    FIRST_TIME_USER("firstTimeUser") {
        // A session count of 0 or 1 counts as a first-time user, so 1 gives apply(value, null,
        // true) and 2 gives apply(value, null, false).
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            return operator != null && operator.apply(value, null, Settings.getNumberOfSession() <= 1);
        }
    },

    /**
     * The criteria returningUser.
     */
    RETURNING_USER("returningUser") {
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            // Exact complement of FIRST_TIME_USER over the same session count: 2 or more sessions
            // yields true.
            return operator != null && operator.apply(value, null, Settings.getNumberOfSession() > 1);
        }
    },

    /**
     * The criteria loggedInUser.
     */
    LOGGED_IN_USER("loggedInUser") {
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            // Logged in means Settings holds a non-null cross-platform id; LOGGED_OUT_USER tests
            // the opposite.
            return operator != null && operator.apply(value, null, Settings.getCrossPlatformId() != null);
        }
    },

    /**
     * The criteria loggedOutUser.
     */
    LOGGED_OUT_USER("loggedOutUser") {
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            return operator != null && operator.apply(value, null, Settings.getCrossPlatformId() == null);
        }
    },

    /**
     * The criteria numberOfSession.
     */
    NUMBER_OF_SESSION("numberOfSession") {
        // Chooses the range form by operator rather than by value type: for IS_BETWEEN and
        // IS_NOT_BETWEEN the value is read as a map with from and to, otherwise it is passed
        // whole. The live count comes from User.sessionNumber(1).
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            boolean result = false;
            if (operator != null) {
                switch (operator) {
                    case IS_NOT_BETWEEN:
                    case IS_BETWEEN:
                        result = operator.apply(((Map<String, Object>) value).get("from"), ((Map<String, Object>) value).get("to"), User.sessionNumber(1));
                        break;
                    default:
                        result = operator.apply(value, null, User.sessionNumber(1));
                        break;
                }
            }
            return result;
        }
    },

    /**
     * The criteria user ID.
     */
    USER_ID("userId") {
        // Same operator-driven split as NUMBER_OF_SESSION, compared against Settings.getUserId().
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            boolean result = false;
            if (operator != null) {
                switch (operator) {
                    case IS_NOT_BETWEEN:
                    case IS_BETWEEN:
                        result = operator.apply(((Map<String, Object>) value).get("from"), ((Map<String, Object>) value).get("to"), Settings.getUserId());
                        break;
                    default:
                        result = operator.apply(value, null, Settings.getUserId());
                        break;
                }
            }
            return result;
        }
    },

    /**
     * The criteria user Attributes.
     */
    USER_ATTRIBUTES("userAttributes") {
        // Expects value as a map whose attribute entry names a key in the user attribute map from
        // Settings. Range operators use the map's from and to entries, all others its value entry.
        // Example: {attribute: "age", from: 18, to: 30} with IS_BETWEEN and a stored age of 25
        // calls apply(18, 30, 25).
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            if (operator != null && value != null && value instanceof Map && Settings.getUserAttributesInMap() != null){
                switch (operator){
                    case IS_NOT_BETWEEN:
                    case IS_BETWEEN:
                        // Returns false, through the break and the final return, when the map has
                        // no attribute name or the user has no value stored under it.
                        if (((Map<String, Object>) value).get("attribute") != null && Settings.getUserAttributesInMap().get(((Map<String, Object>)value).get("attribute")) != null){
                            return operator.apply(((Map<String, Object>) value).get("from"), ((Map<String, Object>) value).get("to"), Settings.getUserAttributesInMap().get(((Map<String, Object>) value).get("attribute")));
                        }
                        break;
                    default:
                        if (((Map<String, Object>) value).get("attribute") != null && Settings.getUserAttributesInMap().get(((Map<String, Object>)value).get("attribute")) != null){
                            return operator.apply(((Map<String, Object>) value).get("value"), null, Settings.getUserAttributesInMap().get(((Map<String, Object>) value).get("attribute")));
                        }
                        break;
                }
            }
            return false;
        }
    },

    /**
     * The criteria internetConnection.
     */
    INTERNET_CONNECTION("internetConnection") {
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            return operator != null && value != null && operator.apply(value, null, DeviceHelper.isInternetAvailable());
        }
    },

    /**
     * The criteria occurrenceOfEvent.
     */
    OCCURRENCE_OF_EVENT("occurrenceOfEvent") {
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            // The event entry is cast to String, so it must be a string name; the occurrence count
            // is looked up before the operator is inspected.
            if (operator != null && value != null && value instanceof Map){
                int numberOfOccurrence = Tracking.numberOfOccurrence((String) ((Map<String, Object>) value).get("event"));
                switch (operator){
                    case IS_NOT_BETWEEN:
                    case IS_BETWEEN:
                        // Range operators compare the count with the from and to entries; for
                        // example from 3 and to 10 with 5 recorded occurrences calls apply(3, 10,
                        // 5).
                        return operator.apply(((Map<String, Object>) value).get("from"), ((Map<String, Object>) value).get("to"), numberOfOccurrence);
                    default:
                        return operator.apply(((Map<String, Object>) value).get("value"), null, numberOfOccurrence);
                }
            }
            return false;
        }
    },

    /**
     * The criteria valueOfEvent.
     */
    VALUE_OF_EVENT("valueOfEvent") {
        // Uses the most recent tracked event with the given name and compares its stored value,
        // from and to for ranges or the value entry otherwise.
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            if (operator != null && value != null && value instanceof Map){
                Tracking tracking = Tracking.lastEventByName((String) ((Map<String, Object>) value).get("event"));
                // No recorded event with that name gives false.
                if (tracking == null){
                    return false;
                }
                Object trackingValue = tracking.getValue();
                switch (operator){
                    case IS_NOT_BETWEEN:
                    case IS_BETWEEN:
                        // An event that was recorded without a value also gives false, through the
                        // break.
                        if (trackingValue != null){
                            return operator.apply(((Map<String, Object>) value).get("from"), ((Map<String, Object>) value).get("to"), tracking.getValue());
                        }
                        break;
                    default:
                        if (trackingValue != null){
                            return operator.apply(((Map<String, Object>) value).get("value"), null, tracking.getValue());
                        }
                        break;
                }
            }
            return false;
        }
    },

    /**
     * The criteria timeOfFirstOccurrence.
     */
    TIME_OF_FIRST_OCCURRENCE("timeOfFirstOccurrence") {
        // Compares the creation time of the earliest tracked event with the given name, as
        // milliseconds since the epoch, so bounds in the map must use the same unit.
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            if (operator != null && value != null && value instanceof Map){
                Tracking tracking = Tracking.firstEventByName((String) ((Map<String, Object>) value).get("event"));
                // Without a recorded event the switch is skipped and false is returned.
                if (tracking != null){
                    switch (operator){
                        case IS_NOT_BETWEEN:
                        case IS_BETWEEN:
                            return operator.apply(((Map<String, Object>) value).get("from"), ((Map<String, Object>) value).get("to"), tracking.getCreatedAt().getTimeInMillis());
                        default:
                            return operator.apply(((Map<String, Object>) value).get("value"), null, tracking.getCreatedAt().getTimeInMillis());
                    }
                }
            }
            return false;
        }
    },

    /**
     * The criteria timeOfLastOccurrence.
     */
    TIME_OF_LAST_OCCURRENCE("timeOfLastOccurrence") {
        // Mirror of TIME_OF_FIRST_OCCURRENCE using the most recent event with that name.
        @Override
        public boolean evaluate(EOperator operator, Object value) {
            if (operator != null && value != null && value instanceof Map){
                Tracking tracking = Tracking.lastEventByName((String) ((Map<String, Object>) value).get("event"));
                if (tracking != null){
                    switch (operator){
                        case IS_NOT_BETWEEN:
                        case IS_BETWEEN:
                            return operator.apply(((Map<String, Object>) value).get("from"), ((Map<String, Object>) value).get("to"), tracking.getCreatedAt().getTimeInMillis());
                        default:
                            return operator.apply(((Map<String, Object>) value).get("value"), null, tracking.getCreatedAt().getTimeInMillis());
                    }
                }
            }
            return false;
        }
    };

    // The name of the criteria (key of the JSON).
    private String criteriaName;

    /**
     * Construc the enum.
     *
     * @param criteriaName The name of the criteria.
     */
    ECriteria(String criteriaName){
        // Stores the JSON key that getName later returns.
        this.criteriaName = criteriaName;
    }

    /**
     * Get the name of the criteria.
     *
     * @return The criteria name.
     */
    public String getName(){
        // Gives the JSON key, such as osVersion or userAttributes, that selects this criterion.
        return criteriaName;
    }

    /**
     * The method used to apply the test of the criteria.
     *
     * @param operator The operator.
     * @param value The value.
     * @return The result of the test.
     */
    abstract public boolean evaluate(EOperator operator, Object value);
}
