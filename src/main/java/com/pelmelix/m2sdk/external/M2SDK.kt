package com.pelmelix.m2sdk.external

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.CellIdentity
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityNr
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrength
import android.telephony.PhoneStateListener
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.pelmelix.m2sdk.business.models.MNSI
import com.pelmelix.m2sdk.business.repositories.MNSI_TYPE

/**
 * Entry point of the M2 signal SDK
 */
object M2SDK {

    private var context: Context? = null

    /**
     * Receives the RF network data, or null while the SDK is not initialized
     */
    fun interface RFNetworkDataCallback {
        fun onRFNetworkData(availability: DataAvailability.RFNetworkDataAvailability?)
    }

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    fun getRFNetworkData(callback: RFNetworkDataCallback) {
        callback.onRFNetworkData(context?.let { RFNetworkData(it) })
    }

    private class RFNetworkData(private val context: Context) : DataAvailability.RFNetworkDataAvailability {
        override fun getPrimaryCellLiveData(type: MNSI_TYPE): LiveData<MNSI> {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                throw AccessDeniedException("Reading the primary cell needs the location permission")
            }
            return PrimaryCellLiveData(context)
        }
    }

    /**
     * The cell each SIM slot is registered on, as Android's TelephonyManager reports it; re-read when the cells change
     */
    private class PrimaryCellLiveData(private val context: Context) : LiveData<MNSI>() {
        private val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        @Suppress("DEPRECATION")
        private val listener = object : PhoneStateListener() {
            override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>?) = read()
        }

        @Suppress("DEPRECATION")
        override fun onActive() {
            read()
            telephony.listen(listener, PhoneStateListener.LISTEN_CELL_INFO)
        }

        @Suppress("DEPRECATION")
        override fun onInactive() = telephony.listen(listener, PhoneStateListener.LISTEN_NONE)

        fun read() {
            for ((slot, manager) in slots()) {
                primaryCell(slot, manager)?.let { value = it }
            }
        }

        private fun slots(): List<Pair<Int, TelephonyManager>> {
            val subscriptions = try {
                (context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager).activeSubscriptionInfoList
            } catch (e: SecurityException) {
                null
            }
            if (subscriptions.isNullOrEmpty()) return listOf(0 to telephony)
            return subscriptions.map { it.simSlotIndex to telephony.createForSubscriptionId(it.subscriptionId) }
        }

        private fun primaryCell(slot: Int, manager: TelephonyManager): MNSI? {
            val cell = (try { manager.allCellInfo } catch (e: SecurityException) { null })
                ?.firstOrNull { it.isRegistered } ?: return null
            val (identity: CellIdentity, strength: CellSignalStrength, type) = when (cell) {
                is CellInfoLte -> Triple(cell.cellIdentity, cell.cellSignalStrength, "LTE")
                is CellInfoNr -> Triple(cell.cellIdentity, cell.cellSignalStrength, "NR")
                is CellInfoWcdma -> Triple(cell.cellIdentity, cell.cellSignalStrength, "WCDMA")
                is CellInfoGsm -> Triple(cell.cellIdentity, cell.cellSignalStrength, "GSM")
                else -> return null
            }
            val (mcc, mnc) = when (identity) {
                is CellIdentityLte -> identity.mccString to identity.mncString
                is CellIdentityNr -> identity.mccString to identity.mncString
                is CellIdentityWcdma -> identity.mccString to identity.mncString
                is CellIdentityGsm -> identity.mccString to identity.mncString
                else -> null to null
            }
            val dbm = strength.dbm.takeIf { it != CellInfo.UNAVAILABLE }
            return MNSI(slot, mcc?.toIntOrNull(), mnc?.toIntOrNull(), manager.networkOperatorName, type, dbm)
        }
    }
}
