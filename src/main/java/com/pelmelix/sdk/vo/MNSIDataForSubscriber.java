/*
 * Holds the latest telephony state seen for one subscription on one SIM slot, together with a
 * TelephonyManager bound to that subscription. Callers write the public newest fields and
 * prevMnsiRecord. The class itself derives only the carrier-aggregation and 5G flags from a
 * TelephonyDisplayInfo, and it caches its TelephonyManager until the read-phone-state permission
 * changes. The two toString forms render the stored state for logging; one of them also takes a
 * location.
 */
package com.pelmelix.sdk.vo;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import com.pelmelix.sdk.utility.PhonePermissionUtils;

import java.util.List;

public class MNSIDataForSubscriber {
    /**
     * Integer.MAX_VALUE marks "no specific value". As a subscriber id, it makes
     * getTelephonyManagerForSubscriber keep the default manager instead of one scoped to a
     * subscription.
     */
    public static final int SUBSCRIBER_SIM_SLOT_DEFAULT = Integer.MAX_VALUE;
    public static final int SUBSCRIBER_ID_DEFAULT = Integer.MAX_VALUE;

    public int subscriber;


    public int simSlot;
    public boolean isDefaultSim = false;

    /**
     * Records the permission state at the moment the cached manager was built. When it differs
     * from the current state, the manager is rebuilt.
     */
    private boolean readPhoneStatePermission = false;
    private TelephonyManager telephonyManagerForSubscriber = null;

    public TelephonyDisplayInfo newestTelephonyDisplayInfo = null;
    public MobileNetworkSignalInfo prevMnsiRecord = null;
    public List<CellInfo> newestCellInfo = null;
    public SignalStrength newestSignalStrength = null;
    public ServiceState newestServiceState = null;
    public CellLocation newestCellLocation = null;
    public CellTowerInfo newestCellTowerInfo = null;
    /**
     * Both flags are null until getTelephonyDisplayInfo runs, and that method sets them together.
     */
    public Boolean isUsingCarrierAggregation = null;
    public Boolean is5GConnected = null;


    public MNSIDataForSubscriber(int subscriber, int simSlot) {
        this.subscriber = subscriber;
        this.simSlot = simSlot;
    }

