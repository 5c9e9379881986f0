/*
 * Builds a flat snapshot of one cell tower's identifiers, from either a legacy CellLocation or one
 * of the per-technology CellIdentity classes. Each constructor stamps the current wall-clock time
 * and fills only the fields its source supplies; the rest stay null. GSM, LTE and WCDMA sources
 * also fill the shared cid and lac. equals compares the shared identity fields plus the NR ones,
 * so two snapshots of the same tower taken at different times compare equal. toString prints the
 * same fields as equals, plus the timestamp.
 */
package com.pelmelix.sdk.vo;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.Objects;

public class CellTowerInfo {
    public static final String TAG = "CellTowerInfo";
    /**
     * Milliseconds since the epoch, taken at construction. It stays null for objects made by the
     * no-argument constructor.
     */
    public Long timeStamp;

    public Integer baseStationId = null;
    public Double baseStationLatitude = null;
    public Double baseStationLongitude = null;
    public Integer networkId = null;
    public Integer systemId = null;
    public Integer cid = null;
    public Integer lac = null;

    public Integer gsmArfcn = null;
    public Integer gsmBsic = null;

    public Integer lteEarfcn = null;
    public Integer lteCi = null;
    public Integer ltePci = null;
    public Integer lteTac = null;
    public Integer lteBandwidth = null;

    public Integer psc = null;
    public Integer wcdmaUarfcn = null;

    public Long nrNci = null;
    public Integer nrArfcn = null;
    public Integer nrPci = null;
    public Integer nrTac = null;

    public CellTowerInfo() {}

    /**
     * Integer, Long and Double are immutable, so sharing their references still gives the copy
     * independent values. Every instance field is carried over, including timeStamp.
     */
    public CellTowerInfo copy() {
        CellTowerInfo ret = new CellTowerInfo();
        ret.timeStamp = timeStamp;
        ret.baseStationId = baseStationId;
        ret.baseStationLatitude = baseStationLatitude;
        ret.baseStationLongitude = baseStationLongitude;
        ret.networkId = networkId;
        ret.systemId = systemId;
        ret.cid = cid;
        ret.lac = lac;
        ret.gsmArfcn = gsmArfcn;
        ret.gsmBsic = gsmBsic;
        ret.lteEarfcn = lteEarfcn;
        ret.lteCi = lteCi;
        ret.ltePci = ltePci;
        ret.lteTac = lteTac;
        ret.lteBandwidth = lteBandwidth;
        ret.psc = psc;
        ret.wcdmaUarfcn = wcdmaUarfcn;
        ret.nrPci = nrPci;
        ret.nrNci = nrNci;
        ret.nrArfcn = nrArfcn;
        ret.nrTac = nrTac;
        return ret;
    }

    /**
     * Compares field by field, where null equals only null. It ignores timeStamp and the GSM, LTE
     * and WCDMA extras (ARFCN, BSIC, EARFCN, CI, PCI, TAC, bandwidth, PSC, UARFCN). other must not
     * be null, because its fields are read directly.
     */
    public boolean equals(CellTowerInfo other){
        if (cid == null) {
            if (other.cid != null)
                return false;
        }
        else if (!cid.equals(other.cid))
            return false;
        if (lac == null) {
            if (other.lac != null)
                return false;
        }
        else if (!lac.equals(other.lac))
            return false;
        if (networkId == null) {
            if (other.networkId != null)
                return false;
        }
        else if (!networkId.equals(other.networkId))
            return false;
        if (systemId == null) {
            if (other.systemId != null)
                return false;
        }
        else if (!systemId.equals(other.systemId))
            return false;

        if (baseStationId == null) {
            if (other.baseStationId != null)
                return false;
        }
        else if (!baseStationId.equals(other.baseStationId))
            return false;
        if (baseStationLatitude == null) {
            if (other.baseStationLatitude != null)
                return false;
        }
        else if (!baseStationLatitude.equals(other.baseStationLatitude))
            return false;
        // NR snapshots leave cid and lac null, so these four fields are what tell two NR cells
        // apart.
        if (!Objects.equals(nrNci, other.nrNci) || !Objects.equals(nrArfcn, other.nrArfcn)
                || !Objects.equals(nrPci, other.nrPci) || !Objects.equals(nrTac, other.nrTac))
            return false;
        if (baseStationLongitude == null) {
            return other.baseStationLongitude == null;
        }
        return baseStationLongitude.equals(other.baseStationLongitude);
    }

