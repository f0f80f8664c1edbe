package com.zenlenix.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first; the last one is the current activity.
 */
public class ActivityStack {

    private static ActivityStack instance;

    /**
     * Null until init(). Every method but clear() throws before then.
     */
    private List<BaseActivity> activities;

    private ActivityStack() {
    }

    /**
     * Only getInstance is synchronized. The list methods expect a single thread.
     */
    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void init() {
        // Replaces the list, dropping any activities held.
        activities = new ArrayList<>();
    }

    public void clear() {
        if (activities != null) {
            activities.clear();
        }
    }

    /**
     * @param isTop true puts the activity on top, where it becomes the current one; false puts it
     *              at the bottom.
     */
    public void addActivity(BaseActivity activity, boolean isTop) {
        if (isTop) {
            activities.add(activity);
        } else {
            activities.add(0, activity);
        }
    }

    public void removeActivity(String tag) {
        // Walks backwards so a removal doesn't skip the next entry. Every entry with the tag goes.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getActivityTag().equals(tag)) {
                activities.remove(i);
            }
        }
    }

    public void finishCurrentActivity() {
        if (!activities.isEmpty()) {
            // Taken off the stack before finish is called.
            activities.remove(activities.size() - 1).finish();
        }
    }

    public void finishAll() {
        for (BaseActivity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
