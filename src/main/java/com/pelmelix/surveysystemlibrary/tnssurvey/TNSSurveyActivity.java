/*
 * Runs a survey in a single screen, showing one question at a time and stepping through them with
 * slide animations. onCreate selects a survey from the intent extras, builds the UI and calls
 * startSurvey, retrying when the survey is not loaded yet. startSurvey moves questionIndex from 0
 * to 1 through loadQuestion. loadQuestion skips questions whose conditions fail or that offer
 * fewer than two answers, and submits once the index passes the last question. Answers are written
 * straight into the shared Survey's Answer objects, which later questions read for their
 * conditions and follow-up answer lists. submitSurvey reports the result on the full-screen
 * progress overlay and posts a SurveyCompletedEvent on success.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.pelmelix.surveysystemlibrary.R;
import com.pelmelix.surveysystemlibrary.tnssurvey.events.SurveyCompletedEvent;
import com.pelmelix.surveysystemlibrary.tnssurvey.events.SurveysUpdatedEvent;
import com.pelmelix.utilities.DisplayScaler;
import com.pelmelix.utilities.EventTracker;
import com.pelmelix.utilities.LayoutScaler;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives bottom-of-scroll callbacks from its TNSScrollView and survey-list updates from the
 * EventBus between onStart and onStop.
 */
public class TNSSurveyActivity extends AppCompatActivity implements TNSScrollView.OnBottomReachedListener {

    /**
     * Checked for null before use in startSurvey, so it can be cleared to turn off the BeginSurvey
     * event.
     */
    public EventTracker tracker = new EventTracker();
    private RadioGroup radioGroup;
    private LinearLayout checkBoxContainer, radioContainer;
    private TextView progressTitle, progressMessage, progressTextView, questionText;
    private ProgressBar progressBar;
    private Button progressOkButton, continueButton;
    private ImageView progressImage;
    private RelativeLayout progressScreen;
    private LinearLayout questionView;
    /**
     * Checkbox rows of the question on screen, cleared and rebuilt by every loadQuestion call; the
     * exclusive-answer logic walks this list.
     */
    private ArrayList<AnswerView> answerViews = new ArrayList<>();
    private Question currentQuestion;
    private Survey survey;
    private SurveyManager surveyManager;
    private TNSScrollView scrollView;
    /**
     * 1-based position of the displayed question: 0 means before the first question and
     * questionCount + 1 means past the last, which triggers submission.
     */
    private int questionIndex = 0;
    private int questionCount = 0;
    private View container;
    private static String TAG = TNSSurveyActivity.class.getSimpleName();
    /**
     * Set while a slide-out/slide-in pair runs so that repeated Next or Back presses are ignored
     * until the slide-in ends.
     */
    private boolean animating = false;
    private boolean introShowing = false;
    /**
     * Set when the last submission failed, which turns the progress Ok button into a retry of
     * submitSurvey instead of finish().
     */
    private boolean submitFailed = false;
    /**
     * Set only on the normal start path of startSurvey; the delayed retry and
     * onSurveysUpdatedEvent check it so the survey is not started twice.
     */
    private boolean surveyStarted = false;
    ColorStateList radioTintList;
    /**
     * Radio buttons of the question on screen; replaced with a new list by loadQuestion and read
     * by uncheckOtherRadios and updateTextSizes.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
    /**
     * Used to delay the automatic advance after a radio answer is tapped.
     */
    Handler handler = new Handler();
    /**
     * True while the text size dialog or popup is open, so the menu button cannot stack a second
     * one.
     */
    boolean menuOpen = false;
    int startAttempts = 0;

    /**
     * Slides the current question out to the right, loads the previous question at the end of that
     * animation, then slides it in from the left. The animating flag is cleared only when the
     * slide-in ends.
     */
    private void animateToPreviousQuestion(){

        if(animating){
            return;
        }
        Animation a = AnimationUtils.loadAnimation(TNSSurveyActivity.this, R.anim.slide_out_right);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Hidden while content swaps; loadQuestion shows it again if the newly loaded
                // question is already answered.
                continueButton.setVisibility(View.INVISIBLE);

                // May skip back over several questions, or call finish() when it steps before the
                // first one.
                goToPreviousQuestion();

                Animation anim = AnimationUtils.loadAnimation(TNSSurveyActivity.this, R.anim.slide_in_left);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Both views get the same Animation instance, so they move together.
                questionView.startAnimation(anim);
                scrollView.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Set before the animation starts so a second call made during the slide-out returns at
        // once.
        animating = true;
        questionView.startAnimation(a);
        scrollView.startAnimation(a);

    }

