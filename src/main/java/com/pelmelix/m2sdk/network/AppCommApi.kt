/*
 * Declares the backend endpoints that Retrofit turns into suspending HTTP calls: two GETs fetch
 * speed-test configuration and server lists, and one POST asks the server to wipe user data.
 */
package com.pelmelix.m2sdk.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import com.pelmelix.m2sdk.data_collection.ServerWipeResponse
import com.pelmelix.m2sdk.data_collection.wipePostObject
import com.pelmelix.m2sdk.speed_test.NDTConfig
import com.pelmelix.m2sdk.speed_test.NDTServers

/*
 * Retrofit service describing the backend API methods
 * and converting these methods into prebuilt HTTP calls
 */
internal interface AppCommApi {
    /**
     * Retrofit leaves out any query parameter whose value is null, so missing location or carrier
     * values are dropped from the URL rather than sent empty.
     */
    @GET("networkDiagnostics/config")
    suspend fun getNDTConfig(
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?,
        @Query("mcc") mcc: Int?,
        @Query("mnc") mnc: Int?,
        @Query("packageName") packageName: String,
        @Query("sdkVersion") sdkVersion: String
    ): NDTConfig

    @GET("networkDiagnostics/servers")
    suspend fun getNDTServers(
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?,
        @Query("mcc") mcc: Int?,
        @Query("mnc") mnc: Int?,
        @Query("lteci") lteCi: Int?,
        @Query("cid") cid: Int?,
        @Query("lac") lac: Int?,
        @Query("systemid") systemId: Int?,
        @Query("networkid") networkId: Int?,
        @Query("basestationid") baseStationId: Int?,
    ): NDTServers

    /**
     * Returns the raw Response so callers can check the status code themselves; unlike the two
     * GETs, a non-2xx reply does not throw here.
     */
    @POST("api/gdpr/delete")
    suspend fun requestDataWipe(@Body user: wipePostObject): Response<ServerWipeResponse>
}
