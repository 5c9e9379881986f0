package com.pelmelix.metricreportslibrary.fragments;

/** The resource report as FragmentHolderActivity names it; the battery apps list with "resource_selected" 4. */
public class ResourceReportFragment extends ResourceUsageFragment
{
}
