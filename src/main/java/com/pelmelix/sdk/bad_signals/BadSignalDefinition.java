/*
 * Maps each network generation number, 2 to 5, to a dBm threshold below which a reading counts as
 * a bad signal. getByType scans every constant and falls back to FOUR_G when no generation number
 * matches.
 */
package com.pelmelix.sdk.bad_signals;

public enum BadSignalDefinition {
    TWO_G(2, -107),
    THREE_G(3, -107),
    FOUR_G(4, -112),
    FIVE_G(5, -112);


    int networkType;
    int threashold;

    BadSignalDefinition(int type, int threashold) {
        this.networkType = type;
        this.threashold = threashold;
    }


    public static BadSignalDefinition getByType(int networkType) {
        // An unmatched type, such as the -1 from BadSignalUtilities, is judged against FOUR_G's
        // -112.
        BadSignalDefinition defaultNetworkDefinition = FOUR_G;
        BadSignalDefinition[] values = BadSignalDefinition.values();
        for (BadSignalDefinition definition : values) {
            if (definition.networkType == networkType) {
                defaultNetworkDefinition = definition;
            }
        }

        return defaultNetworkDefinition;
    }
}
