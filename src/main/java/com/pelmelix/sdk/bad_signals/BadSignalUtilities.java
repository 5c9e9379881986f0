/*
 * Sorts mobile signal readings into generations 2 to 5 by their network type name and counts, for
 * each generation, the readings weaker than that generation's BadSignalDefinition threshold.
 * getBadSignalsByType passes each reading through getNetworkTypeForBadSignals and then
 * BadSignalDefinition.getByType. getBadSignals instead returns counts read from SdkDatabase.
 * Callers reach the class through a lazily created single instance.
 */
package com.pelmelix.sdk.bad_signals;

import com.pelmelix.sdk.vo.MobileNetworkSignalInfo;

import java.util.List;

import database.SdkDatabase;

public class BadSignalUtilities {

    private static BadSignalUtilities instance;


    public static BadSignalUtilities getInstance() {
        if (instance == null) {
            instance = new BadSignalUtilities();
        }
        return instance;
    }

    private BadSignalUtilities() {

    }

    // Gets network types for bad signal definitions
    private int getNetworkTypeForBadSignals(MobileNetworkSignalInfo networkTypeInfo) {

        // Stays -1 when the name is in none of the lists, and getByType then treats the reading as
        // 4G.
        int networkType = -1;
        // A null type string throws NullPointerException at the first equalsIgnoreCase call.
        String networkTypeS = networkTypeInfo.getNetworkTypeString();

        if (networkTypeS.equalsIgnoreCase("hspa") ||
                networkTypeS.equalsIgnoreCase("hspap") ||
                networkTypeS.equalsIgnoreCase("ehrpd") ||
                networkTypeS.equalsIgnoreCase("evdo_a") ||
                networkTypeS.equalsIgnoreCase("evdo_b") ||
                networkTypeS.equalsIgnoreCase("evdo_o") ||
                networkTypeS.equalsIgnoreCase("hsupa") ||
                networkTypeS.equalsIgnoreCase("hsdpa") ||
                networkTypeS.equalsIgnoreCase("umts") ||
                networkTypeS.equalsIgnoreCase("td_scdma")
        ) {
            networkType = 3;
        } else if (networkTypeS.equalsIgnoreCase("cdma") ||
                networkTypeS.equalsIgnoreCase("edge") ||
                networkTypeS.equalsIgnoreCase("iden") ||
                networkTypeS.equalsIgnoreCase("gprs") ||
                networkTypeS.equalsIgnoreCase("1xrtt") ||
                networkTypeS.equalsIgnoreCase("gsm")) {
            networkType = 2;

        } else if (networkTypeS.equalsIgnoreCase("lte") || networkTypeS.equalsIgnoreCase("nr")) {

            // An "lte" reading counts as 5G only when is5GConnected is Boolean true; a null or
            // false value keeps it at 4.
            if (networkTypeS.equalsIgnoreCase("nr") || (networkTypeInfo.is5GConnected != null && networkTypeInfo.is5GConnected)) {
                networkType = 5;
            } else {
                networkType = 4;
            }

        }

        return networkType;
    }

    public int[] getBadSignalsByType(List<MobileNetworkSignalInfo> signalBars, int offset) {
        //Initialize counters per network type, the last slot holds the passed value
        int[] signalAmounts = new int[]{0, 0, 0, 0, 0};

        //Loop for detecting and adding Bad Signals together in the signalAmounts index for its networkType
        for (MobileNetworkSignalInfo signal : signalBars) {
            // Example: a "umts" reading at -110 dBm gives type 3 and THREE_G, whose threshold is
            // -107, so it is counted.
            BadSignalDefinition badSignalDefinition = BadSignalDefinition.getByType(getNetworkTypeForBadSignals(signal));
            // The comparison is strict, so a reading exactly at the threshold, such as -107 on 3G,
            // is not counted.
            if (signal.dbm < badSignalDefinition.threashold) {
                // Generations 2 to 5 land in slots 0 to 3, so this never reaches slot 4.
                signalAmounts[badSignalDefinition.networkType - 2]++;
            }
        }

        // Slot 4 is overwritten with offset whatever the readings were, even when the list is
        // empty.
        signalAmounts[4] = offset;
        return signalAmounts;
    }

    public int[] getBadSignals(int company_id) {
        SdkDatabase database = SdkDatabase.getInstance();
        return database.getBadSignalCounts(company_id);
    }
}
