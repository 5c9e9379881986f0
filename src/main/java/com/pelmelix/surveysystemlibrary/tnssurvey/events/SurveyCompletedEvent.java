package com.pelmelix.surveysystemlibrary.tnssurvey.events;

import com.pelmelix.surveysystemlibrary.tnssurvey.Survey;

/** Posted on the EventBus when a survey's responses are saved. */
public class SurveyCompletedEvent
{
    public final Survey survey;

    public SurveyCompletedEvent(Survey survey)
    {
        this.survey = survey;
    }
}
