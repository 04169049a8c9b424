/*
 * An activity with no code of its own, started for a result with request code 7.
 */
package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

public class ForumSignUpActivity extends AppCompatActivity {
}
