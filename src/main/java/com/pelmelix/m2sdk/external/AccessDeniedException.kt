package com.pelmelix.m2sdk.external

/**
 * Exception thrown when access is denied
 */
class AccessDeniedException(message: String) : M2Exception(message)
