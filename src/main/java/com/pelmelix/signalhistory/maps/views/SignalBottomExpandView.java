package com.pelmelix.signalhistory.maps.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pelmelix.m2sdk.business.models.MNSI;
import com.pelmelix.m2sdk.business.models.SimSlot;
import com.pelmelix.m2sdk.business.repositories.MNSI_TYPE;
import com.pelmelix.m2sdk.external.AccessDeniedException;
import com.pelmelix.m2sdk.external.DataAvailability;
import com.pelmelix.m2sdk.external.M2SDK;
import com.pelmelix.resources.R;

import org.greenrobot.eventbus.EventBus;

import data.AppSettings;
import events.BottomSheetStateEvent;
import listeners.BottomSheetListener;

/**
 * The bottom sheet with the current signal of the chosen SIM (a controller around material's BottomSheetBehavior).
 * It posts a {@link BottomSheetStateEvent} on each settled state and tells its listener what the user did.
 */
public class SignalBottomExpandView {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BottomSheetBehavior<View> behavior;
    private BottomSheetListener listener;
    private TextView carrierText;
    private TextView networkText;
    private TextView signalText;
    private boolean draggable = true;
    private boolean dragged;
    private int settledState = BottomSheetBehavior.STATE_HIDDEN;

    public SignalBottomExpandView(Context context) {
        this.context = context;
    }

    public void setListener(BottomSheetListener listener) {
        this.listener = listener;
    }

    public void attach(CoordinatorLayout root, LifecycleOwner owner) {
        View sheet = LayoutInflater.from(context).inflate(R.layout.signal_bottom_sheet, root, false);
        behavior = new BottomSheetBehavior<>();
        ((CoordinatorLayout.LayoutParams) sheet.getLayoutParams()).setBehavior(behavior);
        root.addView(sheet);
        behavior.setHideable(true);
        behavior.setPeekHeight(context.getResources().getDimensionPixelSize(R.dimen.signal_sheet_peek));
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        carrierText = sheet.findViewById(R.id.sheet_carrier);
        networkText = sheet.findViewById(R.id.sheet_network);
        signalText = sheet.findViewById(R.id.sheet_signal);
        sheet.findViewById(R.id.sheet_header).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSheetStateChanged(!isExpanded(), true);
            }
        });
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    dragged = true;
                    if (!draggable) {
                        behavior.setState(settledState);
                    }
                } else if (newState != BottomSheetBehavior.STATE_SETTLING) {
                    settledState = newState;
                    EventBus.getDefault().post(new BottomSheetStateEvent());
                    if (dragged && listener != null) {
                        listener.onSheetStateChanged(newState == BottomSheetBehavior.STATE_EXPANDED, true);
                    }
                    dragged = false;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (listener != null) {
                    listener.onSheetSlide(root.getHeight() - bottomSheet.getTop());
                }
            }
        });
        fetchSignal(owner);
    }

    /** Asks the SDK for the current cell, again after the location grant. */
    public void fetchSignal(LifecycleOwner owner) {
        M2SDK.INSTANCE.getRFNetworkData(availability -> observe(availability, owner));
    }

    private void observe(DataAvailability.RFNetworkDataAvailability availability, LifecycleOwner owner) {
        if (availability == null) {
            return;
        }
        try {
            availability.getPrimaryCellLiveData(MNSI_TYPE.COMPLETE).observe(owner, this::showSignal);
        } catch (AccessDeniedException e) {
            signalText.setText(R.string.signal_unavailable);
        }
    }

    private void showSignal(MNSI mnsi) {
        SimSlot slot = AppSettings.getInstance(context).simSlot;
        if (slot != null && slot.getSimSlot() != mnsi.getSimSlot()) {
            return;
        }
        carrierText.setText(mnsi.getOperatorName());
        networkText.setText(mnsi.getNetworkType());
        signalText.setText(mnsi.getSignalDbm() == null ? context.getString(R.string.signal_unavailable)
                : context.getString(R.string.signal_dbm, mnsi.getSignalDbm()));
    }

    /** Shows the sheet (collapsed) when it is hidden, else hides it. */
    public void setup() {
        setState(isHidden() ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_HIDDEN);
    }

    private void setState(int state) {
        behavior.setState(state);
        if (behavior.getState() == state) {
            // not laid out yet: the behaviour takes the state without telling its callback
            settledState = state;
        }
    }

    public int getState() {
        return behavior.getState();
    }

    public boolean isExpanded() {
        return getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public boolean isCollapsed() {
        return getState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    public boolean isHidden() {
        return getState() == BottomSheetBehavior.STATE_HIDDEN;
    }

    public void collapse() {
        setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void expandDelayed(int delay) {
        handler.postDelayed(() -> setState(BottomSheetBehavior.STATE_EXPANDED), delay);
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
