/*
 * Drives the stop and line screens in Robolectric. Each test opens an activity by an intent with
 * an "id" extra, waits until loading has finished, and then checks the adapters, the row views or
 * the intents the activity started. The static helpers work as a set: stop opens a stop screen,
 * tab reaches a page's list through the ViewPager, and pickTime uses the menu's time dialog. A
 * load counts as done when a new adapter object replaces the one seen before. Tests that switch
 * the server off or hold a request turn it back on in a finally block, so later tests see the
 * normal server.
 */
package com.renvafen.andropas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvafen.andropas.activities.LineActivity;
import com.renvafen.andropas.activities.MapsActivity;
import com.renvafen.andropas.activities.StopActivity;
import com.renvafen.andropas.pojo.Line;
import com.renvafen.andropas.pojo.StopDeparture;
import com.viewpagerindicator.TabPageIndicator;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

public class StopLineTest extends AppTest {

    /**
     * Waits until the title contains a comma, which a loaded stop's title such as "Rautatientori,
     * H0301" does.
     */
    static StopActivity stop(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopActivity.class).putExtra("id", id);
        StopActivity activity = Robolectric.buildActivity(StopActivity.class, intent).setup().get();
        waitFor("the stop", () -> activity.getTitle().toString().contains(","));
        return activity;
    }

    /** The list of a tab's fragment: 0 departures, 1 lines. */
    static ListView tab(StopActivity activity, int position) {
        // Reads the pager's child views by index, so it relies on the children being in page
        // order. It also relies on both pages existing; with two tabs, the pager's default
        // one-page offscreen limit keeps both.
        ViewPager pager = activity.findViewById(R.id.pager);
        return (ListView) ((ViewGroup) pager.getChildAt(position)).findViewById(R.id.list);
    }

    /**
     * Returns the adapter's model object rather than the row view, so tests can compare the data
     * with what the row displays.
     */
    static StopDeparture departure(ListView departures, int position) {
        return (StopDeparture) departures.getAdapter().getItem(position);
    }

    /** Picks a time in the time picker that the menu opens, and waits for the departures of that time. */
    static void pickTime(StopActivity activity, int hour, int minute) {
        // Kept so that the wait below ends only when a new adapter object replaces this one, not
        // while the old list is still shown.
        Object before = tab(activity, 0).getAdapter();
        shadowOf(activity).clickMenuItem(R.id.menu_time);
        // Running the main looper lets the dialog fragment that the menu item shows create its
        // dialog before getLatestDialog looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        // The positive button passes the picked hour and minute through the dialog's listener to
        // the activity.
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor("departures", () -> tab(activity, 0).getAdapter() != before);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aStopLeftWhileLoadingLoadsOnReturn() throws Exception {
        // The wait below treats a count of 1 as the request having reached the server. The
        // countDown in the finally block releases the held request.
        CountDownLatch hold = new CountDownLatch(2);
        HttpServer server = graphql(hold, "{}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopActivity.class).putExtra("id", "HSL:1040601");
        ActivityController<StopActivity> controller;
        try {
            controller = Robolectric.buildActivity(StopActivity.class, intent).setup();
            waitFor("the request", () -> hold.getCount() == 1);
            // The screen is paused and stopped while its request is still held, so no reply has
            // reached it before it leaves.
            controller.pause().stop();
        } finally {
            // The request is released and the normal server restored before the restart, so the
            // reload on return gets real data instead of the "{}" body.
            hold.countDown();
            server.stop(0);
            serverDown(false);
        }
        // Coming back to the screen must start the load again; the title reaching the full stop
        // name shows that it did.
        controller.restart().resume();
        waitFor("the stop", () -> controller.get().getTitle().toString().equals("Rautatientori, H0301"));
    }

    @Test
    public void aStopShowsItsDeparturesAndLinesInTabs() {
        StopActivity activity = stop("HSL:1040601");
        assertEquals("Rautatientori, H0301", activity.getTitle().toString());
        pickTime(activity, 12, 0);

        ListView departures = tab(activity, 0);
        assertTrue(departures.getAdapter().getCount() > 0);
        View row = departures.getAdapter().getView(0, null, departures);
        StopDeparture first = departure(departures, 0);
        // The row shows the departure's time as HH:mm, for example 12:03.
        assertEquals(new SimpleDateFormat("HH:mm").format(first.timedate.getTime()), text(row, R.id.time));
        assertEquals(12, first.timedate.get(Calendar.HOUR_OF_DAY));
        // After picking 12:00, the first departure is at or after noon and within the quarter
        // hour.
        assertTrue(first.timedate.get(Calendar.MINUTE) < 15);
        assertEquals(first.codeShort, text(row, R.id.codeShort));
        assertTrue(text(row, R.id.destination).length() > 0);

        ListView lines = tab(activity, 1);
        // Rautatientori is served by 4, 3, M1, I and 55.
        assertEquals(5, lines.getAdapter().getCount());
        assertEquals("4", text(lines.getAdapter().getView(0, null, lines), R.id.codeShort));
        assertEquals("Munkkiniemi - Kauppatori", text(lines.getAdapter().getView(0, null, lines), R.id.name));

        TabPageIndicator indicator = activity.findViewById(R.id.indicator);
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        // Tab labels are upper-cased, so the second tab reads the Lines string in capitals.
        assertEquals(activity.getString(R.string.lines).toUpperCase(), ((TextView) tabs.getChildAt(1)).getText().toString());
        // The check runs both ways: a tab click moves the pager, and moving the pager moves the
        // tab selection.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void aChosenDateKeepsTheHourAndAChosenTimeKeepsTheDay() {
        StopActivity activity = stop("HSL:1040601");
        pickTime(activity, 12, 0);

        // Tomorrow's date; updateDate takes the same zero-based month as Calendar.MONTH, so the
        // month can be passed straight through.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Object before = tab(activity, 0).getAdapter();
        shadowOf(activity).clickMenuItem(R.id.menu_date);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor("departures", () -> tab(activity, 0).getAdapter() != before);
        Calendar first = departure(tab(activity, 0), 0).timedate;
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), first.get(Calendar.DAY_OF_MONTH));
        // The hour picked earlier (12) survives the change of date.
        assertEquals(12, first.get(Calendar.HOUR_OF_DAY));

        pickTime(activity, 18, 30);
        first = departure(tab(activity, 0), 0).timedate;
        // The new time keeps the day that was picked before it, which is tomorrow.
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), first.get(Calendar.DAY_OF_MONTH));
        assertEquals(18, first.get(Calendar.HOUR_OF_DAY));
        assertTrue(first.get(Calendar.MINUTE) >= 30);

        Object picked = tab(activity, 0).getAdapter();
        // Refresh drops the picked date and time. For example, if now is 10:00, the first
        // departure must fall between 09:59 and 10:14:59.
        long now = Calendar.getInstance().getTimeInMillis();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor("departures", () -> tab(activity, 0).getAdapter() != picked);
        // The stand-in runs bus 55 from Rautatientori every ten minutes, day and night.
        long departs = departure(tab(activity, 0), 0).timedate.getTimeInMillis();
        assertTrue(departs >= now - 60000 && departs < now + 15 * 60000);
    }

    @Test
    public void aDepartureOrALineOpensTheLine() {
        StopActivity activity = stop("HSL:1040601");
        pickTime(activity, 12, 0);
        ListView departures = tab(activity, 0);
        // The click passes a null view with position 0 and id 0; the started intent must carry the
        // first departure's gtfsId.
        departures.performItemClick(null, 0, 0);
        Intent line = shadowOf(activity).getNextStartedActivity();
        assertEquals(LineActivity.class.getName(), line.getComponent().getClassName());
        assertEquals(departure(departures, 0).gtfsId, line.getStringExtra("id"));

        // Position 2 is M1 in the order 4, 3, M1, I, 55.
        tab(activity, 1).performItemClick(null, 2, 2);
        assertEquals("HSL:31M1", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void aLineShowsItsStopsInOrder() {
        // Pro is installed up front because the favourite menu item at the end opens its dialog
        // only with Pro, as the next test shows for a stop.
        installPro();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineActivity.class).putExtra("id", "HSL:1004");
        LineActivity activity = Robolectric.buildActivity(LineActivity.class, intent).setup().get();
        ListView stops = activity.findViewById(R.id.list);
        waitFor("the line", () -> stops.getAdapter() != null);
        assertEquals("4 Munkkiniemi - Kauppatori", activity.getTitle().toString());
        assertEquals(5, stops.getAdapter().getCount());
        // Stop numbers are shown one-based with a dot, so the first row reads "1.".
        assertEquals("1.", text(stops.getAdapter().getView(0, null, stops), R.id.number));
        assertEquals("Munkkiniemi", text(stops.getAdapter().getView(0, null, stops), R.id.name));
        assertEquals("Kauppatori", text(stops.getAdapter().getView(4, null, stops), R.id.name));

        stops.performItemClick(null, 1, 1);
        Intent stop = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("HSL:1040604", stop.getStringExtra("id"));

        shadowOf(activity).clickMenuItem(R.id.menu_map);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the whole line as JSON, including all five stops.
        assertEquals(5, Line.fromJsonObject(map.getStringExtra("line")).stops.length);

        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        // The favourite dialog suggests the line's short code "4" as the name.
        assertEquals("4", text(SearchActivityTest.favoriteDialog(activity).getDialog().getWindow().getDecorView(), R.id.favoriteName));
    }

    @Test
    public void theStopsFavouriteItemOpensTheFavouriteDialogOnlyWithPro() {
        StopActivity activity = stop("HSL:1040602");
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        // Without Pro, the favourite item opens no dialog at all.
        assertEquals(null, SearchActivityTest.favoriteDialog(activity));

        installPro();
        // The same activity shows the dialog once Pro is installed; the screen does not need to be
        // reopened.
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        assertEquals("Kamppi", text(SearchActivityTest.favoriteDialog(activity).getDialog().getWindow().getDecorView(), R.id.favoriteName));
    }

    @Test
    public void noDeparturesOrAServerErrorSaySo() {
        StopActivity activity = stop("HSL:1040603");
        // At 03:00 this stop has no departures. The empty-state text sits in the states view two
        // parents above the list.
        pickTime(activity, 3, 0);
        assertEquals(activity.getString(R.string.empty_no_departures),
                text(((View) tab(activity, 0).getParent().getParent()).findViewById(R.id.states), R.id.text));

        // The server is switched off inside try, so the finally block brings it back even if an
        // assertion fails.
        serverDown(true);
        try {
            shadowOf(activity).clickMenuItem(R.id.menu_refresh);
            // The screen's own text, beside the pager whose pages have theirs.
            TextView text = ((ViewGroup) activity.findViewById(R.id.pager).getParent()).getChildAt(2).findViewById(R.id.text);
            waitFor("the error", () -> text.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.error_searching), text.getText().toString());
            // The error state shows its icon as well as its text.
            assertEquals(View.VISIBLE, ((View) text.getParent()).findViewById(R.id.icon).getVisibility());
        } finally {
            serverDown(false);
        }
    }
}
