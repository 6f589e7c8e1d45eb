/*
 * Singleton that keeps the latest known state of each package and fans change events out to
 * listener groups. putAppState and updateAppStateExcept store a state and then post a notification
 * through a main-looper Handler. That notification walks stateListeners under its lock and passes
 * the state to each listener whose filter at the same index is null or includes it. updateAppState
 * stores without notifying. Progress, cache and ignore-update events follow the same
 * post-then-iterate pattern over their own lists, each list locked on itself, and every add method
 * drops null and duplicate listeners.
 */
package com.baidu.androidstore.appmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AppStateManager {
	
	/**
	 * <p>
	 * 使用单例模式来实现,通过getInstance()得到对象，
	 * 然后通过AppState来表明应用程序目前的状态
	 * </p>
	 * 
	 */

	private static volatile AppStateManager instance;

	/**
	 * Maps each package name to its latest recorded state; updateAppState relies on putIfAbsent
	 * and replace for its compare-and-set, and since ConcurrentHashMap rejects nulls, pkg and
	 * state must never be null.
	 */
	private final ConcurrentHashMap<String, AppState> appStates;

	/**
	 * Bound to the main looper, so notify methods return at once and listeners run later on the
	 * main thread, possibly after newer changes were recorded.
	 */
	private final Handler handler; // 为了在主线中更新数据

	private Context context;

	final ArrayList<AppStateChangeListener> stateListeners;

	/**
	 * Parallel to stateListeners: the filter at index i belongs to listener i, null meaning every
	 * state; both lists are changed only while holding the stateListeners lock.
	 */
	final ArrayList<AppStateFilter> stateFilters;
	
	final ArrayList<ProgressListener> progressListeners; 

	final ArrayList<InstallListener> installListeners;

    final ArrayList<CacheListener> cacheListeners;

    final ArrayList<AppListener> appListeners;

    final ArrayList<IgnoreUpdateListener> ignoreUpdateListeners;

	private AppStateManager(Context context) {

		this.context = context;
		stateListeners = new ArrayList<AppStateChangeListener>();
		stateFilters = new ArrayList<AppStateFilter>();
		progressListeners = new ArrayList<ProgressListener>();
		installListeners = new ArrayList<InstallListener>();
        cacheListeners = new ArrayList<CacheListener>();
        appListeners = new ArrayList<AppListener> ();
        ignoreUpdateListeners = new ArrayList<IgnoreUpdateListener>();
		appStates = new ConcurrentHashMap<String, AppState>();
		handler = new Handler(Looper.getMainLooper());
		

	}

	/**
	 * Double-checked locking over the volatile instance: the first caller's application context is
	 * kept and later contexts are ignored; that first context must not be null.
	 */
	public static AppStateManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AppStateManager.class) {
				if (instance == null)
					instance = new AppStateManager(context.getApplicationContext());
			}
		}
		return instance;
	}
	
	/**
	 * Logs a warning plus each entry's class name once a list already holds more than 30
	 * listeners; callers run it before adding, so with 31 registered the 32nd add triggers it.
	 */
	private void warnIfLeaked(List<?> list) {

	    if (list != null && list.size() > 30) {
	        Log.w("AppStateManager", "There may be some leaked listener, attention please!");
	        for (Object object : list) {
	            Log.w("AppStateManager", "listener="+object.getClass().getName());
	        }
        }
	    
	}


    /**
     * 获得应用程序的状态
     * 
     * @param packageName
     * @return 所属的应用程序状态
     */
	public AppState getAppState(String packageName) {
        
        // Returns null for a package that was never recorded; there is no default state.
        return appStates.get(packageName);
    }
	
	public void notifyAppListeners(final int what) {
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                synchronized (installListeners) {
                    Iterator<InstallListener> iterator = installListeners.iterator();
                    while(iterator.hasNext()) {
                        InstallListener listener = iterator.next();
                        listener.onInstallChanged(what);
                    }
                }   
            }
        });
    }

    /**
     * Same pattern as every add method here: null is ignored, a listener already present by equals
     * is not added twice, and the leak check runs under the list's lock before the add.
     */
    public void addAppListener(AppListener l) {
        if(l != null) {
            synchronized (appListeners) {
                if(!appListeners.contains(l)) {
                    warnIfLeaked(appListeners); // add leak check
                    appListeners.add(l);
                }
            }
        }
    }


    public void addInstallListener(InstallListener l) {

        if (l != null) {
            synchronized (installListeners) {
                if (!installListeners.contains(l)) {
                    warnIfLeaked(installListeners);
                    installListeners.add(l);
                }
            }
        }
    }

    public void addIgnoreUpdateListener(IgnoreUpdateListener l) {

        if (l != null) {
            synchronized (ignoreUpdateListeners) {
                if (!ignoreUpdateListeners.contains(l)) {
                    warnIfLeaked(ignoreUpdateListeners);
                    ignoreUpdateListeners.add(l);
                }
            }
        }
    }

    public void addProgressListener(ProgressListener l) {

        if (l != null) {
            synchronized (progressListeners) {
                if (!progressListeners.contains(l)) {
                    warnIfLeaked(progressListeners);
                    progressListeners.add(l);
                }
            }
        }
    }

    public void addStateListener(AppStateChangeListener l) {

		addStateListener(l, null);
	}

	/**
	 * A listener already registered keeps its first filter, so calling again with another filter
	 * changes nothing; remove it first to switch filters.
	 */
	public void addStateListener(AppStateChangeListener l, AppStateFilter filter) {

		if (l != null) {
			synchronized (stateListeners) {
				if (!stateListeners.contains(l)) {
				    warnIfLeaked(stateListeners);
					stateListeners.add(l);
					stateFilters.add(filter);
				}
			}
		}
	}

    public void addCacheListener(CacheListener l) {

        if (l != null) {
            synchronized (cacheListeners) {
                if (!cacheListeners.contains(l)) {
                    warnIfLeaked(cacheListeners);
                    cacheListeners.add(l);
                }
            }
        }
    }

	public void notifyProgress(final String pkg, final int progress) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Listeners are called while this lock is held, so adding or removing progress
				// listeners from inside onProgress may make the iterator throw
				// ConcurrentModificationException.
				synchronized (progressListeners) {

					Iterator<ProgressListener> iterator = progressListeners.iterator();
					while(iterator.hasNext()) {
						ProgressListener listener = iterator.next();
						listener.onProgress(pkg,progress);
					}
				}
				
			}
		});
	}

	/**
	 * Only moves forward by code: with DOWNLOADING (8) stored, FINISH (64) replaces it, while with
	 * INSTALLED (1024) stored, DOWNLOADING is dropped; an absent package simply gets the state.
	 */
	public void updateAppState(String pkg, AppState state) {

		AppState laState = appStates.putIfAbsent(pkg, state);
		while (laState != null && laState.code < state.code) {// 更新id一定小于state的id
			// replace succeeds only if the entry still holds laState; if another thread changed it
			// meanwhile, the loop re-reads and compares again.
			if (appStates.replace(pkg, laState, state)) {
				break;
			}
			// putIfAbsent returns the current value, or inserts state and returns null when the
			// entry vanished, which ends the loop.
			laState = appStates.putIfAbsent(pkg, state);
		}
	}
	
	public void updateAppStateExcept(final String pkg, final AppState as,final AppStateChangeListener except) {
		// Overwrites unconditionally, unlike updateAppState, so the stored state can move
		// backwards.
		appStates.put(pkg, as);
		
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				synchronized (stateListeners) {

					int i = 0;
					// len is read once; stateFilters has the same size because add and remove
					// touch both lists together.
					int len = stateListeners.size();
					for (; i < len; i++) {
						AppStateChangeListener listener = stateListeners.get(i);
						AppStateFilter filter = stateFilters.get(i);
						// except is compared by identity, so only that exact listener is skipped;
						// a null except skips no one.
						if (listener != except && (filter == null || filter.hasFlag(as))) {
							listener.onAppStateChanged(pkg, as);
						}
					}
				}
			}
		});
	}

    public void notifyCacheListeners(final int what) {
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                synchronized (cacheListeners) {
                    Iterator<CacheListener> iterator = cacheListeners.iterator();
                    while(iterator.hasNext()) {
                        CacheListener listener = iterator.next();
                        listener.onCacheChanged(what);
                    }
                }   
            }
        });
    }
	
	public void putAppState(final String pkg, final AppState state) {

		appStates.put(pkg, state);
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				synchronized (stateListeners) {

					int i = 0;
					int len = stateListeners.size();
					for (; i < len; i++) {
						AppStateChangeListener listener = stateListeners.get(i);
						AppStateFilter filter = stateFilters.get(i);
						// Example: a filter built with setFlags(FINISH, FAILED) holds 192, so it
						// passes FAILED (128) and skips DOWNLOADING (8).
						if (filter == null || filter.hasFlag(state)) {
							listener.onAppStateChanged(pkg, state);
						}
					}
				}
			}
		});
	}

    public void removeAppListener(AppListener l) {
        if(l != null) {
            synchronized (appListeners) {
                appListeners.remove(l);
            }
        }
    }

    public void removeInstallListener(InstallListener l) {
        if (l != null) {
            synchronized (installListeners) {
                installListeners.remove(l);
            }
        }
    }

    public void removeIgnoreUpdateListener(IgnoreUpdateListener l) {
        if (l != null) {
            synchronized (ignoreUpdateListeners) {
                ignoreUpdateListeners.remove(l);
            }
        }
    }

    public void removeProgressListener(ProgressListener l) {
        if (l != null) {
            synchronized (progressListeners) {
                progressListeners.remove(l);
            }
        }

    }

    /**
     * Removes by index so the filter at the same position goes with its listener; otherwise later
     * listeners would be matched with the wrong filters.
     */
    public void removeStateListener(AppStateChangeListener l) {

        if (l != null) {
            synchronized (stateListeners) {

                int i = stateListeners.indexOf(l);
                if (i != -1) {
                    stateListeners.remove(i);
                    stateFilters.remove(i);
                }
            }
        }
    }
	
	public void removeCacheListener(CacheListener l) {
        if (l != null) {
            synchronized (cacheListeners) {
                cacheListeners.remove(l);
            }
        }

    }

    public void notifyInstallListeners(final int what) {

        handler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (appListeners) {

                }
            }
        });
    }

    /**
     * The count is logged on the main thread, then handed to each ignore-update listener in
     * registration order.
     */
    public void notifyIgnoreUpdateChange(final int count) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (ignoreUpdateListeners) {
                    Logger.d("AppStateManager", "notifyIgnoreUpdateChange count=" + count);
                    Iterator<IgnoreUpdateListener> iterator = ignoreUpdateListeners.iterator();
                    while(iterator.hasNext()) {
                        IgnoreUpdateListener listener = iterator.next();
                        listener.onIgnoreUpdateChanged(count);
                    }
                }
            }
        });
    }

}
