package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmelix.surveysystemlibrary.R;

/** A check box answer row. */
public class AnswerView
{
    public final View root;
    public final CheckBox checkBox;
    public final TextView textView;
    public Answer answer;

    public AnswerView(Context context)
    {
        root = LayoutInflater.from(context).inflate(R.layout.tns_answer_row, null);
        checkBox = (CheckBox) root.findViewById(R.id.check_box);
        textView = (TextView) root.findViewById(R.id.textview);
    }
}