    /**
     * Dialog version of the text size chooser, used on API levels below Honeycomb where PopupMenu
     * is not available.
     */
    private void showTextSizeDialog() {

        if(menuOpen){
            return;
        }

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(TNSSurveyActivity.this);

        // Item positions 0 to 3 map to scale factors 0.8, 1.0, 1.2 and 1.4 in onClick below, so
        // the array must keep that order.
        String[] actionList = getResources().getStringArray(R.array.text_sizes);

        builder.setTitle("Options")
                .setItems(actionList, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int pos) {
                        if (pos == 0) {

                            surveyManager.setTextSize(TNSSurveyActivity.this, 0.8f);
                            updateTextSizes();
                        } else if (pos == 1) {
                            surveyManager.setTextSize(TNSSurveyActivity.this, 1.0f);
                            updateTextSizes();
                        } else if (pos == 2) {
                            surveyManager.setTextSize(TNSSurveyActivity.this, 1.2f);
                            updateTextSizes();
                        } else if (pos == 3) {
                            surveyManager.setTextSize(TNSSurveyActivity.this, 1.4f);
                            updateTextSizes();
                        }
                    }

                });

        // The dismiss listener clears menuOpen however the dialog closes, whether by choosing an
        // item, tapping outside it or pressing back.
        final Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                menuOpen = false;
            }
        });
        menuOpen = true;

        dialog.show();
    }

    /**
     * Shows the completed or early-exit message, attaches the last known location if permission
     * allows, and sends the responses. The overlay's Ok button stays hidden until the submit
     * callback runs.
     */
    private void submitSurvey() {

        // Cleared before each attempt so a retry that succeeds ends with finish() on Ok.
        submitFailed = false;
        boolean completed = false;
        String title = getResources().getString(R.string.survey_completed_title);
        String message = getResources().getString(R.string.survey_completed_message);

        progressOkButton.setText(R.string.ok);

        // The outcome is judged only by the last question's answered flag. For example, leaving
        // the final question unanswered gives the early-exit title, with the survey's
        // earlyExitMessage used when it is set.
        if (!survey.questions.get(survey.questions.size() - 1).answered) {
            title = getResources().getString(R.string.survey_exit_early_title);
            message = getResources().getString(R.string.survey_exit_early_message);
            if(survey.earlyExitMessage != null){
                message = survey.earlyExitMessage;
            }
        }else{
            if(survey.completedMessage != null){
                message = survey.completedMessage;
            }
            completed = true;
        }

        continueButton.setVisibility(View.INVISIBLE);
        // The fourth argument is showSpinner, so the spinner shows only for a completed survey; an
        // early exit shows the message without one.
        showProgressScreen(true, title, message, completed);
        // Hidden until the submit callback, so the user cannot leave or retry while the request is
        // in flight.
        progressOkButton.setVisibility(View.INVISIBLE);

        // Either fine or coarse permission is enough, because the passive provider only returns
        // fixes that other providers have already produced.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
            // May be null when no fix is cached; it is passed to the manager as is.
            Location l = service.getLastKnownLocation("passive");
            surveyManager.setLastLocation(l);
        }

        // The callback sets views directly, so it relies on SurveyManager invoking it on the main
        // thread.
        surveyManager.submitResponses(new SubmitCallback() {

            @Override
            public void onComplete(ParseException e, ParseObject parseObject) {

                // Hidden in both branches, which also covers the early-exit case where it was
                // never shown.
                progressBar.setVisibility(View.INVISIBLE);

                if (e == null) {

                    progressOkButton.setVisibility(View.VISIBLE);

                    EventBus.getDefault().post(new SurveyCompletedEvent(survey));
                } else {

                    // The Try again label plus this flag make onProgressOkClicked call
                    // submitSurvey again.
                    submitFailed = true;
                    progressOkButton.setVisibility(View.VISIBLE);
                    progressTitle.setText(R.string.error);
                    progressMessage.setText(getString(R.string.error_submitting_survey_message, e.getLocalizedMessage()));
                    progressOkButton.setText(R.string.try_again);
                }

            }
        });
    }

    /**
     * One step forward or back through loadQuestion, with no animation; the animate methods call
     * these at the midpoint of their transitions.
     */
    private void goToNextQuestion() {

        loadQuestion(1);
    }

    private void goToPreviousQuestion() {
        loadQuestion(-1);
    }

    /**
     * Returns false when the manager has no usable survey yet, so the caller can retry later; on
     * success it loads the first shown question and then decides which overlay to show on top of
     * it.
     */
    private boolean startSurvey() {

        startAttempts++;

        if(loadSurvey()){
            goToNextQuestion();

            // A survey already finished shows the completed message with no Ok button.
            // surveyStarted is left false on this path, so a later SurveysUpdatedEvent runs
            // startSurvey again.
            if(survey.finished){
                continueButton.setVisibility(View.INVISIBLE);
                showProgressScreen(true, getResources().getString(R.string.survey_completed_title), getResources().getString(R.string.survey_completed_message), false);
                return true;
            }

            // An intro message keeps the overlay up with an Ok button; onProgressOkClicked then
            // hides it through the introShowing flag.
            if(survey.introMessage != null){
                showProgressScreen(true, survey.introTitle, survey.introMessage, false);
                progressOkButton.setVisibility(View.VISIBLE);
                introShowing = true;
            }else{
                showProgressScreen(false, null, null, false);
            }

            if(tracker != null){
                tracker.trackEvent("BeginSurvey");
            }

            surveyStarted = true;
            return true;

        }

        return false;

    }

    /**
     * Copies the manager's current survey and resets the index to 0; a survey with a null or empty
     * question list returns false, so startSurvey does not start.
     */
    private boolean loadSurvey(){

        survey = surveyManager.currentSurvey;
        if (survey != null && survey.questions != null) { // if it has question, then it's ready to use

            questionCount = survey.questions.size();
            questionIndex = 0;

            Log.i(TAG, "Start Survey - " + survey.toString() + ", " + questionCount);
            if(questionCount != 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Advances only when the current question is answered. On the last question it calls
     * goToNextQuestion without an animation, which pushes the index past questionCount and
     * submits.
     */
    private void onContinueClicked() {
        if (currentQuestion.answered) {
            if (questionIndex == questionCount) {
                goToNextQuestion();
            } else {
                animateToNextQuestion();
            }
        } else {
            // The Dismiss action has an empty listener because the snackbar closes itself when its
            // action is tapped.
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.container), getResources().getString(R.string.answer_the_question), Snackbar.LENGTH_SHORT);
            snackbar.setAction(getResources().getString(R.string.dismiss_caps), new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));

            snackbar.show();

        }
    }

    /**
     * The overlay's Ok button has three roles, checked in this order: close the intro, retry a
     * failed submit, or leave the activity after a finished or early-exit screen.
     */
    private void onProgressOkClicked() {

        if(introShowing){

            showProgressScreen(false, null, null, false);
            introShowing = false;

        }else{
            if(submitFailed){
                submitSurvey();
            }else{
                finish();
            }
        }
    }

    /**
     * Replaces the default action bar with the custom tns_action_bar layout and wires its back
     * area and menu button. The custom view must be set before its parent Toolbar and child views
     * are looked up.
     */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.tns_action_bar);
        actionBar.setElevation(0.0f);

        //removes the toolbar insets and padding so the custom action bar spans the full width
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0,0);
        parent.setPadding(0, 0, 0, 0);

        LinearLayout backButtonLayout = (LinearLayout) findViewById(R.id.back_button_layout);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        View holder = findViewById(R.id.fragment_actionbar_holder);

        // A headerColor of 0 keeps the colours from the layout.
        if(surveyManager.headerColor != 0){
            holder.setBackgroundDrawable(new ColorDrawable(surveyManager.headerColor));
            backButtonLayout.setBackgroundDrawable(new ColorDrawable(surveyManager.headerColor));
        }

        // Falls back to the generic survey string when the manager has no title.
        TextView actionBarText = (TextView) findViewById(R.id.actionBarText);
        if (surveyManager.title != null) {
            actionBarText.setText(surveyManager.title);
        } else {
            actionBarText.setText(getResources().getString(R.string.survey));
        }

        ImageButton menuButton = (ImageButton) findViewById(R.id.menuButton);

        //sets the default listener to the dialog menu to support below 3.0 devices
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Chooses the dialog or the popup at tap time from the running API level.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                    TNSSurveyActivity.this.showTextSizeDialog();
                }else{
                    TNSSurveyActivity.this.showTextSizeMenu(view);
                }
            }
        });

        applyScaling(findViewById(R.id.fragment_actionbar_holder));
    }

    /**
     * Finds the views and sets their starting state: overlay gone, Ok and Continue hidden, text at
     * the manager's size. It then scales the whole container to the screen.
     */
    private void bindViews() {

        container = findViewById(R.id.container);
        scrollView = (TNSScrollView) findViewById(R.id.scroll_view);
        progressTextView = (TextView) findViewById(R.id.progress_text_view);

        // Progress text is optional per SurveyManager; once hidden it stays gone even though
        // loadQuestion keeps updating its text.
        if(!surveyManager.showProgressText){
            progressTextView.setVisibility(View.GONE);
        }

        progressImage = (ImageView) findViewById(R.id.progress_image);
        progressImage.setVisibility(View.INVISIBLE);

        questionText = (TextView) findViewById(R.id.question);
        // Uses the unscaled manager size here, while updateTextSizes multiplies by
        // LayoutScaler.getScaler.
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, surveyManager.getTextSize(this));

        continueButton = (Button) findViewById(R.id.continue_button);

        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header_view);
        questionView = (LinearLayout) findViewById(R.id.question_view);

        checkBoxContainer = (LinearLayout) findViewById(R.id.check_box_answers);
        radioContainer = (LinearLayout) findViewById(R.id.radio_answers);
        radioGroup = (RadioGroup) findViewById(R.id.radio_holder);
        progressScreen = (RelativeLayout) findViewById(R.id.progress_screen);
        //sets the progress screen to hidden
        progressScreen.setVisibility(View.GONE);
        // Returning true consumes every touch, so while the overlay is visible the question views
        // behind it cannot be tapped.
        progressScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressTitle = (TextView) findViewById(R.id.tvProgressTitle);
        progressMessage = (TextView) findViewById(R.id.tvProgressMessage);
        progressOkButton = (Button) findViewById(R.id.progressOkButton);
        progressOkButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    onProgressOkClicked();
                                                }
                                            }


        );
        progressOkButton.setVisibility(View.INVISIBLE);
        continueButton.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View v) {
                                                  onContinueClicked();
                                              }
                                          }

        );
        //hidden by default until loadQuestion shows it
        continueButton.setVisibility(View.INVISIBLE);

        // Scaling runs after all lookups and initial visibility changes, so every child of the
        // container is present when it is scaled.
        applyScaling(container);

        scrollView.setOnBottomReachedListener(this);

    }

    /**
     * Called when the scroll view scrolls to the bottom of the container
     */
    @Override
    public void onBottomReached() {
    }

    /**
     * Mirror of animateToPreviousQuestion: slides left to right and loads the next question at the
     * midpoint.
     */
    private void animateToNextQuestion() {


        // Guards against double taps and against the 500 ms radio auto-advance firing while a
        // transition is already running.
        if(animating){
            return;
        }

        //This is the previous question
        Animation a = AnimationUtils.loadAnimation(TNSSurveyActivity.this, R.anim.slide_out_left);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                //hides the button to avoid seeing it during the animation
                continueButton.setVisibility(View.INVISIBLE);

                //sets the view to the next question
                goToNextQuestion();
                //animation for the new question coming in from the right
                Animation anim = AnimationUtils.loadAnimation(TNSSurveyActivity.this, R.anim.slide_in_right);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        //stops animating until the next animation will occur
                        animating = false;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                //starts the reverse animation on the question view
                questionView.startAnimation(anim);
                scrollView.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //starts the slide out animation to the left
        animating = true;
        questionView.startAnimation(a);
        scrollView.startAnimation(a);
    }

    /**
     * Back steps to the previous question with an animation instead of closing the activity;
     * leaving happens when loadQuestion steps to index 0 and calls finish().
     */
    @Override
    public void onBackPressed() {

        // Once startSurvey or loadSurvey has run, the index stays between 0 and questionCount + 1,
        // so this test holds whenever a question is on screen.
        if((questionIndex >= 0 && questionIndex <= questionCount)){
            animateToPreviousQuestion();
        }

    }

    /**
     * Resizes a view tree from a 720x1280 design size to the device screen through LayoutScaler;
     * null views are ignored.
     */
    private void applyScaling(View view) {
        if (view != null) {
            Point screenSize = DisplayScaler.getScreenSize(this);
            Point designSize = new Point(720, 1280);
            LayoutScaler.scaleView(view, screenSize, designSize);
        }
    }

    /*
   * load Question
   * will load question based on questionIndex;
   */
    private void loadQuestion(int step) {

        // The index changes first and every skip recurses with the same step, so skipped questions
        // are passed over in the direction of travel.
        questionIndex += step;
        Log.i(TAG, "load Question: " + questionIndex + ", " + step + ", from " + (questionIndex - step));

        // Progress is saved before the bounds checks, so even 0 or questionCount + 1 is stored for
        // the current survey id.
        surveyManager.saveProgress(questionIndex, surveyManager.getCurrentSurveyId());

        // Stepping past the last question submits instead of showing anything.
        if (questionIndex > questionCount) {
            submitSurvey();
            return;
        }

        // Stepping before the first question closes the activity.
        if (questionIndex - 1 < 0) {
            finish();
            return;
        }

        //set the button so that it labeled either next or done
        if (questionIndex == questionCount) {
            continueButton.setText(R.string.done);
        } else {
            continueButton.setText(R.string.next);
        }

        // All answer views of the previous question are removed before the new one is built, so
        // only the current question's answers receive clicks.
        radioGroup.removeAllViews();
        checkBoxContainer.removeAllViews();
        answerViews.clear();


        // A fresh list, so uncheckOtherRadios and updateTextSizes never touch buttons from earlier
        // questions.
        radioButtons = new ArrayList<RadioButton>();

        // questionIndex is 1-based, hence the -1.
        currentQuestion = survey.questions.get(questionIndex - 1);

        try {
            // The condition is groups split on '-', each 'questionNumber:id,id,!id'. For example,
            // "2:5,7" shows this question only if answer 5 or 7 of question 2 is checked, while
            // "3:!4" shows it unless answer 4 of question 3 is checked.
            String condition = currentQuestion.condition;

            if (condition != null && !condition.equalsIgnoreCase("")) {

                // Starts as skip and is shared by all groups: a later group can switch the result
                // either way, so the last deciding group wins.
                boolean skip = true;

                List<String> groupConditions = Arrays.asList(condition.split("-"));

                for (int i = 0; i < groupConditions.size(); i++) {
                    String groupCondition = groupConditions.get(i);
                    int index = groupCondition.indexOf(":");
                    // This local shadows the field; it is the 1-based number of the question the
                    // group refers to, parsed from before the colon.
                    int questionIndex = Integer.parseInt(groupCondition.substring(0, index));
                    // Negated ids stay in this list with their '!', so they can never match a
                    // positive answer id below.
                    List<String> answerIds = Arrays.asList(groupCondition.substring(index + 1, groupCondition.length()).split(","));
                    List<String> negativeIds = new ArrayList<>();
                    for (String id : answerIds) {
                        if (id.indexOf('!') == 0) {
                            negativeIds.add(id.substring(1));
                        }
                    }

                    //negated ids show the question unless one of them is chosen
                    if (negativeIds.size() != 0) {
                        skip = false;
                    }

                    // Records whether the referenced question has any checked answer at all.
                    boolean answered = false;
                    // The referenced question must be in range; a group without a colon or with a
                    // bad number throws into the catch below, and this question is then shown.
                    Question conditionQuestion = survey.questions.get(questionIndex - 1);
                    for (int j = 0; j < conditionQuestion.answers.size(); j++) {
                        if (conditionQuestion.answers.get(j).checked) {
                            answered = true;
                        }
                        //if the conditional id is chosen, then we should show the question
                        if (conditionQuestion.answers.get(j).checked && answerIds.contains(Integer.toString(conditionQuestion.answers.get(j).id))) {
                            skip = false;
                        }

                        // A checked negated answer forces a skip and stops scanning this group.
                        if (conditionQuestion.answers.get(j).checked && negativeIds.contains(Integer.toString(conditionQuestion.answers.get(j).id))) {
                            skip = true;
                            break;
                        }
                    }

                    // With negated ids, an unanswered referenced question also hides this one; for
                    // "3:!4", nothing checked on question 3 means skip.
                    if (negativeIds.size() != 0 && !answered) {
                        skip = true;
                    }
                }

                //skip the question if conditions aren't met
                if (skip) {
                    // Recursing returns from this frame at once, so none of the display code below
                    // runs for a skipped question.
                    loadQuestion(step);
                    return;
                }
            }
        } catch (Exception e) {
            // A malformed condition is logged and the question is shown as if it had no condition.
            Log.i(TAG, "Error Parsing Condition: " + e.getMessage());
        }

        questionText.setText(Html.fromHtml(currentQuestion.text));
        String progressText = getResources().getString(R.string.question_number_progress, questionIndex, questionCount);
        progressTextView.setText(progressText);
        // Values run from 1/questionCount up to 1.0; for example, question 3 of 12 gives 0.25,
        // which selects the progress drawable.
        double progress = (double) questionIndex / (double) questionCount;

        setProgressImage(progress);

        ArrayList<Answer> answers = new ArrayList<>();

        //a follow up question only offers the answers checked in its parent question
        if (currentQuestion.parentIndex != 0) {

            // parentIndex is 1-based like questionIndex. Only answers whose id matches a checked
            // parent answer are offered, so the parent's answers must be loaded first.
            Question q = survey.questions.get(currentQuestion.parentIndex - 1);
            for (int j = 0; j < q.answers.size(); j++) {
                Answer a = q.answers.get(j);

                if (a.checked) {
                    for (int i = 0; i < currentQuestion.answers.size(); i++) {
                        Answer answer = currentQuestion.answers.get(i);
                        if (answer.id == a.id) {
                            answers.add(answer);
                        }
                    }
                }
            }
        } else {
            for (Answer a : currentQuestion.answers) {
                answers.add(a);
            }
        }

        //if there are fewer than two answers based on the question conditions, then skip the question
        if (answers.size() < 2) {
            // With zero or one option there is nothing to choose, so the question is skipped in
            // the current direction, just like a failed condition.
            loadQuestion(step);
            return;
        }

        // Revisiting an answered question shows Continue at once; otherwise it appears after the
        // first answer tap.
        if (currentQuestion.answered) {
            continueButton.setVisibility(View.VISIBLE);
        } else {
            continueButton.setVisibility(View.GONE);
        }

        // Type 0 is single choice with radio buttons; any other type is multiple choice with
        // checkbox rows.
        if (currentQuestion.type == 0) {
            radioContainer.setVisibility(View.VISIBLE);
            checkBoxContainer.setVisibility(View.GONE);

            addRadioAnswers(answers, radioGroup);

        } else {

            radioContainer.setVisibility(View.GONE);
            checkBoxContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < answers.size(); i++) {

                final Answer answer = answers.get(i);
                // Each row keeps its Answer, so the click handler can change the shared model and
                // its sibling rows.
                final AnswerView answerView = new AnswerView(this);
                answerView.answer = answer;

                answerView.checkBox.setChecked(answer.checked);

                answerView.textView.setText(Html.fromHtml(answer.text));
                answerView.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, surveyManager.getTextSize(this));

                applyScaling(answerView.root);

                answerView.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {


                        continueButton.setVisibility(View.VISIBLE);

                        // The Answer object is shared with the Survey, so this change is what
                        // later conditions and follow-up questions see.
                        answerView.answer.checked = answerView.checkBox.isChecked();

                        // Checking an exclusive answer clears every other row. Checking or
                        // unchecking a non-exclusive one clears any exclusive row, so the two
                        // kinds are never checked together.
                        if (answerView.answer.exclusive && answerView.answer.checked) {

                            for (AnswerView view : answerViews) {
                                if (answerView.answer.id != view.answer.id) {
                                    view.answer.checked = false;
                                    view.checkBox.setChecked(false);
                                }
                            }


                        } else {
                            //make sure if any one object is checked that even if unchecks the exclusive object
                            if (!answerView.answer.exclusive) {
                                for (AnswerView view : answerViews) {
                                    if (view.answer.exclusive) {
                                        view.answer.checked = false;
                                        view.checkBox.setChecked(false);
                                    }
                                }
                            }

                        }

                        // Recomputed from all offered answers, so unchecking the last checked box
                        // marks the question unanswered again.
                        currentQuestion.answered = false;

                        for (Answer a : answers) {
                            if (a.checked) {
                                currentQuestion.answered = true;
                                break;
                            }
                        }
                    }
                });

                checkBoxContainer.addView(answerView.root);
                answerViews.add(answerView);
            }

        }

    }

    /**
     * Unchecks every radio button whose view id differs from the tapped one; view ids are 1..n per
     * question, set in addRadioAnswers.
     */
    private void uncheckOtherRadios(int id) {

        for (int i = 0; i < radioButtons.size(); i++) {
            if (radioButtons.get(i).getId() != id) {
                radioButtons.get(i).setChecked(false);
            }

        }


    }

    /**
     * Builds one vertical RadioGroup of buttons for the given answers and adds it to the passed
     * group. A tap records the choice in the Answer objects and advances automatically after half
     * a second.
     */
    public void addRadioAnswers(final ArrayList<Answer> answers, final RadioGroup radioGroup) {


        // The loop body runs exactly once, so one inner group is created per call.
        for (int i = 0; i < 1; i++) {


            RadioGroup radioGroupNew = new RadioGroup(TNSSurveyActivity.this);
            radioGroupNew.setOrientation(RadioGroup.VERTICAL);

            for (int j = 0; j < answers.size(); j++) {

                AppCompatRadioButton radioButton = new AppCompatRadioButton(this);
                // View ids are positions starting at 1, used by uncheckOtherRadios; the Answer id
                // goes in the tag, which the click handler matches.
                radioButton.setId(j + 1);
                radioButton.setTag(answers.get(j).id);
                radioButton.setTextColor(getResources().getColor(R.color.white));
                radioButton.setSupportButtonTintList(radioTintList);
                radioButton.setText(Html.fromHtml(answers.get(j).text));
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, surveyManager.getTextSize(this));
                radioButton.setChecked(answers.get(j).checked);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tag holds the Answer id, so only that answer ends up checked and all
                        // other answers of this question are cleared.
                        Integer id = (Integer) radioButton.getTag();

                        for (Answer a : answers) {

                            if (id == a.id) {
                                a.checked = true;
                            } else {
                                a.checked = false;
                            }
                            continue;

                        }

                        // Any radio tap answers the question, since a radio button cannot be
                        // unchecked by tapping it.
                        currentQuestion.answered = true;

                        Integer viewId = v.getId();

                        uncheckOtherRadios(viewId);

                        handler.removeCallbacksAndMessages(null); // a second tap goes on once
                        // After 500 ms the same path as the Continue button runs, so the last
                        // question submits and the others animate to the next one.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                onContinueClicked();
                            }
                        }, 500);

                    }
                });

                radioButtons.add(radioButton);

                radioGroupNew.addView(radioButton);
                radioButton.setPadding(0, 10, 0, 10);

                applyScaling(radioButton);
            }

            radioGroup.addView(radioGroupNew);
        }


    }

    /**
     * Reapplies the manager's text size, multiplied by the layout scale factor, to the question
     * text, each checkbox row's text and each radio button of the current question.
     */
    public void updateTextSizes() {
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutScaler.getScaler(this) * surveyManager.getTextSize(this));

        for (int i = 0; i < checkBoxContainer.getChildCount(); i++) {
            View current = checkBoxContainer.getChildAt(i);
            if (current != null) {
                // Checkbox rows are found through their R.id.textview child; rows without one are
                // left unchanged.
                TextView current_questions_text = (TextView) current.findViewById(R.id.textview);
                if (current_questions_text != null) {
                    current_questions_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutScaler.getScaler(this) * surveyManager.getTextSize(this));
                }
            }
        }

        for (RadioButton b : radioButtons) {
            b.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutScaler.getScaler(this) * surveyManager.getTextSize(this));
        }

    }

    /**
     * Shows or hides the full-screen overlay; title and message are only set when it is shown. The
     * spinner visibility is set in both cases, so hiding the overlay with showSpinner false also
     * hides the spinner.
     */
    private void showProgressScreen(boolean b, String title, String message, boolean showSpinner) {

        if (b) {
            progressScreen.setVisibility(View.VISIBLE);
            progressTitle.setText(title);
            progressMessage.setText(message);

        } else {
            progressScreen.setVisibility(View.GONE);
        }

        progressBar.setVisibility(showSpinner ? View.VISIBLE : View.INVISIBLE);


    }

    /**
     * The drawable comes from SurveyManager for the given fraction; the image stays invisible from
     * bindViews until the first question loads.
     */
    private void setProgressImage(double progress) {
        progressImage.setImageDrawable(surveyManager.getProgressDrawable(progress));
        progressImage.setVisibility(View.VISIBLE);
    }

    /**
     * PopupMenu needs Honeycomb or later; the menu button reaches this method only on those API
     * levels.
     */
    @SuppressLint("NewApi")
    private void showTextSizeMenu(View v){

        // Like the dialog version, it refuses to open while another text size menu is showing.
        if(menuOpen){
            return;
        }

        PopupMenu popupMenu;
        popupMenu = new PopupMenu(TNSSurveyActivity.this,v);
        popupMenu.getMenuInflater().inflate(R.menu.text_size_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {


                // Cleared on selection as well as in the dismiss listener, so the flag is reset
                // whichever callback arrives first.
                menuOpen = false;

                if(menuItem.getItemId() == R.id.small){
                    surveyManager.setTextSize(TNSSurveyActivity.this, 0.8f);
                    updateTextSizes();
                }else if(menuItem.getItemId() == R.id.medium){
                    surveyManager.setTextSize(TNSSurveyActivity.this, 1.0f);
                    updateTextSizes();
                }else if(menuItem.getItemId() == R.id.large){
                    surveyManager.setTextSize(TNSSurveyActivity.this, 1.2f);
                    updateTextSizes();
                }else if(menuItem.getItemId() == R.id.xlarge){
                    surveyManager.setTextSize(TNSSurveyActivity.this, 1.4f);
                    updateTextSizes();
                }



                return true;
            }
        });


        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                menuOpen = false;
            }
        });

        // Set just before show so the guard above covers taps made while the popup is open.
        menuOpen = true;
        popupMenu.show();
    }

    /**
     * Selects the survey named by the optional "id" extra before building views, because
     * setupActionBar and bindViews read SurveyManager settings. It then shows a loading overlay
     * and tries to start the survey.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tns_survey_library_activity);
        surveyManager = SurveyManager.getInstance(this);

        // Without extras or an "id", the manager keeps whatever survey it already has selected.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String id = b.getString("id");
            if (id != null) {
                surveyManager.selectSurvey(id);
            }
        }

        // Radio tint: white when unchecked and the accent colour when checked, matching the white
        // answer text.
        radioTintList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.accent_color)
                }
        );

        setupActionBar();
        bindViews();

        // A null title with the spinner on; startSurvey replaces or hides this overlay once a
        // survey loads.
        showProgressScreen(true, null, "Loading...", true);

        Log.i(TAG, "Creating Survey...");
        //load the survey if it is already stored otherwise retry in 2 seconds
        if(!startSurvey()){
           // A single retry after 2 seconds; later attempts rely on SurveysUpdatedEvent. The
           // surveyStarted check covers the case where that event already started the survey.
           new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                   if (!surveyStarted) {
                       startSurvey();
                   }
               }
           }, 2000);
        }

    }

    /**
     * The subscriber is registered only while the activity is started, so survey updates arriving
     * while it is stopped are not delivered to it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Delivered on the main thread, so startSurvey can touch views; it starts the survey only if
     * no earlier attempt succeeded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSurveysUpdatedEvent(SurveysUpdatedEvent event) {
        Log.i(TAG, "Surveys Updated");

        if (!surveyStarted) {
            startSurvey();
        }
    }

}
