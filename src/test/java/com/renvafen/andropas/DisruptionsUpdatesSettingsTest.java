/*
 * Drives the disruptions list, the update-notes dialog and the settings screen through
 * Robolectric. It starts activities and clicks drawer rows and menu items as a user would. The
 * static helpers disruptions and updates open a screen and return what the tests inspect, and
 * other test classes reuse them. Some tests change process-wide state: the default locale, the
 * system property that names the disruptions feed, and shared preferences. The locale is put back
 * after every test, and the feed property is restored in a finally block.
 */
package com.renvafen.andropas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvafen.andropas.activities.MainActivity;
import com.renvafen.andropas.activities.SettingsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DisruptionsUpdatesSettingsTest extends AppTest {

    /**
     * Rows of the left drawer. Each value is passed as both the position and the id to
     * performItemClick, so these must follow the drawer's order.
     */
    static final int DISRUPTIONS = 5, SETTINGS = 6;

    /**
     * Runs after every test because disruptionsShowTheirValidityTextAndLines switches the default
     * locale to Finnish. Without this, later tests would read Finnish strings. It sets Locale.US
     * rather than whatever default the run began with.
     */
    @After
    public void english() {
        Locale.setDefault(Locale.US);
    }

    /**
     * Opens the disruptions section and waits until its list is visible and has an adapter,
     * because the adapter only appears once the feed has loaded.
     */
    static ListView disruptions(MainActivity main) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, DISRUPTIONS, DISRUPTIONS);
        // Runs the work the drawer click queued on the main looper, so content_frame already holds
        // the disruptions screen when it is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.content_frame).findViewById(R.id.list);
        waitFor("disruptions", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        return list;
    }

    /**
     * Returns the text of the TextView with the given id under view. Throws ClassCastException if
     * that id belongs to another kind of view.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void disruptionsShowTheirValidityTextAndLines() {
        MainActivity main = RouteSearchTest.main();
        ListView list = disruptions(main);
        // Two entries are expected from the feed.
        assertEquals(2, list.getAdapter().getCount());

        // The expected dates are computed from the clock at run time, so the test works on any
        // day. For example, 5 March formats as "05.03.".
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.");
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
        // A disruption inside one day shows its date once, followed by the time range. One
        // spanning several days shows a start date and time and an end date and time.
        View sameDay = list.getAdapter().getView(0, null, list);
        assertEquals(day.format(today.getTime()) + " 06:00 - 20:00", text(sameDay, R.id.text1));
        assertEquals("Tram 4 is diverted on Mannerheimintie.", text(sameDay, R.id.text2));
        View days = list.getAdapter().getView(1, null, list);
        assertEquals(day.format(yesterday.getTime()) + " 05:00 - " + day.format(inTwoDays.getTime()) + " 23:59", text(days, R.id.text1));

        // Bus 55 is named twice in the feed and gets one chip.
        LinearLayout lines = days.findViewById(R.id.lines);
        assertEquals(2, lines.getChildCount());
        // Comparing sets makes the check independent of chip order.
        java.util.Set<String> chips = new java.util.HashSet<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            chips.add(text(lines.getChildAt(i), R.id.text));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("M1", "55")), chips);

        // The adapter is unchanged but row 0 is rebuilt after the locale switch, so the
        // description text is chosen by the locale at getView time.
        Locale.setDefault(new Locale("fi", "FI"));
        assertEquals("Raitiolinja 4 kulkee poikkeusreittiä Mannerheimintiellä.", text(list.getAdapter().getView(0, null, list), R.id.text2));
    }

    @Test
    public void disruptionsReloadOnRefreshButAtMostOnceAMinuteByThemselves() {
        // The controller is kept so the activity can be taken through pause, stop, restart and
        // resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = disruptions(controller.get());
        Object first = list.getAdapter();

        // A full stop-and-restart cycle plus one second of looper time. The adapter must still be
        // the same instance, meaning no reload happened by itself.
        controller.pause().stop().restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(first, list.getAdapter());
        assertEquals(View.VISIBLE, list.getVisibility());

        // The refresh item bypasses the once-a-minute limit. A reload shows up as a new adapter
        // instance.
        shadowOf(controller.get()).clickMenuItem(R.id.menu_refresh);
        waitFor("a reload", () -> list.getAdapter() != first && list.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anEmptyFeedOrAServerErrorSaySo() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back below through
        // getAddress().getPort(). The server answers every path with a feed that holds no entries.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> standin.TransportServer.reply(exchange, 200, "text/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DISRUPTIONS></DISRUPTIONS>"));
        empty.start();
        // The current feed URL is saved so the finally block can put it back.
        String feed = System.getProperty("andropas.disruptions");
        MainActivity main = RouteSearchTest.main();
        try {
            // Set after the activity exists but before the section is opened, so the disruptions
            // load uses the empty server.
            System.setProperty("andropas.disruptions", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
            ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, DISRUPTIONS, DISRUPTIONS);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View states = main.findViewById(R.id.content_frame).findViewById(R.id.states);
            waitFor("no disruptions", () -> text(states, R.id.text).equals(main.getString(R.string.no_disruptions)));
            assertEquals(View.VISIBLE, states.findViewById(R.id.text).getVisibility());
        } finally {
            // Restoring in finally keeps later steps and tests on the usual feed even if the wait
            // above fails.
            System.setProperty("andropas.disruptions", feed);
            empty.stop(0);
        }

        // With the server down, a refresh must show the search error text and the icon.
        // serverDown(false) runs in finally so the retry below can succeed.
        serverDown(true);
        View content = main.findViewById(R.id.content_frame);
        TextView text = content.findViewById(R.id.states).findViewById(R.id.text);
        try {
            shadowOf(main).clickMenuItem(R.id.menu_refresh);
            waitFor("the error", () -> text.getText().toString().equals(main.getString(R.string.error_searching)));
            assertEquals(View.VISIBLE, content.findViewById(R.id.icon).getVisibility());
        } finally {
            serverDown(false);
        }
        // Tapping the error state retries the load. With the server back, the list shows the two
        // usual entries.
        content.findViewById(R.id.states).performClick();
        ListView list = content.findViewById(R.id.list);
        waitFor("disruptions", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    /**
     * A stored VERSION_CODE other than 0 marks the update check as done. Idling then lets the
     * dialog fragment be added. Returns null when no fragment tagged "updates" was shown.
     */
    static DialogFragment updates(MainActivity main) {
        waitFor("the update list", () -> main.getSharedPreferences(Misc.PREFERENCES, 0).getInt(Misc.VERSION_CODE, 0) != 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (DialogFragment) main.getFragmentManager().findFragmentByTag("updates");
    }

    @Test
    public void updateNotesOfNewVersionsShowOnce() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup notes = (ViewGroup) updates(first).getView();
        // A first run shows two notes.
        assertEquals(2, notes.getChildCount());
        assertEquals("1.11.2026 - 3.0.8", text(notes.getChildAt(0), R.id.title));
        assertEquals("Favourite lines can be reordered.", text(notes.getChildAt(0), R.id.text));
        // After the notes are shown, the stored version code is 309, so they are not shown again.
        assertEquals(309, first.getSharedPreferences(Misc.PREFERENCES, 0).getInt(Misc.VERSION_CODE, 0));

        // A second launch finds 309 already stored, so no "updates" fragment exists.
        assertNull(updates(Robolectric.buildActivity(MainActivity.class).setup().get()));

        // Rolling the stored code back to 308 makes only notes newer than 308 show: one note, for
        // 3.0.9. updates() cannot be used here because its non-zero condition is already true for
        // 308, so the wait is for 309.
        first.getSharedPreferences(Misc.PREFERENCES, 0).edit().putInt(Misc.VERSION_CODE, 308).commit();
        MainActivity after308 = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the update list", () -> after308.getSharedPreferences(Misc.PREFERENCES, 0).getInt(Misc.VERSION_CODE, 0) == 309);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup newer = (ViewGroup) ((DialogFragment) after308.getFragmentManager().findFragmentByTag("updates")).getView();
        assertEquals(1, newer.getChildCount());
        assertEquals("1.12.2026 - 3.0.9", text(newer.getChildAt(0), R.id.title));
    }

    @Test
    public void settingsShowTheirChoicesAndRouteSearchResetUsesThem() {
        MainActivity main = RouteSearchTest.main();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, SETTINGS, SETTINGS);
        // The settings row starts SettingsActivity by intent rather than swapping a fragment.
        // Robolectric records that intent instead of launching it, so the test builds the activity
        // itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        ListPreference walking = (ListPreference) settings.findPreference(main.getString(R.string.pref_walkingSpeed_key));
        ListPreference time = (ListPreference) settings.findPreference(main.getString(R.string.pref_routeTime_key));
        ListPreference type = (ListPreference) settings.findPreference(main.getString(R.string.pref_routeType_key));
        // Each summary shows the label of the current choice. These are the labels of the
        // defaults.
        assertEquals("Normal", walking.getSummary().toString());
        assertEquals("Departure", time.getSummary().toString());
        assertEquals("Default", type.getSummary().toString());

        // setValue stores the choice and updates the summary. The walking speed is then read back
        // from the "andropas2" preferences file.
        walking.setValue("100");
        time.setValue("arrival");
        type.setValue("least_walking");
        assertEquals("Fast", walking.getSummary().toString());
        assertEquals("Arrival", time.getSummary().toString());
        assertEquals("Least walking", type.getSummary().toString());
        assertEquals("100", main.getSharedPreferences("andropas2", 0).getString(main.getString(R.string.pref_walkingSpeed_key), null));

        // Resetting the route search form applies the stored time and route type to its radio
        // buttons.
        shadowOf(main).clickMenuItem(R.id.menu_reset);
        assertTrue(((RadioButton) main.findViewById(R.id.arrival)).isChecked());
        assertTrue(((RadioButton) main.findViewById(R.id.typeLeastWalking)).isChecked());
    }
}
