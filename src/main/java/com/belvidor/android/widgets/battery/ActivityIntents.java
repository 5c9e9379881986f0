package com.belvidor.android.widgets.battery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import lib.core.support.navigation.intent.LaunchIntentBuilder;

/** The intents of the app's popups. Those the Application context starts carry FLAG_ACTIVITY_NEW_TASK. */
public class ActivityIntents
{
    /** The popup host showing the named fragment ("Permissions Popup", "Promotion Fragment") with the extras as its arguments. */
    public static Intent createFragmentIntent(Context context, String whichFragment, Bundle extras)
    {
        Intent intent = new Intent(context, FragmentHolderNoActionBarHolder.class);
        if (extras != null)
            intent.putExtras(extras);
        return intent.putExtra("whichFragment", whichFragment);
    }

    /** The overlay explaining the permission under "MESSAGE_HANDLE". */
    public static Intent createMessageIntent(Bundle extras)
    {
        return new Intent(BatteryWidgetApplication.instance, AcceptPermissionsOverlay.class).putExtras(extras)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** A popup's launch request (LaunchIntentBuilder.request), started from the Application. */
    public static Intent fromBundle(Bundle request)
    {
        return LaunchIntentBuilder.build(BatteryWidgetApplication.instance, request).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
