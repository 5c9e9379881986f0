package com.belvidor.android.widgets.battery.tnssurvey;

import java.util.ArrayList;
import java.util.List;

/** The battery app's survey: its questions and how far the user got. */
public class Survey
{
    public String id;
    public String title;
    public String message;
    public List<SurveyQuestion> questions = new ArrayList<>();
    public boolean inProgress;
    public boolean completed;
}
