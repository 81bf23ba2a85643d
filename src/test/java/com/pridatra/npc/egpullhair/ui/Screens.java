package com.pridatra.npc.egpullhair.ui;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.solmelix.uitl.PrefsHelper;
import com.tencent.connect.common.AssistActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the browse screens: the home shell's tabs, a fragment hosted by name, a tap on a list row, QQ's answer. */
final class Screens {

    private Screens() {
    }

    /** Hosts a fragment nothing in the app starts in a plain activity, as an activity would. */
    static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The home shell as the launcher opens it (privacy consent given) after a tap on the tab with the given id. */
    static HomeActivity home(int tab) {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("APP_LOAD_MARK", 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** QQ's sign-in screen, opened by caller's tap on QQ, answers caller with its activity result (request code 11101). */
    static void qqAnswers(Activity caller) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(11101, request.requestCode);
        Activity qq = Robolectric.buildActivity(AssistActivity.class, request.intent).setup().get();
        shadowOf(caller).receiveResult(request.intent, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
    }

    /** Lays the list out on a phone-sized screen scrolled to position, so that row is bound. */
    static void show(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, 1920);
    }

    /** Taps the view with the given id in the row at position (the row itself when id is 0). */
    static void tap(RecyclerView list, int position, int id) {
        show(list, position);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    /** The item with the given id of the context menu a long press on view opens. */
    static MenuItem contextItem(View view, int id) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu.findItem(id);
    }
}
