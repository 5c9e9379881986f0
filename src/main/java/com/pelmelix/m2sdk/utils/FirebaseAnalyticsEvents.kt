/*
 * Turns SDK activity into named analytics events and forwards them to SDKState, but only when the
 * configuration's sdkAnalyticEvent flag is true. The companion holds the event-name and tag-prefix
 * strings and reads that flag once, when the class is first initialized, so later configuration
 * changes do not reach it. Every logging method funnels through pushEvent, which wraps the tag in
 * a Bundle and pairs it with the event name. pushError applies the same gate to throwables.
 */
package com.pelmelix.m2sdk.utils

import android.content.Context
import android.os.Bundle

import com.pelmelix.m2sdk.configuration.ConfigurationManager
import com.pelmelix.m2sdk.external.SDKState
import com.pelmelix.m2sdk.permissions.PermissionChecker

open class FirebaseAnalyticsEvents {
    companion object {
        var _instance: FirebaseAnalyticsEvents? = null

        /**
         * Read once during class initialization from ConfigurationManager, so getInstance() must
         * already return an instance by then or the !! throws during that initialization. A null
         * configuration or null flag leaves this null, which the == true checks treat the same as
         * false.
         */
        private val sdkAnalyticEvent: Boolean? =
            ConfigurationManager.getInstance()!!.configuration?.sdkAnalyticEvent

        // Configuration counts.
        const val CONFIGURATION_TOTAL = "configuration_total"
        /**
         * Each logConfiguration call sends exactly one of the ENABLED/DISABLED pair for sharing
         * and one for transmission.
         */
        const val CONFIGURATION_SHARING_ENABLED = "configuration_sharing_enabled"
        const val CONFIGURATION_SHARING_DISABLED = "configuration_sharing_disabled"
        const val CONFIGURATION_TRANSMISSION_ENABLED = "configuration_transmission_enabled"
        const val CONFIGURATION_TRANSMISSION_DISABLED = "configuration_transmission_disabled"


        // Transmission Counts
        const val TRANSMIT_TOO_OLD = "transmit_files_too_old"

        const val TRANSMIT_ENTRY_UNDER_100 = "transmit_entry_under_100"
        const val TRANSMIT_ENTRY_OVER_100 = "transmit_entry_over_100"
        const val TRANSMIT_ENTRY_OVER_200 = "transmit_entry_over_200"
        const val TRANSMIT_ENTRY_OVER_300 = "transmit_entry_over_300"
        const val TRANSMIT_ENTRY_OVER_400 = "transmit_entry_over_400"
        const val TRANSMIT_ENTRY_OVER_500 = "transmit_entry_over_500"
        const val TRANSMIT_ENTRY_OVER_600 = "transmit_entry_over_600"

        const val TRANSMIT_BUILD = "transmit_build"
        const val TRANSMIT_BUILD_HAS_RECORDS = "transmit_build_has_records"
        const val TRANSMIT_BUILD_ERROR = "transmit_build_error"
        const val TRANSMIT_BUILD_MARKED = "transmit_build_marked"
        const val TRANSMIT_BUILD_PACKETS_BUILT = "transmit_build_packets_built"

        // Transmission
        const val TRANSMIT_SUBMIT = "transmit_submit"
        const val TRANSMIT_SUBMIT_FILE = "transmit_submit_file"
        const val TRANSMIT_SUBMIT_DUPLICATE = "transmit_submit_duplicate"
        const val TRANSMIT_SUBMIT_SUCCESS = "transmit_submit_success"
        const val TRANSMIT_SUBMIT_NOT_SUCCESS = "transmit_submit_not_success"
        const val TRANSMIT_SUBMIT_ERROR = "transmit_submit_error"
        const val TRANSMIT_SUBMIT_ERROR_NO_HOST = "transmit_submit_error_no_host"
        const val TRANSMIT_SUBMIT_ERROR_TIMEOUT = "transmit_submit_error_timeout"

        // Additional transmit counts.
        const val TRANSMIT_FILES_NOT_EMPTY = "transmit_files_not_empty"
        const val TRANSMIT_FILES_NOT_DELETED = "transmit_files_not_deleted"
        const val TRANSMIT_SUBMIT_TRY_DELETE_FILES = "transmit_submit_try_delete_files"
        const val TRANSMIT_SUBMIT_FILES_DELETED = "transmit_submit_files_deleted"


        // NDT Test Counts
        const val NDT_TEST_CONNECTION_TYPE_ERROR = "ndt_test_connection_type_error"
        const val NDT_TEST_SERVER_NULL = "ndt_test_server_null"

        const val NDT_TEST_TOTAL_NOT_SAVED = "ndt_test_total_not_saved"
        const val NDT_TEST_TOTAL_SAVED = "ndt_test_total_saved"

        const val NDT_TEST_USER_NOT_SAVED = "ndt_test_user_not_saved"
        const val NDT_TEST_USER_SAVED = "ndt_test_user_saved"

        const val NDT_TEST_AUTO_FULL_NOT_SAVED = "ndt_test_auto_full_not_saved"
        const val NDT_TEST_AUTO_FULL_SAVED = "ndt_test_auto_full_saved"

        const val NDT_TEST_AUTO_LATENCY_NOT_SAVED = "ndt_test_auto_latency_not_saved"
        const val NDT_TEST_AUTO_LATENCY_SAVED = "ndt_test_auto_latency_saved"

        const val NDT_TEST_TOTAL_FAILED = "ndt_test_total_failed"
        const val NDT_TEST_FAILED_AUTO_FULL = "ndt_test_failed_auto_full"
        const val NDT_TEST_FAILED_AUTO_LATENCY = "ndt_test_failed_auto_latency"
        const val NDT_TEST_FAILED_USER = "ndt_test_failed_user"

        const val NDT_TEST_CONFIG_UPDATE_FAILED_30 = "ndt_test_config_update_failed_30"

        // RTBF Counts
        const val RTBF_EXECUTED = "rtbf_executed"
        const val RTBF_LOCAL_WIPE = "rtbf_local_wipe"
        const val RTBF_LOCAL_WIPE_ERROR = "rtbf_local_wipe_error"
        const val RTBF_SERVER_REQUEST = "rtbf_server_request"
        const val RTBF_SERVER_REQUEST_NO_NEED = "rtbf_server_request_no_need"
        const val RTBF_SERVER_202 = "rtbf_server_202"
        const val RTBF_SERVER_202_NO_MATCH = "rtbf_server_202_no_match"
        const val RTBF_SERVER_400 = "rtbf_server_400"
        const val RTBF_SERVER_500 = "rtbf_server_500"

        // Permissions count.
        const val PERMISSIONS_TOTAL = "permissions_total"
        const val PERMISSIONS_LOCATION_READ_PHONE_ACCEPTED =
            "permissions_location_read_phone_accepted"
        const val PERMISSIONS_LOCATION_READ_PHONE_DENIED = "permissions_location_read_phone_denied"
        const val PERMISSIONS_LOCATION_ONLY_ACCEPTED = "permissions_location_only_accepted"
        const val PERMISSIONS_READ_PHONE_ONLY_ACCEPTED = "permissions_read_phone_only_accepted"

        // Location Counts
        const val LOCATION_COLLECTION_RUNNING = "location_collection_running"

        // Wi-Fi Counts.
        const val WIFI_COLLECTION_RUNNING = "wifi_collection_running"

        // Network collection
        const val NETWORK_COLLECTION_RUNNING = "network_collection_running"

        // Firebase tag prefixes.
        const val FIREBASE_TAG_NDT = "ndt_"
        /**
         * Prefixes that pushEventForAll joins to an event name, so an event "x" becomes "ndt_x",
         * "mnsi_x" and so on.
         */
        const val FIREBASE_TAG_MNSI = "mnsi_"
        const val FIREBASE_TAG_NO_SIGNAL = "no_signal_"
        const val FIREBASE_TAG_WIFI = "wifi_"
        const val FIREBASE_TAG_LOCATION = "location_"
    }

