package com.pelmelix.m2sdk.external

/**
 * Base class for exceptions thrown by the M2 SDK
 */
open class M2Exception(message: String) : Exception(message)
