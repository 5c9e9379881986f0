package com.pelmelix.metricreportslibrary.fragment;

import com.pelmelix.metricreportslibrary.fragments.ResourceReportFragment;

/** The battery apps list under the name activity/FragmentHolderActivity uses. */
public class BatteryAppsFragment extends ResourceReportFragment
{
}
