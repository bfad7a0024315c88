/*
 * Keeps each tab's activity controller under its tab id, with a recorded life-cycle state per
 * controller and a group state set by the dispatch calls. startActivity reuses or replaces the
 * controller for an id, steps the tab being left down to started, and brings the new current child
 * to the group's state. The dispatch methods change the group state and move the current child, or
 * every child on stop and destroy, through move. move is the only place that drives a controller's
 * life-cycle steps and records its new state.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: Robolectric's ActivityThread can't launch the embedded activities of a TabActivity
 * (LocalActivityManager), so this shadow launches each tab's activity with Robolectric's
 * ActivityController, embeds it in the group as Android does (parent and window container), and
 * moves it through the group's life cycle: the current tab's activity is resumed and paused with the
 * group, and switching tabs pauses the one left. Robolectric's own TabHost and TabSpec shadows don't
 * launch tab activities; the empty shadows below put the real TabActivity and TabHost code back.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    /**
     * The states are ordered so move can compare them: a higher number is further along, and
     * DESTROYED is last.
     */
    private static final int CREATED = 1;
    private static final int STARTED = 2;
    private static final int RESUMED = 3;
    private static final int DESTROYED = 4;

    private Activity parent;
    private int groupState = CREATED;
    /**
     * Kept in launch order, so stop and destroy reach the children in the order their tabs were
     * first shown.
     */
    private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
    /**
     * launch gives every controller an entry here, so move can unbox its state without a null
     * check.
     */
    private final Map<ActivityController<? extends Activity>, Integer> states = new HashMap<>();
    /**
     * Controllers stopped at least once; a later rise to STARTED calls restart instead of running
     * start and postCreate a second time.
     */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /**
     * The child of the tab last started; null before the first tab and after removeAllActivities.
     */
    private ActivityController<? extends Activity> current;

    @Implementation
    protected void __constructor__(Activity parent, boolean singleMode) {
        this.parent = parent;
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> child = children.get(id);
        // filterEquals compares action, data, type, component and categories but not extras, so an
        // intent that differs only in extras reuses the existing child; any other difference
        // destroys it and launches a new one.
        if (child != null && !child.getIntent().filterEquals(intent)) {
            move(child, DESTROYED);
            child = null;
        }
        if (child == null) {
            child = launch(intent);
            children.put(id, child);
        }
        // Only a resumed child being left is paused; it drops to STARTED, not to stopped.
        if (current != null && current != child && states.get(current) == RESUMED) {
            move(current, STARTED);
        }
        current = child;
        // Brings the child to the group's state: with the group resumed, a new child goes from
        // CREATED through start, postCreate, resume and postResume; with the group only created,
        // it stays created.
        move(child, groupState);
        // The window is handed back to the caller, the real TabHost, which shows it as the tab's
        // content.
        return child.get().getWindow();
    }

    /** Creates the activity as a child of the group. */
    private ActivityController<? extends Activity> launch(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // An intent naming no loadable class fails here with an unchecked exception; an intent
            // without a component fails earlier with a NullPointerException.
            throw new IllegalArgumentException(e);
        }
        ActivityController<? extends Activity> child = Robolectric.buildActivity(cls, intent);
        Application app = parent.getApplication();
        // The callback acts only for this child's activity and runs before its onCreate, so
        // getParent and the window container are already set while the activity builds its views;
        // mParent is set by reflection because Activity has no public setter for it.
        Application.ActivityLifecycleCallbacks embed = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                if (activity == child.get()) {
                    ReflectionHelpers.setField(Activity.class, activity, "mParent", parent);
                    activity.getWindow().setContainer(parent.getWindow());
                }
            }
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        };
        // Registered only around create and removed in finally, even if create throws, so later
        // activities are not touched.
        app.registerActivityLifecycleCallbacks(embed);
        try {
            child.create();
        } finally {
            app.unregisterActivityLifecycleCallbacks(embed);
        }
        states.put(child, CREATED);
        return child;
    }

    /** Moves a child up or down its life cycle to the given state. */
    private void move(ActivityController<? extends Activity> child, int target) {
        // A controller not launched by this shadow has no entry, and unboxing its state would
        // throw.
        int state = states.get(child);
        // Going down to DESTROYED runs only the steps still due: from RESUMED, pause, stop and
        // destroy; from CREATED, only destroy; from DESTROYED, nothing.
        if (target == DESTROYED) {
            if (state == RESUMED) {
                child.pause();
            }
            if (state >= STARTED && state != DESTROYED) {
                child.stop();
            }
            if (state != DESTROYED) {
                child.destroy();
            }
        } else if (target > state) {
            // Upward, a child below STARTED is restarted if it was stopped before and started for
            // the first time otherwise; reaching RESUMED then adds resume and postResume, and a
            // child already STARTED only resumes.
            if (state < STARTED && stopped.contains(child)) {
                child.restart();
            } else if (state < STARTED) {
                child.start().postCreate(null);
            }
            if (target == RESUMED) {
                child.resume().postResume();
            }
        } else if (target < state) {
            // Downward, a RESUMED child is paused first, and dropping below STARTED also stops it
            // and marks it stopped; a target equal to the current state changes nothing.
            if (state == RESUMED) {
                child.pause();
            }
            if (target < STARTED) {
                child.stop();
                stopped.add(child);
            }
        }
        states.put(child, target);
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> child = children.get(id);
        return child == null ? null : child.get();
    }

    @Implementation
    protected void dispatchCreate(Bundle state) {
        groupState = CREATED;
    }

    /**
     * No child state is saved, and dispatchCreate ignores the bundle, so tabs are never restored
     * from saved state.
     */
    @Implementation
    protected Bundle saveInstanceState() {
        return null;
    }

    @Implementation
    protected void dispatchResume() {
        // Only the current child follows the group to RESUMED; other tabs keep their state.
        groupState = RESUMED;
        if (current != null) {
            move(current, RESUMED);
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        // The group falls to STARTED; only the current child is paused, and only if it is resumed.
        groupState = STARTED;
        if (current != null && states.get(current) == RESUMED) {
            move(current, STARTED);
        }
    }

    @Implementation
    protected void dispatchStop() {
        // Every child not yet destroyed is stopped, not only the current one, and each is marked
        // for restart.
        groupState = CREATED;
        for (ActivityController<? extends Activity> child : children.values()) {
            if (states.get(child) != DESTROYED) {
                move(child, CREATED);
            }
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        removeAllActivities();
    }

    @Implementation
    protected void removeAllActivities() {
        // Children are destroyed in launch order; the id map and current are then cleared, so the
        // next startActivity launches fresh children.
        for (ActivityController<? extends Activity> child : children.values()) {
            move(child, DESTROYED);
        }
        children.clear();
        current = null;
    }

    /** The real TabActivity, which sets its TabHost up with the group's LocalActivityManager. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    /** The real TabHost, which launches each tab's content through the LocalActivityManager. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** The real TabSpec, which the real TabHost reads. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
