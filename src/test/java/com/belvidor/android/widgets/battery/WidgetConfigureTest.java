package com.belvidor.android.widgets.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

/** Adding a widget: the host binds it, then starts the configure screen with its id, as a launcher does. */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureTest
{
    /**
     * Bound afresh before each test; the configure intents carry it.
     */
    private static final int WIDGET_ID = 7;
    private Application app;
    private ShadowAppWidgetManager widgets;

    /**
     * JUnit makes a new instance for each test, so each test starts from an empty info.
     */
    private AppWidgetProviderInfo info = new AppWidgetProviderInfo();

    @Before
    public void bindWidget() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        info.provider = new ComponentName(app, BatteryWidget.class);
        // the configure screen the provider's xml (from the manifest's meta-data) names
        XmlResourceParser xml = app.getPackageManager().getReceiverInfo(info.provider, PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips to the first start tag, the provider element, whose configure attribute names the
        // screen.
        while (xml.next() != XmlPullParser.START_TAG)
            ;
        // The attribute sits in the android namespace, so it is looked up by that namespace URI.
        info.configure = new ComponentName(app, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
        info.initialLayout = R.layout.battery_widget;
        widgets.addInstalledProvider(info);
        widgets.bindAppWidgetId(WIDGET_ID, info.provider);
        // No view yet: a view later shows that the update broadcast drew the widget.
        assertNull(widgets.getViewFor(WIDGET_ID));
    }

    /** The intro screen as the widget host sees it: the result it gets is the one set when the screen finishes. */
    public static class HostedIntro extends IntroActivity
    {
        /**
         * Null until the first finish; only the first result code is kept.
         */
        Integer resultAtFinish;

        @Override
        public void finish()
        {
            // The host gets the result set when the screen finishes, so that code is kept even if
            // it is changed later.
            if (resultAtFinish == null)
                resultAtFinish = shadowOf(this).getResultCode();
            super.finish();
        }
    }

    private Intent configureIntent(Class<? extends Activity> screen)
    {
        // The configure action with the widget id, as a launcher sends it.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
    }

    /** The result the host gets, the update broadcast, and the widget it draws. */
    private void assertWidgetAdded(Activity screen)
    {
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(WIDGET_ID, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        ShadowLooper.idleMainLooper(); // the update broadcast, to this app alone, redraws it
        // Every UPDATE_ACTION broadcast must name this app's package; other broadcasts are not
        // checked.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().allMatch(i -> !BatteryWidget.UPDATE_ACTION.equals(i.getAction()) || app.getPackageName().equals(i.getPackage())));
        assertNotNull(widgets.getViewFor(WIDGET_ID));
    }

    @Test
    public void configurePicksTheFontColourAndAddsTheWidget()
    {
        Configure configure = Robolectric.buildActivity(Configure.class, configureIntent(Configure.class)).setup().get();
        configure.findViewById(R.id.black_font_icon).performClick();
        assertEquals(false, BatteryWidgetApplication.instance.isWhiteEnabled());
        configure.findViewById(R.id.white_font_icon).performClick();
        assertTrue(BatteryWidgetApplication.instance.isWhiteEnabled());
        configure.findViewById(R.id.configure_finished_button).performClick();
        // Finishing sends an update broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> BatteryWidget.UPDATE_ACTION.equals(i.getAction())));
        assertWidgetAdded(configure);
    }

    @Test
    public void configureWithoutAWidgetIdJustCloses()
    {
        // An invalid id: Done closes the screen with RESULT_CANCELED and does not add the widget.
        Intent invalid = configureIntent(Configure.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Configure configure = Robolectric.buildActivity(Configure.class, invalid).setup().get();
        configure.findViewById(R.id.configure_finished_button).performClick();
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
    }

    @Test
    public void introAcceptedOpensTheHomeScreenAndAddsTheWidget()
    {
        // The provider's xml names IntroActivity, so its subclass HostedIntro is started in its
        // place.
        assertEquals(IntroActivity.class.getName(), info.configure.getClassName());
        // Terms not yet accepted, so the intro stays open until OK.
        BatteryWidgetApplication.instance.setTosAccepted(false);
        HostedIntro intro = Robolectric.buildActivity(HostedIntro.class, configureIntent(HostedIntro.class)).setup().get();
        assertFalse(intro.isFinishing());
        intro.findViewById(R.id.okButton).performClick();
        assertTrue(BatteryWidgetApplication.instance.isTosAccepted());
        assertEquals(HomeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // RESULT_OK was already set when finish ran.
        assertEquals(Activity.RESULT_OK, (int) intro.resultAtFinish);
        assertWidgetAdded(intro);
    }

    @Test
    public void introOnceAcceptedReturnsAtOnce()
    {
        // Once accepted, a configure start returns at once; a start without a configure intent
        // finishes and opens nothing.
        BatteryWidgetApplication.instance.setTosAccepted(true);
        assertWidgetAdded(Robolectric.buildActivity(IntroActivity.class, configureIntent(IntroActivity.class)).setup().get());
        IntroActivity unconfigured = Robolectric.buildActivity(IntroActivity.class, new Intent(app, IntroActivity.class)).setup().get();
        assertTrue(unconfigured.isFinishing());
        assertNull(shadowOf(unconfigured).getNextStartedActivity());
    }
}
