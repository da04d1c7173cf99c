/*
 * Lets the user pick one of ten fixed security questions and type an answer, saved through Utils
 * under "SecurityQuestion" and "SecurityAnswer". PatternLockActivity's recovery dialog later shows
 * that question and checks the answer. Each spinner selection saves its question at once, while
 * the answer is saved only on submit, which then opens AppListActivity and closes this screen.
 */
package app.rallavio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.rallavio.R;
import app.rallavio.utils.AlertMessages;
import app.rallavio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SecurityQuestionActivity extends ActionBarActivity {
    private Spinner spinnerQuestion;
    private String TAG = "SecurityQuestionActivity";
    private List<String> listQuestions;
    private EditText etAnswer;
    private TextView tvSubmit;
    private AlertMessages message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);

        spinnerQuestion = (Spinner) findViewById(R.id.sp_questions);
        etAnswer = (EditText) findViewById(R.id.et_answer);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        message = new AlertMessages(this);
        // List order sets the spinner positions; the value saved is the question text itself, not
        // its index.
        listQuestions = new ArrayList<String>();
        listQuestions.add("What is your pet\u2019s name?");
        listQuestions.add("What is your favorite movie?");
        listQuestions.add("Which phone number do you remember most from your childhood?");
        listQuestions.add("What was your childhood nickname?");
        listQuestions.add("What was your besty name?");
        listQuestions.add("What is your favorite game");
        listQuestions.add("What is your favorite food");
        listQuestions.add("Name of your first Love");
        listQuestions.add("What is your BirthDate");
        listQuestions.add("In what city were you born?");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listQuestions);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerQuestion.setAdapter(dataAdapter);
        // Each selection overwrites the stored question. A Spinner also reports its initial
        // selection, so the first question is saved even if the user never changes it.
        spinnerQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String question = parent.getItemAtPosition(position).toString();

                Utils.saveToUserDefaults(SecurityQuestionActivity.this, "SecurityQuestion", question);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty answer only shows a prompt and saves nothing.
                if (!(etAnswer.getText().toString().isEmpty()) && etAnswer.getText().toString() != null) {
                    String answer = etAnswer.getText().toString();
                    // The answer is stored exactly as typed, and PatternLockActivity compares it
                    // case-sensitively.
                    Utils.saveToUserDefaults(SecurityQuestionActivity.this, "SecurityAnswer", answer);
                    Intent i = new Intent(SecurityQuestionActivity.this, AppListActivity.class);
                    startActivityForResult(i, 1);
                    // This screen finishes right after starting AppListActivity, so it does not
                    // stay on the back stack.
                    finish();
                } else {
                    message.showCustomMessage("Please type your answer.");
                }
            }
        });


    }

    /**
     * An OK result for request 1 is passed on to this screen's caller before it finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


}
