package com.pelmelix.surveysystemlibrary.tnssurvey;

import java.util.ArrayList;

/**
 * One question (HTML text). type 0 takes one answer (radio buttons), any other several (check boxes).
 * condition: "n:id,id,!id-m:id", the 1-based questions and the answer ids that show (or, with '!', hide) it;
 * parentIndex: the 1-based question whose checked answers this one offers again (0: none).
 */
public class Question
{
    public String text;
    public int type;
    public boolean answered;
    public String condition;
    public int parentIndex;
    public ArrayList<Answer> answers = new ArrayList<>();
}
