package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;

/** A survey as the survey store holds it (saved with Gson in the feed's surveys.json). */
public class Survey
{
    public String id;
    public String name;
    public int type;
    public int status;
    public boolean completed;
    public boolean finished;
    public String title;
    public String description;
    public String notificationTitle;
    public String notificationMessage;
    public String introTitle;
    public String introMessage;
    public String earlyExitMessage;
    public String completedMessage;
    public transient Bitmap largeIcon;
    public Invitation invitation;
    public ArrayList<Question> questions;

    /** The invitation to take the survey, from its start date on. */
    public static class Invitation
    {
        public Date startDate;
    }
}
