package com.jaltaro.medicalrecords.activity.base;

import android.support.v7.app.AppCompatActivity;

import com.jaltaro.medicalrecords.network.lib.BaseNetworkTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. Tasks handed to addTaskForCallbackClearing lose their listener when the
 * screen is destroyed, so a reply that arrives later reaches nobody.
 */
public abstract class BaseActivity extends AppCompatActivity {

    List<BaseNetworkTask> tasksForCallbackClearing = new ArrayList<>();

    public void addTaskForCallbackClearing(BaseNetworkTask task) {
        tasksForCallbackClearing.add(task);
    }

    @Override
    protected void onDestroy() {
        for (BaseNetworkTask task : tasksForCallbackClearing) {
            task.removeNetworkListener();
        }
        tasksForCallbackClearing.clear();
        super.onDestroy();
    }
}
