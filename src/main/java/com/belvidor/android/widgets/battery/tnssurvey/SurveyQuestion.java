package com.belvidor.android.widgets.battery.tnssurvey;

import java.util.ArrayList;

/**
 * One question. type 0 takes one answer (radio buttons), any other several (check boxes). selectedAnswers
 * holds the 1-based numbers of the chosen answers. skipRule "(n:a,b)-(m:c)": the question is shown only when
 * question n got answer a or b, or question m answer c. linkedQuestion (1-based, 0: none) offers only the
 * answers whose numbers were chosen there; useAlternate offers alternateAnswers instead of answers.
 */
public class SurveyQuestion
{
    public int number;
    public String text;
    public int type;
    public ArrayList<String> answers = new ArrayList<>();
    public ArrayList<String> alternateAnswers = new ArrayList<>();
    public boolean useAlternate;
    public ArrayList<String> selectedAnswers = new ArrayList<>();
    public boolean answered;
    public String skipRule;
    public int linkedQuestion;
}
