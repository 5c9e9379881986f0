package com.pelmelix.whatsnewfeedlibrary.model;

import com.pelmelix.surveysystemlibrary.tnssurvey.Survey;

/** The feed's card that invites to take a survey, from its invitation's start date on. */
public class SurveyInvitationItem extends WhatsNewItem {
    public final Survey survey;

    public SurveyInvitationItem(Survey survey) {
        super("survey-invitation-" + survey.id, survey.notificationTitle != null ? survey.notificationTitle : survey.title,
                survey.notificationMessage != null ? survey.notificationMessage : survey.description);
        this.survey = survey;
    }
}
