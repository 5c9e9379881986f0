package com.pelmelix.surveysystemlibrary.tnssurvey;

/** One answer (HTML text); an exclusive one can't be checked with others. */
public class Answer
{
    public int id;
    public String text;
    public boolean checked;
    public boolean exclusive;
}
