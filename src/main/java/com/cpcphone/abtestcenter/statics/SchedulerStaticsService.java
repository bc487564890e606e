/*
 * An IntentService that takes the sid from the intent and writes the current time and a cid of 1
 * into the abtestcenter_switch_config preferences, under keys built from that sid.
 */
package com.cpcphone.abtestcenter.statics;

import android.app.IntentService;
import android.content.Intent;

/**
 * Records when a switch of one sid was last reported as new (AbTest.reportSwitches).
 */
public class SchedulerStaticsService extends IntentService {

    public SchedulerStaticsService() {
        super("SchedulerStaticsService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A missing sid extra falls back to 0, so the keys become last_time_0 and cid_0.
        int sid = intent.getIntExtra("sid", 0);
        getSharedPreferences("abtestcenter_switch_config", MODE_PRIVATE).edit()
                .putLong(String.format("last_time_%d", sid), System.currentTimeMillis())
                .putInt(String.format("cid_%d", sid), 1)
                .apply();
    }
}
