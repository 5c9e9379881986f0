package com.pelmelix.surveysystemlibrary.tnssurvey;

/** Told what {@link SurveyManager#checkForUpdates} found. */
public interface SurveyListener
{
    void onSurveyAdded(Survey survey);

    void onSurveysUpdated(Survey survey);

    void onQuestionsLoaded(Survey survey);
}
