/*
 * Sends the server-side data wipe request for one device and turns the reply into analytics
 * events, log lines and the server-wipe flag in SdkConfiguration. The flag is cleared only on a
 * 202 whose operation matches this device and company, or on a 400. A 500, a mismatched or empty
 * 202, any other code, or a thrown error leaves it unchanged.
 */
package com.pelmelix.m2sdk.data_collection

import android.content.Context

import com.pelmelix.m2sdk.business.models.DeviceInfo
import com.pelmelix.m2sdk.configuration.SdkConfiguration
import com.pelmelix.m2sdk.logger.M2SDKLogger
import com.pelmelix.m2sdk.network.ApiServer
import com.pelmelix.m2sdk.network.AppCommApi
import com.pelmelix.m2sdk.network.NetworkFactory
import com.pelmelix.m2sdk.network.ResponseFormat
import com.pelmelix.m2sdk.utils.FirebaseAnalyticsEvents

class ServerWipeApiClient(private val networkFactory: NetworkFactory) {

    /**
     * The service is created once per client and shared by getAppCommApi and
     * postServerWipeRequest.
     */
    private val appCommApi: AppCommApi =
        networkFactory.retrofitService(AppCommApi::class.java, ApiServer.APPCOMM, ResponseFormat.JSON)

    fun getAppCommApi(): AppCommApi {
        return appCommApi
    }

    suspend fun postServerWipeRequest(
        deviceInfo: DeviceInfo,
        wipeLogger: M2SDKLogger,
        context: Context
    ) {
        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", FirebaseAnalyticsEvents.RTBF_SERVER_REQUEST)

        val companyConfig = SdkConfiguration.getInstance().getCompanyConfig()
        // The request body is built inside the try, so a null m2uuid failing its !! check is
        // caught and logged like a network error, and response becomes null.
        val response = try {
            appCommApi.requestDataWipe(
                wipePostObject(
                    deviceId = deviceInfo.deviceId,
                    m2uuid = deviceInfo.m2uuid!!,
                    expectedCompanyId = companyConfig.companyId,
                    sdkVersion = companyConfig.sdkVersion,
                    packageName = context.packageName,
                )
            )
        } catch (error: Throwable) {
            wipeLogger.i("DataWipeOrchestrator", "Server wipe failed:$error")
            null
        }

        if (response != null) {
            if (response.code() == 202) {
                // A 202 with no body or no operation does nothing, not even an analytics event.
                response.body()?.operation?.let { operationStatus ->
                    if (
                        operationStatus.target == "${deviceInfo.deviceId}" &&
                        operationStatus.companyId == companyConfig.companyId
                    ) {
                        SdkConfiguration.getInstance().setSDKServerDataNeedsWipe(false)
                        wipeLogger.i("DataWipeOrchestrator", "Server wipe success 202")
                        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", FirebaseAnalyticsEvents.RTBF_SERVER_202)
                    } else {
                        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", FirebaseAnalyticsEvents.RTBF_SERVER_202_NO_MATCH)
                    }
                }
            }
            // A 400 clears the flag just as a matching 202 does, while a 500 only logs and
            // reports.
            if (response.code() == 400) {
                SdkConfiguration.getInstance().setSDKServerDataNeedsWipe(false)
                wipeLogger.i("DataWipeOrchestrator", "Server wipe failed: 400")
                FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", FirebaseAnalyticsEvents.RTBF_SERVER_400)
            }
            if (response.code() == 500) {
                FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_rtbf", FirebaseAnalyticsEvents.RTBF_SERVER_500)
                wipeLogger.i("DataWipeOrchestrator", "Server wipe failed: 500")
            }
        }
    }
}
