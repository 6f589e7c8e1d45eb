package com.baidu.androidstore.ui;

import com.baidu.androidstore.appmanager.UpdateService;

class SettingsActivity$2 implements Runnable
{
    final SettingsActivity activity;
    
    SettingsActivity$2(final SettingsActivity activity2) {
        super();
        this.activity = activity2;
    }
    
    @Override
    public void run() {
        // This runs on the UI handler 3 s after upgrade tips are enabled and holds a reference to
        // the activity until then.
        UpdateService.startUpdateWithFlags(this.activity, true, true);
    }
}