    /**
     * Sets the two flags from the argument and leaves newestTelephonyDisplayInfo unchanged. Every
     * branch assigns both flags, so both are non-null on return.
     */
    public void getTelephonyDisplayInfo (TelephonyDisplayInfo telephonyDisplayInfo) {
        // The flags are cleared first, so a null argument, which throws on the next line, leaves
        // both null instead of stale.
        isUsingCarrierAggregation = null;
        is5GConnected = null;
        // IWLAN is treated exactly like LTE. Traced through the branches, the flags come out as
        // follows: LTE with override NONE gives false/false, LTE_CA gives true/false, NR_NSA gives
        // true/true, a plain NR network gives false/true, and UMTS gives false/false.
        if (telephonyDisplayInfo.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE
                || telephonyDisplayInfo.getNetworkType() == TelephonyManager.NETWORK_TYPE_IWLAN) {
            if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE) {
                isUsingCarrierAggregation = false;
                is5GConnected = false;
            } else if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA
                    || telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO) {
                isUsingCarrierAggregation = true;
                is5GConnected = false;
            } else if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                    || telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE
                    || telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED) {
                isUsingCarrierAggregation = true;
                is5GConnected = true;
            } else {
                isUsingCarrierAggregation = false;
                is5GConnected = false;
            }
        } else if (telephonyDisplayInfo.getNetworkType() == TelephonyManager.NETWORK_TYPE_NR) {
            isUsingCarrierAggregation = false;
            is5GConnected = true;
        } else {
            isUsingCarrierAggregation = false;
            is5GConnected = false;
        }
    }

    /**
     * Rebuilds the manager when none is cached or the permission has been granted or revoked since
     * the last build. With the permission, on Android N or later and with a real subscriber id,
     * the manager is narrowed to that subscription; otherwise the default manager is kept.
     */
    public TelephonyManager getTelephonyManagerForSubscriber (Context context) {
        if (telephonyManagerForSubscriber == null
                || readPhoneStatePermission != PhonePermissionUtils.hasReadPhoneStatePermission(context)) {
            telephonyManagerForSubscriber = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The stored flag must be refreshed on every rebuild. Otherwise, once the permission
            // changed, the check above would force a rebuild on every call.
            readPhoneStatePermission = PhonePermissionUtils.hasReadPhoneStatePermission(context);
            if (readPhoneStatePermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (subscriber != SUBSCRIBER_ID_DEFAULT) {
                    telephonyManagerForSubscriber = telephonyManagerForSubscriber.createForSubscriptionId(subscriber);
                }
            }
        }
        return telephonyManagerForSubscriber;
    }

    @androidx.annotation.NonNull
    public String toString (LocationEx newestLocation) {
        StringBuilder sb = new StringBuilder();
        sb.append("subscriber=").append(subscriber).append("\n");
        sb.append("newestLocation=").append((newestLocation == null ? null : newestLocation.toString())).append("\n");
        sb.append("simSlot=").append(simSlot).append("\n");
        sb.append("isDefaultSim=").append(isDefaultSim).append("\n");
        sb.append("telephonyManagerForSubscriber null=").append((telephonyManagerForSubscriber == null)).append("\n");
        sb.append("newestTelephonyDisplayInfo=").append((newestTelephonyDisplayInfo == null ? null : newestTelephonyDisplayInfo.toString())).append("\n");
        sb.append("prevMnsiRecord=").append((prevMnsiRecord == null ? null : prevMnsiRecord.toString())).append("\n");
        // A null list prints null as its size and no entries. Otherwise each CellInfo follows on
        // its own indented line.
        sb.append("newestCellInfo size =").append((newestCellInfo == null ? null : newestCellInfo.size())).append("\n");
        if (newestCellInfo != null) {
            for (CellInfo cellInfo : newestCellInfo) {
                sb.append("                  " + cellInfo.toString()).append("\n");
            }
        }
        sb.append("newestServiceState=").append((newestServiceState == null ? null : newestServiceState.toString())).append("\n");
        sb.append("newestSignalStrength=").append((newestSignalStrength == null ? null : newestSignalStrength.toString())).append("\n");
        sb.append("newestCellTowerInfo=").append((newestCellTowerInfo == null ? null : newestCellTowerInfo.toString())).append("\n");
        return sb.toString();
    }
    @androidx.annotation.NonNull
    @Override
    public String toString () {
        StringBuilder sb = new StringBuilder();
        sb.append("subscriber=").append(subscriber).append("\n");
        sb.append("simSlot=").append(simSlot).append("\n");
        sb.append("isDefaultSim=").append(isDefaultSim).append("\n");
        sb.append("telephonyManagerForSubscriber null=").append((telephonyManagerForSubscriber == null)).append("\n");
        sb.append("newestTelephonyDisplayInfo=").append((newestTelephonyDisplayInfo == null ? null : newestTelephonyDisplayInfo.toString())).append("\n");
        sb.append("prevMnsiRecord=").append((prevMnsiRecord == null ? null : prevMnsiRecord.toString())).append("\n");
        sb.append("newestCellInfo size =").append((newestCellInfo == null ? null : newestCellInfo.size())).append("\n");
        if (newestCellInfo != null) {
            for (CellInfo cellInfo : newestCellInfo) {
                sb.append("                  " + cellInfo.toString()).append("\n");
            }
        }
        sb.append("newestSignalStrength=").append((newestSignalStrength == null ? null : newestSignalStrength.toString())).append("\n");
        sb.append("newestCellTowerInfo=").append((newestCellTowerInfo == null ? null : newestCellTowerInfo.toString())).append("\n");
        return sb.toString();
    }
}
