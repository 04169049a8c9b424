/*
 * Hosts one module's ForumAccountFragment in the content area and reloads it when sign-in or
 * sign-up returns RESULT_OK. The module id is remembered so that the reload targets the same
 * module.
 */
package com.appyet.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.forum.account.ForumAccountFragment;

public class MainActivity extends AppCompatActivity {

    public long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an ARG_MODULE_ID extra the app opens module 1.
        showModule(false, false, getIntent().getLongExtra("ARG_MODULE_ID", 1));
    }

    /** Shows the module's account screen; an existing one stays unless reload is asked. */
    public void showModule(boolean reload, boolean addToBackStack, long moduleId) {
        this.moduleId = moduleId;
        // After a recreation the restored fragment is kept; moduleId is updated first, so later
        // reloads still use the new value.
        if (!reload && getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            return;
        }
        ForumAccountFragment fragment = new ForumAccountFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", moduleId);
        fragment.setArguments(args);
        // replace swaps out any existing account screen, so a reload builds a fresh fragment that
        // loads again.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: sign-in, 7: sign-up; the account is loaded again with what they stored
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            showModule(true, false, moduleId);
        }
    }
}
