package com.pelmelix.surveysystemlibrary.tnssurvey.events;

import com.pelmelix.surveysystemlibrary.tnssurvey.Survey;

import java.util.List;

/** Posted on the EventBus when the surveys were loaded anew. */
public class SurveysUpdatedEvent
{
    public final List<Survey> surveys;

    public SurveysUpdatedEvent(List<Survey> surveys)
    {
        this.surveys = surveys;
    }
}
