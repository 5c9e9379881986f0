package com.belvidor.android.widgets.battery;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app the way Android does: the Application named in the manifest, then the activity the
 * manifest names MAIN/LAUNCHER, printing what its screen holds. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    @Test
    public void startsTheApp() throws Exception
    {
        BatteryWidgetApplication app = (BatteryWidgetApplication) RuntimeEnvironment.getApplication();
        // The manifest's Application sets the static instance while starting; another object here
        // means another class ran.
        assertSame(app, BatteryWidgetApplication.instance);
        System.out.println("Application: " + app.getClass().getName());

        // setPackage limits the query to this app's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // With no launcher activity the test still passes, having started only the Application.
        if (launchers.isEmpty()) {
            System.out.println("No MAIN/LAUNCHER activity in the manifest yet: the Application alone is started.");
            return;
        }
        // The device: its battery at 65 % and unplugged, the permissions the screen asks for granted
        AppTestSupport.battery(65, android.os.BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        AppTestSupport.grantPermissions();
        // When several activities declare MAIN/LAUNCHER, only the first match is started.
        String name = launchers.get(0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                launch.setClassName(app, name)).setup().get();
        // Lets the screen's worker threads hand their results over before the tree is printed.
        AppTestSupport.pass(200);
        System.out.println("Launcher activity: " + name);
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent)
    {
        // A hidden view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Generated ids stay at or below 0x00FFFFFF and have no resource entry, so only resource
        // ids get a name.
        String id = view.getId() > 0x00FFFFFF ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A progress bar with a resource id prints its progress instead of any text.
        if (view instanceof android.widget.ProgressBar && view.getId() > 0x00FFFFFF)
            text = " " + ((android.widget.ProgressBar) view).getProgress() + " %";
        // Views with neither id nor text are not printed, but their children still are.
        if (!id.isEmpty() || !text.isEmpty())
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
