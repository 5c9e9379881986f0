package com.pelmelix.m2sdk.business.repositories

/**
 * Which stream of mobile network signal info (MNSI) records to read
 */
enum class MNSI_TYPE {
    /** Records with the cell's identity and its signal */
    COMPLETE
}
