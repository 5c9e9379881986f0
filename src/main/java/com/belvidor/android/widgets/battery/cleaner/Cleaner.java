package com.belvidor.android.widgets.battery.cleaner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** "Show desktop": brings up the home screen, then closes. */
public class Cleaner extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
