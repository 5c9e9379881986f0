package com.belvidor.android.widgets.battery.tnssurvey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.R;

/** A check box answer row. */
public class AnswerItem
{
    public int number;
    public final View view;
    public final TextView label;
    public final CheckBox checkBox;

    public AnswerItem(Context context)
    {
        view = LayoutInflater.from(context).inflate(R.layout.tns_answer_row, null);
        label = (TextView) view.findViewById(R.id.textview);
        checkBox = (CheckBox) view.findViewById(R.id.check_box);
    }
}
