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

    public static NavigationSubject getInstance(String type) {
        NavigationSubject observer = null;
        if (type.equals("7")) {
            if (_RaiderInstance == null) {
                _RaiderInstance = new NavigationSubject();
            }
            observer = _RaiderInstance;
        } else if (type.equals("4")) {
            if (_VideoInstance == null) {
                _VideoInstance = new NavigationSubject();
            }
            observer = _VideoInstance;
        } else if (type.equals("8")) {
            if (_CommunityInstance == null) {
                _CommunityInstance = new NavigationSubject();
            }
            observer = _CommunityInstance;
        }
        return observer;
    }

    private ArrayList<INaviObserver> observerList;

    public void registerObserver(INaviObserver observer) {
        if (!observerList.contains(observer)) {
            observerList.add(observer);
        }
    }

    public void unregisterObserver(INaviObserver observer) {
        observerList.remove(observer);
    }

    public void requestChange(int id) {
        for (int i = 0; i < observerList.size(); i++) {
            observerList.get(i).onSubjectChanged(id);
        }
    }

}
