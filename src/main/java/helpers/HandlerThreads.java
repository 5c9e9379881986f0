package helpers;

import android.os.Handler;
import android.os.HandlerThread;

/** Background worker threads with a Handler on their looper. */
public class HandlerThreads {

    public static Handler create(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static void quit(Handler handler) {
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
    }
}
