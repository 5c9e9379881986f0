/*
 * Runs a survey one question at a time and uploads the answers to Parse. onCreate takes the survey
 * from SurveyManager, and each accepted Continue press calls showNextQuestion. That method
 * advances currentIndex, passes over questions that are already answered, fail their skip rule or
 * have fewer than two answers, and builds radio buttons or check boxes for the rest. Selections
 * are kept as 1-based answer numbers in each question's selectedAnswers. Continue only accepts an
 * answer once atBottom is set, either by the scroll view reaching its end or because the answers
 * fit the viewport. After the last question, submitSurvey sends the answer string and marks the
 * survey completed.
 */
package com.belvidor.android.widgets.battery.tnssurvey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.BatteryWidgetApplication;
import com.belvidor.android.widgets.battery.R;
import com.pelmelix.utility.DisplayInfo;
import com.pelmelix.utility.ViewScaler;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TNSSurveyActivity extends AppCompatActivity implements TNSScrollView.OnBottomReachedListener {

    /**
     * 1-based number of the question on screen. It is 0 before the first question and above
     * questionCount once submission starts.
     */
    private int currentIndex = 0;
    private int questionCount = 0;

    /**
     * True once all answers have been in view; until then Continue scrolls down instead of
     * advancing.
     */
    private boolean atBottom = false;
    /**
     * Scroll view height minus the header and question heights, recomputed on every layout;
     * answers taller than this need scrolling.
     */
    private int viewportHeight = 0;
    private int contentHeight = 0;
    private Survey survey;
    private SurveyManager surveyStore;
    private SurveyQuestion currentQuestion;

    /**
     * Radio buttons of the current question, rebuilt for each question and read by uncheckOthers.
     */
    private ArrayList<RadioButton> radioButtons;

    private TNSScrollView scrollView;
    private TextView progressText;
    private ImageView progressImage;
    private TextView questionText;

    private LinearLayout questionView;
    private LinearLayout checkBoxAnswers;
    private LinearLayout radioAnswers;
    private RadioGroup radioHolder;
    private RelativeLayout progressScreen;
    private RelativeLayout continueButton;
    private View container;
    private RelativeLayout headerView;

    /**
     * Whichever answer container is visible for the current question; it is measured once its
     * layout completes.
     */
    private View activeAnswerView;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.tns_survey_activity);
        // The order matters: views must exist before showNextQuestion fills them, and
        // showNextQuestion moves currentIndex from 0 to the first shown question.
        surveyStore = SurveyManager.getInstance(this);
        setupActionBar();
        initViews();
        initSurvey();
        showNextQuestion();
        BatteryWidgetApplication.eventTracker.logEvent("BeginSurvey");
    }

    @Override
    public void onBackPressed() {

        // Back never leaves at once. It asks for confirmation, and only OK logs the question
        // reached and closes the survey; dismissing the dialog keeps the current question.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.wait));
        builder.setMessage(getResources().getString(R.string.wait_message));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BatteryWidgetApplication.eventTracker.logEvent("ExitSurvey",
                                "questionNum", currentQuestion.number+"",
                                "questionString", currentQuestion.text);
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void initViews() {
        this.container = findViewById(R.id.container);
        this.scrollView = (TNSScrollView) findViewById(R.id.scroll_view);
        this.progressText = (TextView) findViewById(R.id.progress_text_view);
        this.progressImage = (ImageView) findViewById(R.id.progress_image);
        this.questionText = (TextView) findViewById(R.id.question);
        this.continueButton = (RelativeLayout) findViewById(R.id.continue_button);
        this.headerView = (RelativeLayout) findViewById(R.id.header_view);
        this.questionView = (LinearLayout) findViewById(R.id.question_view);
        this.checkBoxAnswers = (LinearLayout) findViewById(R.id.check_box_answers);
        this.radioAnswers = (LinearLayout) findViewById(R.id.radio_answers);
        this.radioHolder = (RadioGroup) findViewById(R.id.radio_holder);
        this.progressScreen = (RelativeLayout) findViewById(R.id.progress_screen);
        this.progressScreen.setVisibility(View.GONE);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onContinueClicked();
            }

        });

        scaleToScreen(this.container);
        this.scrollView.setOnBottomReachedListener(this);

        this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Recomputed on each global layout because the header and question heights change
                // with each question's text.
                viewportHeight = (scrollView.getMeasuredHeight() - headerView.getMeasuredHeight() - questionView.getMeasuredHeight());
            }
        });
    }

    private void onContinueClicked() {
        // There are three outcomes. If the user is not at the bottom, the view scrolls to the end.
        // If the question has answers but none is selected, a reminder appears. Otherwise the
        // question is marked answered and the next one is shown.
        if (!atBottom) {
            scrollView.fullScroll(View.FOCUS_DOWN);
        } else if (currentQuestion.selectedAnswers.size() <= 0 && currentQuestion.answers.size() != 0) {
            Snackbar.make(findViewById(R.id.container), getResources().getString(R.string.answer_the_question), Snackbar.LENGTH_SHORT)
                    .setAction(getResources().getString(R.string.dismiss_caps), new View.OnClickListener() {

                        // The action has no code of its own; tapping a Snackbar action dismisses
                        // the bar.
                        @Override
                        public void onClick(View arg0) {
                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();
        } else {
            currentQuestion.answered = true;
            showNextQuestion();
        }
    }

    private void setupActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.tns_action_bar);
        actionbar.setBackgroundDrawable(null);
        actionbar.setElevation(0.0F);
        // The custom view sits inside the support Toolbar; zeroing the toolbar's insets and
        // padding lets the custom bar fill its full width.
        final Toolbar parent = (Toolbar)actionbar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);

        LinearLayout backButtonLayout = (LinearLayout)findViewById(R.id.back_button_layout);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView title = (TextView)findViewById(R.id.actionBarText);
        title.setText(getResources().getString(R.string.survey));
        ImageButton menuButton = (ImageButton)findViewById(R.id.menuButton);
        menuButton.setVisibility(View.GONE);

        scaleToScreen(findViewById(R.id.fragment_actionbar_holder));
    }

    private void scaleToScreen(View view) {
        if (view != null) {
            ViewScaler.scaleView(view, DisplayInfo.getInstance(this), new Point(720, 1280));
        }
    }

    private void initSurvey() {
        // The SurveyManager's own survey object is used, so the selections and answered flags set
        // here change that shared object.
        survey = surveyStore.survey;
        questionCount = survey.questions.size();
        currentIndex = 0;
    }

    private void showNextQuestion() {
        // This method is recursive. Each branch that passes over a question calls it again, which
        // advances currentIndex once more, so one call can move past several questions before
        // showing one or submitting.
        currentIndex++;
        if (currentIndex > questionCount) {
            submitSurvey();
        } else {
            radioHolder.removeAllViews();
            checkBoxAnswers.removeAllViews();
            radioButtons = new ArrayList<>();

            currentQuestion = survey.questions.get(currentIndex - 1);
            // Questions already answered are passed over with their selections kept.
            if (currentQuestion.answered) {
                showNextQuestion();
            } else {

                //Checks for skip logic. If skips, then it calls itself again.
                try {
                    // A skip rule is one or more rules joined by '-'. Each rule drops its first
                    // and last characters, then reads a question number before ':' and a comma
                    // list of answer numbers after it; for example, (3:1, 2) gives question 3 with
                    // answers 1 and 2. The question is shown only if some referenced question has
                    // a selected answer in its list, and is skipped otherwise. Any parse error is
                    // swallowed, and then the question is shown.
                    String skipRules = currentQuestion.skipRule;
                    boolean showQuestion = true;
                    if (skipRules != null && !skipRules.equalsIgnoreCase("")) {
                        List<String> qaSplit = Arrays.asList(skipRules.split("-"));
                        for (int i = 0; i < qaSplit.size(); i++) {
                            String rule = qaSplit.get(i);
                            int index = rule.indexOf(":");
                            int questionNum = Integer.parseInt(rule.substring(1, index));
                            List<String> qData = Arrays.asList(rule.substring(index + 1, rule.length() - 1).split("\\s*,\\s*"));
                            SurveyQuestion refQuestion = survey.questions.get(questionNum - 1);

                            for (int j = 0; j < refQuestion.selectedAnswers.size(); j++) {
                                if (qData.contains(refQuestion.selectedAnswers.get(j))) {
                                    showQuestion = false;
                                }
                            }
                        }

                        if (showQuestion) {
                            showNextQuestion();
                            return;
                        }
                    }
                } catch (Exception e) {
                    //do nothing
                }

                // Any leftover selections on this unanswered question are cleared, so the screen
                // starts with nothing chosen.
                currentQuestion.selectedAnswers.clear();
                questionText.setText(currentQuestion.text);

                this.progressText.setText(
                        getResources().getString(R.string.question_number_progress, currentIndex, questionCount));

                // Progress maps to one of 25 images. For example, question 3 of 10 gives
                // ceil(30/4) = 8, and the last question gives exactly 25.
                int imageNum = (int)Math.ceil(((double)currentIndex/questionCount)*100.0/4.0);
                setProgressImage(imageNum);

                ArrayList<String> answers = new ArrayList<>();

                // A linked question offers only the answers chosen on the question it links to.
                // Each selected number there is a 1-based index into this question's own answers,
                // so selections 2 and 4 on the linked question show this question's 2nd and 4th
                // answers.
                if(currentQuestion.linkedQuestion != 0) {
                    SurveyQuestion q = survey.questions.get(currentQuestion.linkedQuestion - 1);
                    ArrayList<String> selectedIndices = q.selectedAnswers;
                    for (int i = 0; i < selectedIndices.size(); i++) {
                        int index = Integer.parseInt(selectedIndices.get(i));
                        answers.add(currentQuestion.answers.get(index-1));
                    }
                } else if(currentQuestion.useAlternate) {
                    // answers refers to the question's own list here; the code below only reads
                    // it.
                    answers = currentQuestion.alternateAnswers;
                } else {
                    answers = currentQuestion.answers;
                }

                if (answers.size() < 2) {
                    //skip questions with fewer than two answers.
                    showNextQuestion();
                } else {

                    // type 0 shows radio answers, anything else check boxes
                    if (currentQuestion.type == 0) {
                        radioAnswers.setVisibility(View.VISIBLE);
                        checkBoxAnswers.setVisibility(View.GONE);
                        addRadioAnswers(answers, this.radioHolder);
                        activeAnswerView = radioAnswers;
                    } else {
                        radioAnswers.setVisibility(View.GONE);
                        checkBoxAnswers.setVisibility(View.VISIBLE);

                        for (int i = 0; i < answers.size(); i++) {
                            String answer = answers.get(i);
                            final AnswerItem answerItem = new AnswerItem(this);
                            answerItem.number = (i + 1);
                            answerItem.label.setText(answer);
                            scaleToScreen(answerItem.view);
                            answerItem.checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The stored number is the label's 1-based position in
                                    // answerList, not its position on screen, so for a linked
                                    // question it counts in the full answer list. If two answers
                                    // share the same text, the first match is used.
                                    String text = (String) answerItem.label.getText();
                                    int index = answerList().indexOf(text);
                                    index++;
                                    if (answerItem.checkBox.isChecked()) {
                                        // The containment checks keep each number in the list at
                                        // most once.
                                        if (!currentQuestion.selectedAnswers.contains("" + (index))) {
                                            currentQuestion.selectedAnswers.add("" + (index));
                                        }
                                    } else {
                                        if (currentQuestion.selectedAnswers.contains("" + (index))) {
                                            currentQuestion.selectedAnswers.remove("" + (index));
                                        }
                                    }
                                }
                            });

                            checkBoxAnswers.addView(answerItem.view);
                        }
                        activeAnswerView = checkBoxAnswers;
                    }

                    //Do this when the layout is complete.
                    activeAnswerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself so the scroll reset and height check run
                            // once per question, not on every later layout.
                            activeAnswerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            scrollView.fullScroll(View.FOCUS_UP);
                            atBottom = false;
                            contentHeight = activeAnswerView.getMeasuredHeight();

                            // For example, answers 600px tall in a 900px viewport need no
                            // scrolling, so Continue accepts a choice at once.
                            if (contentHeight <= viewportHeight) {
                                //no need to scroll if the content is smaller than the viewport
                                atBottom = true;
                            } else {
                                atBottom = false;
                            }
                        }
                    });
                }
            }
        }
    }

    private void submitSurvey() {
        // A progress overlay covers the screen during the upload; the survey is marked completed
        // and the activity closed only in the success callback.
        progressScreen.setVisibility(View.VISIBLE);
        // The upload sends the survey id as a string, the uuid from SurveyManager, and the answer
        // string from buildAnswerString.
        final ParseObject surveyCompleteObj = new ParseObject("TNSSurveyComplete");
        surveyCompleteObj.put("complete", true);
        surveyCompleteObj.put("survey_id", survey.id + "");
        surveyCompleteObj.put("uuid", surveyStore.getUuid());
        surveyCompleteObj.put("answer_set", buildAnswerString());

        surveyCompleteObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    // not sent: the survey stays due, and Continue sends it again
                    progressScreen.setVisibility(View.GONE);
                    Snackbar.make(container, getString(R.string.error_submitting_survey_message, e.getLocalizedMessage()), Snackbar.LENGTH_LONG).show();
                    return;
                }
                // On success, completion is set on the shared SurveyManager survey and saveState
                // is called before the activity closes.
                surveyStore.survey.inProgress = false;
                surveyStore.survey.completed = true;
                surveyStore.saveState();
                finish();
            }
        });

    }

    /**
     * Chooses among 25 progress drawables; any number outside 1 to 25 shows the 25th.
     */
    private void setProgressImage(int progressNumber) {
        switch (progressNumber) {
            case 1:
                progressImage.setImageResource(R.drawable.bw_survey_progress_1);
                break;
            case 2:
                progressImage.setImageResource(R.drawable.bw_survey_progress_2);
                break;
            case 3:
                progressImage.setImageResource(R.drawable.bw_survey_progress_3);
                break;
            case 4:
                progressImage.setImageResource(R.drawable.bw_survey_progress_4);
                break;
            case 5:
                progressImage.setImageResource(R.drawable.bw_survey_progress_5);
                break;
            case 6:
                progressImage.setImageResource(R.drawable.bw_survey_progress_6);
                break;
            case 7:
                progressImage.setImageResource(R.drawable.bw_survey_progress_7);
                break;
            case 8:
                progressImage.setImageResource(R.drawable.bw_survey_progress_8);
                break;
            case 9:
                progressImage.setImageResource(R.drawable.bw_survey_progress_9);
                break;
            case 10:
                progressImage.setImageResource(R.drawable.bw_survey_progress_10);
                break;
            case 11:
                progressImage.setImageResource(R.drawable.bw_survey_progress_11);
                break;
            case 12:
                progressImage.setImageResource(R.drawable.bw_survey_progress_12);
                break;
            case 13:
                progressImage.setImageResource(R.drawable.bw_survey_progress_13);
                break;
            case 14:
                progressImage.setImageResource(R.drawable.bw_survey_progress_14);
                break;
            case 15:
                progressImage.setImageResource(R.drawable.bw_survey_progress_15);
                break;
            case 16:
                progressImage.setImageResource(R.drawable.bw_survey_progress_16);
                break;
            case 17:
                progressImage.setImageResource(R.drawable.bw_survey_progress_17);
                break;
            case 18:
                progressImage.setImageResource(R.drawable.bw_survey_progress_18);
                break;
            case 19:
                progressImage.setImageResource(R.drawable.bw_survey_progress_19);
                break;
            case 20:
                progressImage.setImageResource(R.drawable.bw_survey_progress_20);
                break;
            case 21:
                progressImage.setImageResource(R.drawable.bw_survey_progress_21);
                break;
            case 22:
                progressImage.setImageResource(R.drawable.bw_survey_progress_22);
                break;
            case 23:
                progressImage.setImageResource(R.drawable.bw_survey_progress_23);
                break;
            case 24:
                progressImage.setImageResource(R.drawable.bw_survey_progress_24);
                break;
            case 25:
                progressImage.setImageResource(R.drawable.bw_survey_progress_25);
                break;
            default:
                progressImage.setImageResource(R.drawable.bw_survey_progress_25);
                break;

        }
    }

    @Override
    public void onBottomReached() {
        // TNSScrollView calls this on each scroll that brings the end of the content into view. It
        // stays true until the next question's layout resets it.
        atBottom = true;
    }

    public void addRadioAnswers(ArrayList<String> answers, RadioGroup group) {

        // The outer loop runs once and adds a single vertical RadioGroup nested in the given
        // group. Its buttons get ids 1 to n in answer order, and uncheckOthers matches on these
        // ids.
        for (int i = 0; i < 1; i++) {
            RadioGroup myRadioGroup = new RadioGroup(this);
            myRadioGroup.setOrientation(RadioGroup.VERTICAL);

            // Tint for the radio circle: white when unchecked and the accent color when checked.
            // The minus sign negates the checked state.
            int colors[][] = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};

            ColorStateList colorStateList = new ColorStateList(
                    colors,
                    new int[]{
                            getResources().getColor(R.color.white),
                            getResources().getColor(R.color.accent_color)
                    }
            );

            for (int j = 0; j < answers.size(); j++) {
                final AppCompatRadioButton radioButton = new AppCompatRadioButton(this);
                radioButton.setId(j + 1);
                radioButton.setTextColor(getResources().getColor(R.color.white));
                radioButton.setSupportButtonTintList(colorStateList);
                String title = answers.get(j);
                radioButton.setText(title);
                radioButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // A radio question keeps a single selection: the list is cleared, then the
                        // clicked answer's 1-based position in answerList is stored.
                        currentQuestion.selectedAnswers.clear();
                        String text = (String) radioButton.getText();
                        int index = answerList().indexOf(text);
                        currentQuestion.selectedAnswers.add("" + (index + 1));

                        Integer buttonNumber = v.getId();
                        // Every other button of this question is unchecked, so only the clicked
                        // one stays checked.
                        uncheckOthers(buttonNumber);
                    }
                });
                radioButtons.add(radioButton);
                myRadioGroup.addView(radioButton);
            }
            group.addView(myRadioGroup);
        }
    }

    // The list the shown answers are numbered in: the alternate wording, or the question's own answers
    private ArrayList<String> answerList() {
        return currentQuestion.linkedQuestion == 0 && currentQuestion.useAlternate
                ? currentQuestion.alternateAnswers : currentQuestion.answers;
    }

    private void uncheckOthers(int id) {
        for (int i = 0; i < radioButtons.size(); i++) {
            if (radioButtons.get(i).getId() != id) {
                radioButtons.get(i).setChecked(false);
            }
        }

    }

    /**
     * Questions are joined by ',' and the numbers chosen within one question by '|', with one slot
     * per question even when nothing is chosen. For example, selections [2], [1,3] and [] give
     * "2,1|3,".
     */
    private String buildAnswerString() {
        String answerString = "";
        for (int i = 0; i < survey.questions.size(); i++) {
            SurveyQuestion q = survey.questions.get(i);
            for (int j = 0; j < q.selectedAnswers.size(); j++) {
                answerString += q.selectedAnswers.get(j);
                if (j != q.selectedAnswers.size() - 1)
                    answerString += "|";
            }
            if (i != survey.questions.size() - 1) {
                answerString += ",";
            }
        }
        return answerString;
    }
}
