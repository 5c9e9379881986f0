/*
 * Holds the server's reply to a data wipe request: its API version and an optional operation.
 */
package com.pelmelix.m2sdk.data_collection

data class ServerWipeResponse (
    val apiVersion: String,
    val operation: Operation?,
)
