/*
 * Collects a user name and password and stores them for the module named by ARG_MODULE_ID; no
 * forum request is made here.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.core.data.model.ForumSession;
import com.appyet.context.ApplicationContext;
import com.nunnasia.R;

/** Takes the forum user name and password, stores them for the module's session and hands RESULT_OK back. */
public class ForumSignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in_button).setOnClickListener(v -> {
            ApplicationContext appContext = (ApplicationContext) getApplicationContext();
            // A missing extra falls back to module 0, whose session getSession creates on demand.
            ForumSession session = appContext.forumManager.getSession(getIntent().getLongExtra("ARG_MODULE_ID", 0));
            // getText never yields null here, so an empty field is stored as an empty string
            // rather than removing the key.
            appContext.preferenceManager.setForumUserName(session, ((EditText) findViewById(R.id.user_name)).getText().toString());
            appContext.preferenceManager.setForumPassword(session, ((EditText) findViewById(R.id.password)).getText().toString());
            setResult(RESULT_OK);
            finish();
        });
    }
}
