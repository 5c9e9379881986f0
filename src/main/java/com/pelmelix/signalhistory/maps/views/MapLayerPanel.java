package com.pelmelix.signalhistory.maps.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelmelix.resources.R;

import listeners.LayerPanelListener;

/**
 * The layer panel at the top of the map (a controller around its view): a header that opens or closes it, and the
 * legend of the signal colours, shown while a signal layer is on.
 */
public class MapLayerPanel {
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 1;
    public boolean isOpen;
    public int defaultState = STATE_OPEN;
    private final View rootView;
    private final View content;
    private final View actions;
    private LayerPanelListener listener;

    public MapLayerPanel(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.map_layer_panel, null);
        content = rootView.findViewById(R.id.layer_panel_content);
        actions = rootView.findViewById(R.id.layer_panel_actions);
        rootView.findViewById(R.id.layer_panel_header).setOnClickListener(v -> show(isOpen ? STATE_CLOSED : STATE_OPEN));
        content.setVisibility(View.GONE);
    }

    public void attach(LayerPanelListener listener) {
        this.listener = listener;
    }

    public View getRootView() {
        return rootView;
    }

    public void show(int state) {
        isOpen = state == STATE_OPEN;
        content.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        if (listener != null) {
            if (isOpen) {
                listener.showLayerPanel();
            } else {
                listener.hideLayerPanel();
            }
        }
    }

    public void setActionsVisible(boolean visible) {
        actions.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void destroy() {
        listener = null;
    }
}
