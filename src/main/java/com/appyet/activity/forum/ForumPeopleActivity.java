/*
 * An activity with no code of its own; tests expect the People row to open it.
 */
package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

public class ForumPeopleActivity extends AppCompatActivity {
}
