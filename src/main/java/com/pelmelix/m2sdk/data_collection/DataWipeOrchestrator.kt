/*
 * Runs the erase-and-forget flow. markToBeForgotten stops data collection, sets the wipe flags in
 * M2InternalConfiguration and calls executeDataWipeAndForget. That runs wipeServer and then, only
 * if the server-wipe flag has been cleared, wipeLocal, as one block under wipeSyncMutex. The
 * server request is made by ServerWipeApiClient with the device info from deviceRepository, so the
 * server step runs before the local one.
 */
package com.pelmelix.m2sdk.data_collection

import android.content.Context

import com.pelmelix.m2sdk.business.repositories.DeviceRepository
import com.pelmelix.m2sdk.core.setup.M2SDKOpsReceiver
import com.pelmelix.m2sdk.external.M2SDK
import com.pelmelix.m2sdk.logger.M2SDKLogger
import com.pelmelix.m2sdk.utils.FirebaseAnalyticsEvents
import com.pelmelix.m2sdk.configuration.M2InternalConfiguration
import com.pelmelix.m2sdk.coroutines.MutexUtils
import com.pelmelix.m2sdk.network.NetworkFactory

import kotlinx.coroutines.sync.Mutex
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class DataWipeOrchestrator private constructor() : KoinComponent {

    private val LOG_TAG = "DataWipeOrchestrator"
    private val LOG_FILE = "DataWipe"

    private val deviceRepository by inject<DeviceRepository>()
    private val m2SDKOpsReceiver by inject<M2SDKOpsReceiver>()

    private val wipeLogger = M2SDKLogger.getLogger(LOG_FILE)

    private val wipeSyncMutex = Mutex()

    private fun wipeLocal(context: Context) {

        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", FirebaseAnalyticsEvents.RTBF_LOCAL_WIPE)

        deviceRepository.wipeSyncDevicePrefs()

        M2InternalConfiguration.getInstance().settingsStore.clear()
        m2SDKOpsReceiver.wipeAll(context)

        m2SDKOpsReceiver.wipeAll(context)
    }

    private suspend fun wipeServer(context: Context) {
        wipeLogger.i(LOG_TAG, "Wiping server data...")
        // Nothing is sent when the server wipe is not flagged or the device never synced. The flag
        // is then set to false so that the check after wipeServer lets the local wipe run.
        if (!M2InternalConfiguration.getInstance().getSDKServerDataNeedsWipe() || !deviceRepository.isDeviceSynced) {
            FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", FirebaseAnalyticsEvents.RTBF_SERVER_REQUEST_NO_NEED)
            M2InternalConfiguration.getInstance().setSDKServerDataNeedsWipe(false)
            return
        }

        // A new client, with its own network service, is built on each call.
        val wipeClient = ServerWipeApiClient(NetworkFactory())
        wipeClient.postServerWipeRequest(deviceRepository.deviceInfo, wipeLogger, context)
    }

    internal fun executeDataWipeAndForget(context: Context) {
        wipeLogger.i(LOG_TAG, "executing DataWipeAndForget()")

        MutexUtils.launchWithLock(wipeSyncMutex) {
            // If the request fails or the reply does not clear the flag, the local wipe is skipped
            // and the wipe flags stay set.
            wipeServer(context)
            // the device info stays while the server's data still needs its wipe, so that the wipe can be asked again
            if (!M2InternalConfiguration.getInstance().getSDKServerDataNeedsWipe()) wipeLocal(context)
        }
    }

    internal fun markToBeForgotten(context: Context) {
        M2SDK.turnOffDataCollection(context)

        M2InternalConfiguration.getInstance().setSDKDataWipeAndForget()
        M2InternalConfiguration.getInstance().setSDKLocalDataNeedsWipe()
        // Setting the server flag to true makes wipeServer send a request whenever the device is
        // synced.
        M2InternalConfiguration.getInstance().setSDKServerDataNeedsWipe(true)

        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", FirebaseAnalyticsEvents.RTBF_EXECUTED)

        executeDataWipeAndForget(context)
    }

    companion object {

        @JvmField
        var _instance: DataWipeOrchestrator? = null

        /**
         * Creates the instance on the first call and returns that same instance afterwards.
         */
        fun getInstance(): DataWipeOrchestrator {
            if (_instance == null) {
                _instance = DataWipeOrchestrator()
            }
            return _instance!!
        }
    }
}
