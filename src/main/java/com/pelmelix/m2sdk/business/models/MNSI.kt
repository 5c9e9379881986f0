package com.pelmelix.m2sdk.business.models

/**
 * Mobile network signal info: one record of the cell a SIM slot is registered on
 */
data class MNSI(
    val simSlot: Int,
    val networkMcc: Int?,
    val networkMnc: Int?,
    val operatorName: String?,
    val networkType: String?,
    val signalDbm: Int?,
    val timestamp: Long = System.currentTimeMillis()
)
