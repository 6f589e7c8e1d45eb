/*
 * Lazily created singleton that holds the scan-result store and several cache holders, plus static
 * helpers that build a scan provider and report which packages from a fixed table are installed.
 * Other classes reach the store through getInstance().getStore(), as ManagerListener does when it
 * saves results.
 */
package com.baidu.androidstore.clean.scan.manager;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.appscan.task.AppCleanScanner;
import com.baidu.androidstore.clean.appscan.task.ScanResultCache;
import com.baidu.androidstore.clean.net.PackageHelper;
import com.baidu.androidstore.clean.scan.model.CacheStore;
import com.baidu.androidstore.clean.scan.model.ScanProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleanManager {

	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile CleanManager instance = null;
	private CacheStore store;
	private CacheManager manager;
	private CacheOwner listenerSet;

	private ScanHolder scanState;
	/**
	 * Fixed table of package names, each mapped to a drawable; getInstalledPackages reads only its
	 * keys.
	 */
	private static Map<String, Integer> packageIcons;

	static {
		packageIcons = new HashMap<String, Integer>();

		packageIcons.put("com.bbm", R.drawable.icon_package_broken);
		packageIcons.put("com.uc.browser.en", R.drawable.icon_package_broken);
		packageIcons.put("com.nemo.vidmate", R.drawable.icon_package_broken);
		packageIcons.put("com.whatsapp", R.drawable.icon_package_broken);
		packageIcons.put("com.facebook.katana", R.drawable.icon_package_broken);
		packageIcons.put("jp.naver.line.android", R.drawable.icon_package_broken);
		packageIcons.put("com.instagram.android", R.drawable.icon_package_broken);
	}

	private CleanManager() {
		scanState = new ScanHolder();
		store = new ScanResultCache();
		manager = new CacheManager();
		listenerSet = new CacheOwner();
	}

	public static CleanManager getInstance() {
		if (instance == null) {
			synchronized (CleanManager.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// building an instance.
				if (instance == null) {
					instance = new CleanManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Each call builds a new scanner on the application context rather than returning a shared
	 * one.
	 */
	public static ScanProvider createProvider() {
		return new AppCleanScanner(StoreApplication.getAppContext()
				.getApplicationContext());
	}

	public static List<String> getInstalledPackages() {
		List<String> result = new ArrayList<String>();
		// HashMap iteration makes the result order unspecified; an empty list means no package
		// from the table is installed.
		for (String key : packageIcons.keySet()) {
			if (PackageHelper.isInstalled(StoreApplication.getAppContext().getApplicationContext(),
					key)) {
				result.add(key);
			}
		}
		return result;
	}

	public CacheStore getStore() {
		return store;
	}
}