    // Methods to log Analytics values
    internal fun logConfiguration() {
        // Fetched again on each call rather than cached, so the events reflect the sharing and
        // transmission state at that moment; the !! throws if no instance exists.
        val configurationManager =
            ConfigurationManager.getInstance()!!

        // Count a configuration change.
        pushEvent("tag_transmit", CONFIGURATION_TOTAL)

        // Track the crowd sourcing status.
        pushEvent(
            "tag_transmit",
            if (configurationManager.isCrowdSourceSharingOn) CONFIGURATION_SHARING_ENABLED
            else CONFIGURATION_SHARING_DISABLED
        )
        // Track the transmission status.
        pushEvent(
            "tag_transmit",
            if (configurationManager.isTransmitting) CONFIGURATION_TRANSMISSION_ENABLED
            else CONFIGURATION_TRANSMISSION_DISABLED
        )
    }

    /**
     * Sends two events per call: PERMISSIONS_TOTAL, then exactly one of four outcome events chosen
     * from the two permission checks.
     */
    internal fun logPermissions(context: Context) {
        val hasLocationPermission = PermissionChecker.isLocationGranted(context)
        val hasPhoneStatePermissions = PermissionChecker.isReadPhoneStateGranted(context)

        // Always log a permissions run.
        pushEvent("tag_transmit", PERMISSIONS_TOTAL)


        // Track if the user has granted both or one permission.
        if (hasLocationPermission && hasPhoneStatePermissions) {
            // The both-granted case is tested first; for example, location granted with phone
            // state denied skips this branch and logs LOCATION_ONLY.
            pushEvent("tag_transmit", PERMISSIONS_LOCATION_READ_PHONE_ACCEPTED)
        } else if (hasLocationPermission) {
            pushEvent("tag_transmit", PERMISSIONS_LOCATION_ONLY_ACCEPTED)
        } else if (hasPhoneStatePermissions) {
            pushEvent("tag_transmit", PERMISSIONS_READ_PHONE_ONLY_ACCEPTED)
        } else {
            // Reached only when neither permission is granted; a single denial is logged as the
            // other permission's ONLY event, not as DENIED.
            pushEvent("tag_transmit", PERMISSIONS_LOCATION_READ_PHONE_DENIED)
        }
    }

