package com.pelmelix.m2sdk.business.models

/**
 * A SIM slot of the device (0 for the first)
 */
data class SimSlot(val simSlot: Int)
