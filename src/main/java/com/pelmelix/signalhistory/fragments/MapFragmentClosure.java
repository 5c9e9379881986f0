/*
 * Lifecycle observer that, once its lifecycle is created, fetches complete primary-cell live data,
 * stores it on the map fragment and subscribes the fragment's observer under the given owner.
 */
package com.pelmelix.signalhistory.fragments;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.DefaultLifecycleObserver;

import com.pelmelix.m2sdk.business.repositories.MNSI_TYPE;
import com.pelmelix.m2sdk.external.AccessDeniedException;
import com.pelmelix.m2sdk.external.DataAvailability;

class MapFragmentClosure implements DefaultLifecycleObserver {
    final MapFragment mapFragment;
    final DataAvailability.RFNetworkDataAvailability availability;
    final LifecycleOwner owner;

    MapFragmentClosure(MapFragment mapFragment, DataAvailability.RFNetworkDataAvailability availability, LifecycleOwner owner) {
        this.mapFragment = mapFragment;
        this.availability = availability;
        this.owner = owner;
    }

    @Override
    public void onCreate(LifecycleOwner source) {
        try {
            // When access is denied, this assignment and the subscription are both skipped, and
            // rfDataLive keeps its previous value.
            mapFragment.rfDataLive = availability.getPrimaryCellLiveData(MNSI_TYPE.COMPLETE);
            // Observation is bound to owner rather than the onCreate source, so updates stop when
            // owner is destroyed.
            mapFragment.rfDataLive.observe(owner, mapFragment.rfDataObserver);
        } catch (AccessDeniedException e) {
            // Without access the primary cell data is simply not observed.
        }
    }
}
