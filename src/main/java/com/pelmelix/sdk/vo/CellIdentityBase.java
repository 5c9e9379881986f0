/*
 * Wraps one Android cell identity of any radio technology in a single type, so callers can hold it
 * untyped and later ask which technology it is. Every constructor overload stores its argument in
 * the same field. get returns that field as Object, and isCellIdentity tests it against a type
 * constant with instanceof. PCI, TAC and timing advance are separate mutable fields that change
 * only through their setters or direct assignment; they are never read from the wrapped object.
 */
package com.pelmelix.sdk.vo;

import android.os.Build;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;

public class CellIdentityBase {
    /**
     * Holds whatever identity a constructor received. If that was null, isCellIdentity reports
     * false for every type.
     */
    Object cellIdentityObj;
    /**
     * CELL_IDENTITY_NULL has no case in isCellIdentity, so passing it reaches the default branch
     * and returns false.
     */
    public static final int CELL_IDENTITY_NULL = 1;
    public static final int CELL_IDENTITY_GSM = 2;
    public static final int CELL_IDENTITY_CDMA = 3;
    public static final int CELL_IDENTITY_LTE = 4;
    public static final int CELL_IDENTITY_TDSCDMA = 5;
    public static final int CELL_IDENTITY_WCDMA = 6;
    public static final int CELL_IDENTITY_NR = 7;


    public int PCI = 0;
    private int TAC = 0;
    private int lteTimingAdvance = 0;

    public CellIdentityBase(CellIdentity cellIdentity) {
        this.cellIdentityObj = cellIdentity;
    }
    public CellIdentityBase(CellIdentityCdma cellIdentity) {
        this.cellIdentityObj = cellIdentity;
    }
    public CellIdentityBase(CellIdentityGsm cellIdentity) {
        this.cellIdentityObj = cellIdentity;
    }
    public CellIdentityBase(CellIdentityLte cellIdentity) {
        this.cellIdentityObj = cellIdentity;
    }
    public CellIdentityBase(CellIdentityWcdma cellIdentity) {
        this.cellIdentityObj = cellIdentity;
    }

    public int getPCI() {
        return PCI;
    }
    public void setPCI(int PCI) {
        this.PCI = PCI;
    }
    public int getTAC() {
        return TAC;
    }
    public void setTAC(int TAC) {
        this.TAC = TAC;
    }
    public int getLteTimingAdvance() {
        return lteTimingAdvance;
    }
    public void setLteTimingAdvance(int lteTimingAdvance) {
        this.lteTimingAdvance = lteTimingAdvance;
    }

    public CellIdentityBase(CellIdentityTdscdma cellIdentity) {
        this.cellIdentityObj = cellIdentity;
    }
    public Object get () {
        return cellIdentityObj;
    }
    public CellIdentityBase(CellIdentityNr cellIdentity) {
        this.cellIdentityObj = cellIdentity;
    }

    /**
     * Returns true only when the wrapped object is an instance of the class that matches the
     * constant. For example, a wrapped CellIdentityLte gives true for CELL_IDENTITY_LTE and false
     * for CELL_IDENTITY_GSM.
     */
    public boolean isCellIdentity (int type) {
        if (cellIdentityObj == null) {
            return false;
        }
        switch (type) {
            case CellIdentityBase.CELL_IDENTITY_CDMA:
                return cellIdentityObj instanceof CellIdentityCdma;

            case CellIdentityBase.CELL_IDENTITY_GSM:
                return cellIdentityObj instanceof CellIdentityGsm;

            case CellIdentityBase.CELL_IDENTITY_LTE:
                return cellIdentityObj instanceof CellIdentityLte;

            case CellIdentityBase.CELL_IDENTITY_TDSCDMA:
                // Below Android P this returns false without the instanceof test, so the TD-SCDMA
                // class is never referenced on releases that lack it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return cellIdentityObj instanceof CellIdentityTdscdma;
                }
                return false;

            case CellIdentityBase.CELL_IDENTITY_WCDMA:
                return cellIdentityObj instanceof CellIdentityWcdma;

            case CellIdentityBase.CELL_IDENTITY_NR:
                // The same guard applies to NR, which needs Android Q or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return cellIdentityObj instanceof CellIdentityNr;
                }
                return false;

            default:
                return false;
        }
    }
}
