package com.pelmelix.m2sdk.data_collection

/**
 * A wipe request's reply operation. ServerWipeApiClient accepts it only when target equals the
 * device id and companyId equals the company config.
 */
data class Operation(
    /**
     * The operation name
     */
    val id: String,
    /**
     * The user device to wipe
     */
    val target: String,

    /**
     * The operation's type
     */
    val type: String,

    /**
     * The company id the operation belongs to
     */
    val companyId: Int,

    /**
     * The time the operation was created
     */
    val createTime: String?,

    /**
     * When the operation was started
     */
    val startTime: String?,

    /**
     * When the operation was completed
     */
    val completionTime: String?,

    /**
     * The operation status
     */
    val status: String?,

    /**
     * If the operation is done
     */
    val done: Boolean?
)