    /**
     * Forwards the throwable to SDKState only when the flag is exactly true; otherwise it is
     * dropped with no record.
     */
    fun pushError(t: Throwable) {
        if (sdkAnalyticEvent == true) {
            SDKState.getInstance().pushError(t)
        }
    }

    /**
     * Every logging method here ends in this call; logConfiguration and logPermissions always pass
     * "tag_transmit", while pushEventForAll passes its caller's tag.
     */
    fun pushEvent(tag: String, event: String) {
        // The Bundle carries only the tag, under firebase_tag_key; the event name travels as the
        // Pair's first element.
        val bundle = Bundle()
        bundle.putString("firebase_tag_key", tag)

        // Null and false both skip the push, so with analytics off the bundle built above is
        // simply discarded.
        if (sdkAnalyticEvent == true) {
            val logEvent = Pair(event, bundle)
            SDKState.getInstance().pushLogEvent(logEvent)
        }
    }

    /**
     * Makes four pushEvent calls with the same tag, one per prefix, in the order ndt_, mnsi_,
     * no_signal_, wifi_. For example, event "x" yields ndt_x, mnsi_x, no_signal_x and wifi_x, and
     * each call checks the flag on its own.
     */
    fun pushEventForAll(tag: String, event: String) {
        pushEvent(tag, FIREBASE_TAG_NDT + event)
        pushEvent(tag, FIREBASE_TAG_MNSI + event)
        pushEvent(tag, FIREBASE_TAG_NO_SIGNAL + event)
        pushEvent(tag, FIREBASE_TAG_WIFI + event)
    }
}
