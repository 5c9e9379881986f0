/*
 * Passes ContentObserver callbacks on to a listener, so a caller can react when an observed
 * setting changes, while the base class still supplies its usual results.
 */
package com.pelmelix.toggledevicecomponentlibrary.contentobserver;

import android.database.ContentObserver;
import android.os.Handler;

public class SettingsContentObserver extends ContentObserver {



    public interface SettingsStateChangedListener{
        void deliverSelfNotifications();
        void onChange();
    }





    private SettingsStateChangedListener mListener;


    public SettingsContentObserver(Handler handler, SettingsStateChangedListener listener) {
        super(handler);
        this.mListener=listener;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // The listener is told each time the system asks, but the answer itself still comes from
        // the base class.
        mListener.deliverSelfNotifications();
        return super.deliverSelfNotifications();
    }


    @Override
    public void onChange(boolean selfChange) {
        // The listener gets no selfChange flag, only the fact that something changed.
        mListener.onChange();
        super.onChange(selfChange);
    }
}
