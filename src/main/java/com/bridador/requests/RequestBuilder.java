package com.bridador.requests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestBuilder   - A class that handles creation of several types of requests.
 */
public class RequestBuilder {

    /**
     * Creates a request of a specific type of command.
     *
     * @param requestType - An ERequest for defining the command (resume, change,...)
     * @return {@code ARequest}
     */
    public static ARequest createRequest(ERequest requestType) {
        // Each call builds a new request bound to the given type.
        return requestType.create();
    }

    /**
     * Creates a request from a received Json object.
     *
     * @param jsonObject - A Json object containing the command.
     * @return {@code ARequest}, or null if the command is unknown
     */
    public static ARequest createRequest(JSONObject jsonObject) throws JSONException {
        // A missing "cmd" throws JSONException to the caller, because this line sits outside the
        // try.
        String strVal = jsonObject.getString(ARequest.CMD);

        // "upScreen" -> "UP_SCREEN"
        strVal = strVal.replaceAll("(?=[A-Z])", "_").toUpperCase();
        // Lookup depends on each enum name being the upper snake form of its value; "resetChange"
        // resolves only because the constant is RESET_CHANGE. A value starting with a capital
        // gains a leading underscore and never resolves.
        try {
            ERequest type = ERequest.valueOf(strVal);

            return type.create();


        }
        catch (Exception e) {
            // nothing to do here
        }

        // An unknown command makes valueOf throw IllegalArgumentException. Any exception from
        // create is caught as well, and both cases end here with null.
        return null;
    }

    /**
     * Enum of commands, each holding its value in the Json "cmd" field.
     */
    public enum ERequest {
        /**
         * A new command needs a constant named in the upper snake form of its value, or
         * createRequest(JSONObject) returns null for it.
         */
        INFO("info") {
            @Override
            public ARequest create() {
                return new InformationRequest(this);
            }
        },
        SCREEN("screen"){
            @Override
            public ARequest create() {
                return new ScreenRequest(this);
            }
        },
        UP_SCREEN("upScreen") {
            @Override
            public ARequest create() {
                return new UpScreenRequest(this);
            }
        },
        PAUSE("pause") {
            @Override
            public ARequest create() {
                return new PauseRequest(this);
            }
        },
        RESUME("resume") {
            @Override
            public ARequest create() {
                return new ResumeRequest(this);
            }
        },
        INCOMPATIBLE("incompatible") {
            @Override
            public ARequest create() {
                return new IncompatibleRequest(this);
            }
        },
        RESET_CHANGE("resetChange") {
            @Override
            public ARequest create() {
                return new ResetChangeRequest(this);
            }
        },
        UP_ORIENTATION("upOrientation") {
            @Override
            public ARequest create() {
                return new UpOrientationRequest(this);
            }
        },
        CHANGE("change") {
            @Override
            public ARequest create() {
                return new ChangeRequest(this);
            }
        },
        PING("ping") {
            @Override
            public ARequest create() {
                return new PingRequest(this);
            }
        },
        ERROR("error") {
            @Override
            public ARequest create() {
                return new ErrorRequest(this);
            }
        },
        EVENT("event") {
            @Override
            public ARequest create() {
                return new EventRequest(this);
            }
        },
        ADD_EVENT("addEvent") {
            @Override
            public ARequest create() {
                return new AddEventRequest(this);
            }
        },
        REMOVE_EVENT("removeEvent") {
            @Override
            public ARequest create() {
                return new RemoveEventRequest(this);
            }
        },
        SIMULATION("simulation") {
            @Override
            public ARequest create() {
                return new SimulationRequest(this);
            }
        };

        private String value;

        ERequest(String value) {
            this.value = value;
        }

        /**
         * Returns the value of a command (ex: info, change, resume...)
         * @return a string
         */
        public String getValue() {
            return value;
        }

        /**
         * Creates the request associated with this command.
         * @return ARequest
         */
        public abstract ARequest create();
    }
}
