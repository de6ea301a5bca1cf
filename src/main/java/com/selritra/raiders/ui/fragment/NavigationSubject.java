/*
 * Keeps one shared page-change broadcaster per type string and passes each requested page index to
 * its registered observers in the order they registered.
 */
package com.selritra.raiders.ui.fragment;

import java.util.ArrayList;

public class NavigationSubject {
    private static final String TAG = "NavigationSubject";

    private static NavigationSubject _RaiderInstance;
    private static NavigationSubject _VideoInstance;
    private static NavigationSubject _CommunityInstance;

    private NavigationSubject() {
        observerList = new ArrayList<INaviObserver>();
    }

    /**
     * Creates one instance on first request for each of "7", "4" and "8" and reuses it afterward;
     * any other string returns null, and a null type would throw on equals.
     */
    public static NavigationSubject getInstance(String type) {
        NavigationSubject subject = null;
        if (type.equals("7")) {
            if (_RaiderInstance == null) {
                _RaiderInstance = new NavigationSubject();
            }
            subject = _RaiderInstance;
        } else if (type.equals("4")) {
            if (_VideoInstance == null) {
                _VideoInstance = new NavigationSubject();
            }
            subject = _VideoInstance;
        } else if (type.equals("8")) {
            if (_CommunityInstance == null) {
                _CommunityInstance = new NavigationSubject();
            }
            subject = _CommunityInstance;
        }
        return subject;
    }

    private ArrayList<INaviObserver> observerList;

    public void registerObserver(INaviObserver observer) {
        // A repeat registration is ignored, so an observer gets exactly one callback per change.
        if (!observerList.contains(observer)) {
            observerList.add(observer);
        }
    }

    public void unregisterObserver(INaviObserver observer) {
        observerList.remove(observer);
    }

    public void requestChange(int currentPage) {
        for (int i = 0; i < observerList.size(); i++) {
            observerList.get(i).onSubjectChanged(currentPage);
        }
    }

}
