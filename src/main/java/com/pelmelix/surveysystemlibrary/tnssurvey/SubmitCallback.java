package com.pelmelix.surveysystemlibrary.tnssurvey;

import com.parse.ParseException;
import com.parse.ParseObject;

/** Told how submitting a survey's responses ended (e null: saved as the object). */
public interface SubmitCallback
{
    void onComplete(ParseException e, ParseObject object);
}
