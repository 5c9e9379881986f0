package com.pelmelix.whatsnewfeedlibrary.model;

import com.pelmelix.surveysystemlibrary.tnssurvey.Survey;

/** The feed's card that tells of a survey. */
public class SurveyTeaserItem extends WhatsNewItem {
    public final Survey survey;

    public SurveyTeaserItem(Survey survey) {
        super("survey-teaser-" + survey.id, survey.title != null ? survey.title : survey.name, survey.description);
        this.survey = survey;
    }
}
