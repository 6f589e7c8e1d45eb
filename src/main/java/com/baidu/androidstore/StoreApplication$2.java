package com.baidu.androidstore;

import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.startup.task.SyncTask;
import com.baidu.androidstore.upgrade.UpgradeManager;
import com.baidu.androidstore.upgrade.compat.Compat91MMHelper;
import com.baidu.androidstore.user.UserManager;

/**
 * Background part of initUserManager: the upgrade check, then the account reload, the session
 * start, and finally the Compat91MMHelper upgrade.
 */
class StoreApplication$2 extends SyncTask {
	final StoreApplication application;

	StoreApplication$2(StoreApplication application, String s) {
		super(s);
		this.application = application;
	}

	@Override
	public void execute() {
		UpgradeManager.getInstance(application.getApplicationContext())
				.checkUpgrade();
		AccountManager.getInstance().reloadAccount();
		UserManager.getInstance().startSession();
		Compat91MMHelper.upgrade(application.getApplicationContext());
	}
}
