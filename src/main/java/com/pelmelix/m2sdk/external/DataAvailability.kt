package com.pelmelix.m2sdk.external

import androidx.lifecycle.LiveData
import com.pelmelix.m2sdk.business.models.MNSI
import com.pelmelix.m2sdk.business.repositories.MNSI_TYPE

/**
 * The data the SDK makes available to its host
 */
interface DataAvailability {

    /**
     * Radio frequency network data: the cells the device's SIMs are registered on
     */
    interface RFNetworkDataAvailability {
        /**
         * Declared to throw AccessDeniedException so that Java callers must catch it; type selects
         * which MNSI stream is read.
         */
        @Throws(AccessDeniedException::class)
        fun getPrimaryCellLiveData(type: MNSI_TYPE): LiveData<MNSI>
    }
}
