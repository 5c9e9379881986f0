package com.pelmelix.utility;

/** The activity-session name of the project's {@link EventTracker}. */
public class ActivityTracker extends EventTracker
{
}
