/*
 * Shared constants for requests, made up of numeric action ids and the field name strings used in
 * request data.
 */
package com.bridador;

public interface IRequest {
    /**
     * Interface fields are implicitly public, static and final. The ids run from 1 to 9 with no
     * gaps or repeats, so each action has its own number, and a new action needs an unused value.
     */
    static final int START_ID = 1;
    static final int SET_VAR_ID = 2;
    static final int SET_USER_ATTRIBUTE_ID = 3;
    static final int CHANGE_INTERFACE_ID = 4;
    static final int PAUSE_ID = 5;
    static final int RESUME_ID = 6;
    static final int STOP_ID = 7;
    static final int TRACK_ID = 8;
    static final int TOUCH_ID = 9;

    /**
     * Each constant holds the field name as a string; the value, not the Java name, is the name
     * itself, so renaming a constant leaves the field name unchanged.
     */
    static final String FIELD_APP_ID = "appId";
    static final String FIELD_ACTION = "action";
    static final String FIELD_ACCESS_KEY = "accessKey";
    static final String FIELD_DEV_MODE = "devMode";
    static final String FIELD_CROSS_PLATFORM_ID = "crossPlatformId";
    static final String FIELD_INTERFACE_NAME = "interfaceName";
    /**
     * The value is spelled conditionsGroups, with an s after conditions, unlike the constant's
     * name.
     */
    static final String FIELD_CONDITION_GROUPS = "conditionsGroups";
    static final String FIELD_VARS = "vars";
    static final String FIELD_USER_ATTRIBUTES = "userAttributes";
    static final String FIELD_VARIATION_ID = "variationId";
    static final String FIELD_CONDITION_GROUP_ID = "conditionGroupId";
    static final String FIELD_CURRENT_TEST = "currentTest";
    static final String FIELD_PREVIOUS_TEST = "previousTest";
    static final String FIELD_DATA = "data";
    static final String FIELD_TEST_ID = "testId";
    static final String FIELD_SEGMENT_ID = "segmentId";

    /* User Info. */
    static final String FIELD_OS_NAME = "osName";
    static final String FIELD_SYSTEM_CODE = "systemCode";
    static final String FIELD_SYSTEM_VERSION = "systemVersion";
    static final String FIELD_DEVICE_TYPE = "deviceType";
    static final String FIELD_DEVICE_MODEL = "deviceModel";
    static final String FIELD_BRIDADOR_VERSION = "bridadorVersion";
    static final String FIELD_APP_VERSION_CODE = "appVersionCode";
    static final String FIELD_APP_VERSION_NAME = "appVersionName";
    static final String FIELD_TIME_ZONE = "timeZone";
    static final String FIELD_TIME_ZONE_OFFSET_SECOND = "timeZoneOffsetSecond";
    static final String FIELD_LOCALE = "locale";
    static final String FIELD_USER_ID = "userId";
    /**
     * The value is the plural numberOfSessions, while the constant name is singular.
     */
    static final String FIELD_NUMBER_OF_SESSION = "numberOfSessions";
    static final String FIELD_ID = "id";

    /**
     * The track fields use the short names value, type and name, which are shorter than their
     * constant names.
     */
    static final String FIELD_TRACK_VALUE = "value";
    static final String FIELD_TRACK_TYPE = "type";
    static final String FIELD_TRACK_NAME = "name";
    static final String FIELD_TIME = "time";

    /* Touch Command. */
    static final String FIELD_TOUCH_POS_X = "posX";
    static final String FIELD_TOUCH_POS_Y = "posY";

    /**
     * Resource name and resource content are separate keys.
     */
    static final String FIELD_RESOURCE_CONTENT = "resourceContent";
    static final String FIELD_RESOURCE_NAME = "resourceName";
}
