/*
 * Holds a previous and a current lifecycle state, each one of the string constants below, plus int
 * flags for lifecycle events.
 */
package com.pelmelix.sdk.vo;

public class M2SdkLifeCycleInfo {

    /**
     * The flags are distinct powers of two, so they can be OR-ed into one int and tested with a
     * bitwise AND. For example, 1 | 8 = 9 marks both initialized and state changed.
     */
    public static final int FLAG_INITIALIZED = 1;
    public static final int FLAG_STARTED = 2;
    public static final int FLAG_STOPPED = 4;
    public static final int FLAG_STATE_CHANGED = 8;

    public static String STATE_COLLECTING_DATA = "STATE_COLLECTING_DATA";
    public static String STATE_WAITING = "STATE_WAITING";
    public static String STATE_OFF = "STATE_OFF";
    public static String STATE_INITIALIZED = "STATE_INITIALIZED";
    public static String STATE_STARTING = "STATE_STARTING";
    public static String STATE_STOPPED = "STATE_STOPPED";
    public static String STATE_INITIALIZING = "STATE_INITIALIZING";
    public static String STATE_START_MONITORING = "STATE_START_MONITORING";
    public static String STATE_SETUP = "STATE_SETUP";


    public String previousState;
    public String currentState;

    /**
     * Both states start at STATE_OFF, so a new instance reads as an off state with no transition
     * yet.
     */
    public M2SdkLifeCycleInfo(){
        this.previousState = STATE_OFF;
        this.currentState = STATE_OFF;
    }

    public M2SdkLifeCycleInfo(String previousState, String currentState){
        this.previousState = previousState;
        this.currentState = currentState;
    }

}
