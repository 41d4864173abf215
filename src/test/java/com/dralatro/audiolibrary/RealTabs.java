/*
 * Four empty shadows leave TabHost, TabSpec, TabActivity and ActivityGroup to their real code.
 * Local replaces how LocalActivityManager starts and looks up children, so each tab id maps to one
 * child activity that is built once and then reused. The tab host asks for a window per tab id,
 * and tests read the shown child back through getCurrentActivity.
 */
package com.dralatro.audiolibrary;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric fakes tab hosts (their tabs start no screen). These shadows let Android's own
 * TabHost, TabActivity and ActivityGroup run, and start each tab's screen as an embedded child of
 * the tab activity, as a device does.
 */
public class RealTabs {

    /**
     * No method is replaced, so these classes run their real framework code instead of
     * Robolectric's default shadows.
     */
    @Implements(TabHost.class) public static class Host extends ShadowViewGroup {}
    @Implements(TabHost.TabSpec.class) public static class Spec {}
    @Implements(TabActivity.class) public static class Tabs extends ShadowActivity {}
    @Implements(ActivityGroup.class) public static class Group extends ShadowActivity {}

    @Implements(LocalActivityManager.class)
    public static class Local {
        /**
         * The manager being shadowed; its mParent is the activity that hosts the tabs.
         */
        @RealObject LocalActivityManager real;
        final Map<String, Activity> children = new HashMap<>();
        Activity current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws Exception {
            // A tab that was already started is reused as is, so switching back to it neither
            // rebuilds it nor runs its lifecycle again.
            current = children.get(id);
            if (current == null) {
                ActivityController<? extends Activity> child = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                // The parent and embedded id mark the child as embedded in the tab activity, so a
                // child's startActivityForResult shows on the parent, which the picker tests rely
                // on.
                ReflectionHelpers.setField(Activity.class, child.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
                ReflectionHelpers.setField(Activity.class, child.get(), "mEmbeddedID", id);
                // Drives the child up to resumed, as a shown tab would be.
                current = child.create().start().postCreate(null).resume().get();
                children.put(id, current);
            }
            return current.getWindow();
        }

        /**
         * Returns the tab that was last started or switched to.
         */
        @Implementation protected Activity getCurrentActivity() { return current; }
        @Implementation protected Activity getActivity(String id) { return children.get(id); }
    }
}
