/*
 * An activity with no code of its own; tests use it as the target for request code 111.
 */
package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

public class ForumSettingsActivity extends AppCompatActivity {
}