    /**
     * A null location, or any subtype other than CDMA or GSM, fails both instanceof tests and
     * yields an object with only timeStamp set.
     */
    public CellTowerInfo(CellLocation location) {
        timeStamp = System.currentTimeMillis();

        if (location instanceof CdmaCellLocation) {
            getCdmaCellLocation(location);
        } else if (location instanceof GsmCellLocation) {
            getGsmCellLocation(location);
        }
    }

    private void getCdmaCellLocation(CellLocation location) {
        CdmaCellLocation cdmaCellLocation;
        try {
            cdmaCellLocation = (CdmaCellLocation) location;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return;
        }
        baseStationId = cdmaCellLocation.getBaseStationId();
        // Integer.MAX_VALUE is treated as "no coordinate" and mapped to null instead of being
        // scaled.
        if (cdmaCellLocation.getBaseStationLongitude() == Integer.MAX_VALUE) {
            baseStationLongitude = null;
        } else {
            // Divides the raw integer by 14400.0, so a raw 576000 becomes 40.0 and a raw -1044000
            // becomes -72.5.
            baseStationLongitude = cdmaCellLocation.getBaseStationLongitude() / 14400.0;
        }
        if (cdmaCellLocation.getBaseStationLatitude() == Integer.MAX_VALUE) {
            baseStationLatitude = null;
        } else {
            baseStationLatitude = cdmaCellLocation.getBaseStationLatitude() / 14400.0;
        }
        networkId = cdmaCellLocation.getNetworkId();
        systemId = cdmaCellLocation.getSystemId();
    }

    private void getGsmCellLocation(CellLocation location) {
        GsmCellLocation gsmCellLocation;
        try {
            gsmCellLocation = (GsmCellLocation) location;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return;
        }

        cid = gsmCellLocation.getCid();
        lac = gsmCellLocation.getLac();
    }

    @TargetApi(17)
    public CellTowerInfo(CellIdentityCdma cell) {
        timeStamp = System.currentTimeMillis();

        baseStationId = cell.getBasestationId();
        // The fields start as null, so skipping the assignment for Integer.MAX_VALUE gives the
        // same null result as the CdmaCellLocation path.
        if (cell.getLatitude() != Integer.MAX_VALUE) {
            baseStationLatitude = cell.getLatitude() / 14400.0;
        }
        if (cell.getLongitude() != Integer.MAX_VALUE) {
            baseStationLongitude = cell.getLongitude() / 14400.0;
        }
        networkId = cell.getNetworkId();
        systemId = cell.getSystemId();
    }

    @TargetApi(17)
    public CellTowerInfo(CellIdentityGsm cell) {
        timeStamp = System.currentTimeMillis();

        cid = cell.getCid();
        lac = cell.getLac();
        // ARFCN and BSIC are read only on Android N and later; on older releases they stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gsmArfcn = cell.getArfcn();
            gsmBsic = cell.getBsic();
        }
    }

    @TargetApi(17)
    public CellTowerInfo(CellIdentityLte cell) {
        timeStamp = System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lteEarfcn = cell.getEarfcn();
        }
        lteCi = cell.getCi();
        ltePci = cell.getPci();
        lteTac = cell.getTac();
        // CI and TAC are also copied into cid and lac. This lets equals, which ignores the lte
        // fields, still tell LTE cells apart. Bandwidth below is read only from Android P on.
        cid = cell.getCi();
        lac = cell.getTac();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lteBandwidth = cell.getBandwidth();
        }
    }

    @TargetApi(18)
    public CellTowerInfo(CellIdentityWcdma cell) {
        timeStamp = System.currentTimeMillis();

        // WCDMA also fills cid and lac and keeps PSC separately. UARFCN is read only on Android N
        // and later.
        cid = cell.getCid();
        lac = cell.getLac();
        psc = cell.getPsc();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            wcdmaUarfcn = cell.getUarfcn();
        }
    }

    @TargetApi(29)
    public CellTowerInfo(CellIdentityNr cell) {
        timeStamp = System.currentTimeMillis();
        // The NCI is a long, which is why nrNci is the only Long identity field. The shared cid
        // and lac stay null for NR cells.
        nrNci = cell.getNci();
        nrArfcn = cell.getNrarfcn();
        nrPci = cell.getPci();
        nrTac = cell.getTac();
    }

    @Override
    public String toString() {
        // Null fields print as the word null. The GSM, LTE and WCDMA extras are left out.
        return "CellTowerInfo: " + timeStamp + " " + cid + " " + lac + " "
                + networkId + " " + systemId + " " + baseStationId + " " + baseStationLatitude + " " + baseStationLongitude
                + " " + nrNci + " " + nrArfcn + " " + nrPci + " " + nrTac;
    }
}
