package com.pelmelix.toggledevicecomponentlibrary.contentobserver;

import android.database.ContentObserver;
import android.os.Handler;

public class AutoRotateContentObserver extends ContentObserver {

    public interface AutoRotateStateChangedListener{
        void autoRotateStateChanged();
    }

    private AutoRotateStateChangedListener mListener;

    public AutoRotateContentObserver(Handler handler, AutoRotateStateChangedListener listener) {
        super(handler);
        this.mListener=listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        mListener.autoRotateStateChanged();
        super.onChange(selfChange);
    }
}
