package com.pelmelix.utilities;

/** The project's tracker, {@link com.pelmelix.utility.EventTracker}, under this library's name. */
public class EventTracker extends com.pelmelix.utility.EventTracker
{
}
