/*
 * Tests saved favourites end to end: items are starred from search screens or a stop screen, named
 * in a dialog, listed per drawer section, opened, renamed, deleted, reordered by dragging, and
 * picked as route ends. The static helpers wrap these UI steps so each test reads as a user's
 * path. star searches and then calls save, and save finds the open naming dialog through
 * SearchActivityTest.favoriteDialog. Pro is installed before each test. One test switches it off
 * to check that defaults are only kept with pro.
 */
package com.renvafen.andropas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.renvafen.andropas.activities.LineActivity;
import com.renvafen.andropas.activities.MainActivity;
import com.renvafen.andropas.activities.SearchActivity;
import com.renvafen.andropas.activities.StopActivity;
import com.renvafen.andropas.dao.LocationWrapper;
import com.renvafen.andropas.fragments.FavoriteFragment;
import com.renvafen.andropas.pojo.Base;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoritesTest extends AppTest {

    /**
     * Positions of the favourite sections in the left drawer. Each is used as both the position
     * and the id of the click.
     */
    static final int STOPS = 1, LINES = 2, PLACES = 3;

    /**
     * Runs before every test, so features that need pro are available unless a test turns
     * Application.PRO off itself.
     */
    @Before
    public void pro() {
        installPro();
    }

    /** Names the item in the favourite dialog the activity shows and presses OK. */
    static void save(android.app.Activity activity, String name) {
        FavoriteFragment fragment = SearchActivityTest.favoriteDialog(activity);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.favoriteName)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the OK click queued on the main looper, so callers see the saved or renamed
        // item.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Searches with the search screen of the given type and stars the first result. */
    static void star(int type, String query, String name) {
        SearchActivity search = SearchActivityTest.open(type);
        SearchActivityTest.type(search, query);
        ListView list = SearchActivityTest.results(search);
        // A location row click leads to the favourite dialog. Stop and line rows instead carry a
        // star button with the id favorite.
        if (type == SearchActivity.TYPE_LOCATION) {
            list.performItemClick(null, 0, 0);
        } else {
            list.getAdapter().getView(0, null, list).findViewById(R.id.favorite).performClick();
        }
        save(search, name);
    }

    /**
     * Opens a drawer section and returns its list after one idle, without waiting for rows to be
     * laid out.
     */
    static ListView section(MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.findViewById(R.id.content_frame).findViewById(R.id.list);
    }

    /**
     * Reads favoriteName from every adapter item in order. Every item must be a Base, so a list
     * with header rows would throw ClassCastException.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Base) list.getAdapter().getItem(i)).favoriteName);
        }
        return names;
    }

    @Test
    public void savedStopsPlacesAndLinesAppearInTheirLists() {
        star(SearchActivity.TYPE_STOP, "kamp", "Work");
        star(SearchActivity.TYPE_STOP, "pasila", "Gym");
        star(SearchActivity.TYPE_LOCATION, "kiasma", "Museum");
        star(SearchActivity.TYPE_LINE, "55", "55");

        MainActivity main = RouteSearchTest.main();
        // Items appear in the order they were saved.
        assertEquals(Arrays.asList("Work", "Gym"), names(section(main, STOPS)));
        assertEquals(Arrays.asList("Museum"), names(section(main, PLACES)));
        ListView lines = section(main, LINES);
        assertEquals(Arrays.asList("55"), names(lines));
        // A line row shows the line's code in text1.
        assertEquals("55", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void theDialogStartsWithTheNameAndRefusesABlankOne() {
        SearchActivity search = SearchActivityTest.open(SearchActivity.TYPE_LINE);
        SearchActivityTest.type(search, "m1");
        ListView list = SearchActivityTest.results(search);
        list.getAdapter().getView(0, null, list).findViewById(R.id.favorite).performClick();
        AlertDialog dialog = (AlertDialog) SearchActivityTest.favoriteDialog(search).getDialog();
        EditText name = dialog.findViewById(R.id.favoriteName);
        // The dialog is pre-filled with the result's own name, "M1", not the typed query "m1".
        assertEquals("M1", name.getText().toString());

        // A name of only spaces counts as blank: a toast appears and the dialog stays open.
        name.setText("   ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(search.getString(R.string.favorite_name_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void emptyListsOfferToAddOne() {
        MainActivity main = RouteSearchTest.main();
        for (int position : new int[]{STOPS, LINES, PLACES}) {
            ListView list = section(main, position);
            View content = main.findViewById(R.id.content_frame);
            // With nothing saved, the list is hidden and an icon and a text are shown instead.
            assertEquals(View.GONE, list.getVisibility());
            assertEquals(View.VISIBLE, content.findViewById(R.id.icon).getVisibility());
            assertEquals(View.VISIBLE, content.findViewById(R.id.text).getVisibility());
            // Tapping the empty state opens SearchActivity. Its type extra must be 2 from stops, 3
            // from lines and 1 from places.
            content.findViewById(R.id.states).performClick();
            Intent search = shadowOf(main).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
            assertEquals(position == STOPS ? 2 : position == LINES ? 3 : 1, search.getIntExtra("type", 0));
        }
    }

    /** What a long press does in a list that selects many rows, then the action bar item given. */
    static void selectAndAct(ListView list, int action, int... positions) throws ReflectiveOperationException {
        for (int position : positions) {
            // In modal multiple-choice mode, checking a row starts the list's contextual action
            // mode.
            list.setItemChecked(position, true);
        }
        // mChoiceActionMode is a private AbsListView field. Reflection reaches the live ActionMode
        // so an item of its menu can be fired as if tapped.
        java.lang.reflect.Field field = android.widget.AbsListView.class.getDeclaredField("mChoiceActionMode");
        field.setAccessible(true);
        ((android.view.ActionMode) field.get(list)).getMenu().performIdentifierAction(action, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Drags a row by its handle and lets it go over another row. */
    static void drag(ListView list, int from, int to) {
        // Child indexes are used as positions, which holds only while the list's first row is at
        // the top.
        waitFor("the rows", () -> list.getChildCount() > Math.max(from, to));
        View row = list.getChildAt(from);
        View handle = row.findViewWithTag("drag");
        // The centre of the handle in list coordinates is the row's offset plus the handle's
        // offset within the row. For example, a row top of 0 and a handle top of 10 with height 40
        // gives y = 30. This requires the handle to sit directly in the row.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        View target = list.getChildAt(to);
        float targetY = target.getTop() + target.getHeight() / 2f;
        // One gesture: down on the handle, a move to the middle of the target row 100 ms later,
        // and up after another 100 ms, all with the same down time.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, targetY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, targetY, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aFavouriteOpensItsStopLineOrDirections() {
        star(SearchActivity.TYPE_STOP, "kamp", "Work");
        star(SearchActivity.TYPE_LINE, "55", "55");
        star(SearchActivity.TYPE_LOCATION, "kiasma", "Museum");
        MainActivity main = RouteSearchTest.main();

        // A stop favourite starts StopActivity with the stop's id.
        section(main, STOPS).performItemClick(null, 0, 0);
        Intent stop = shadowOf(main).getNextStartedActivity();
        assertEquals(StopActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals("HSL:1040602", stop.getStringExtra("id"));

        // A line favourite starts LineActivity with the line's id.
        section(main, LINES).performItemClick(null, 0, 0);
        Intent line = shadowOf(main).getNextStartedActivity();
        assertEquals(LineActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("HSL:1055", line.getStringExtra("id"));

        ListView places = section(main, PLACES);
        waitFor("the row", () -> places.getChildCount() > 0);
        // Places pass the real row view, unlike stops and lines above, and a tap opens a popup
        // menu instead of a screen.
        places.performItemClick(places.getChildAt(0), 0, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(main.getString(R.string.directions_to_here), menu.getMenu().getItem(1).getTitle().toString());
        // Item 1 of the popup is fired through its listener. The resulting intent is used to build
        // a route search screen whose destination is the place.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        Intent directions = shadowOf(main).getNextStartedActivity();
        MainActivity planning = Robolectric.buildActivity(MainActivity.class, directions).setup().get();
        assertEquals("Kiasma", ((TextView) planning.findViewById(R.id.to)).getText().toString());
    }

    @Test
    public void selectedRowsAreDeletedOrRenamedInPlace() throws Exception {
        star(SearchActivity.TYPE_STOP, "kamp", "Work");
        star(SearchActivity.TYPE_STOP, "pasila", "Gym");
        star(SearchActivity.TYPE_STOP, "hakan", "Home");
        MainActivity main = RouteSearchTest.main();
        ListView list = section(main, STOPS);

        // Edit on a single selected row opens the same naming dialog. The rename keeps the row's
        // place in the list.
        selectAndAct(list, R.id.menu_edit, 1);
        save(main, "Pool");
        assertEquals(Arrays.asList("Work", "Pool", "Home"), names(list));

        // Rows 0 and 2 are deleted together. The check against a freshly opened section shows the
        // deletion was stored, not just removed from the adapter.
        selectAndAct(list, R.id.menu_delete, 0, 2);
        assertEquals(Arrays.asList("Pool"), names(list));
        assertEquals(Arrays.asList("Pool"), names(section(main, STOPS)));
    }

    @Test
    public void aDraggedRowKeepsItsNewPlaceDownAndUp() {
        star(SearchActivity.TYPE_LINE, "3", "A");
        star(SearchActivity.TYPE_LINE, "4", "B");
        star(SearchActivity.TYPE_LINE, "55", "C");
        MainActivity main = RouteSearchTest.main();
        ListView list = section(main, LINES);
        assertEquals(Arrays.asList("A", "B", "C"), names(list));

        // Dropping row 0 on row 2 moves A to the end, giving B, C, A. Reopening the section
        // confirms the new order was stored.
        drag(list, 0, 2);
        assertEquals(Arrays.asList("B", "C", "A"), names(list));
        assertEquals(Arrays.asList("B", "C", "A"), names(section(main, LINES)));

        // The list is fetched again because reopening the section replaces it.
        list = section(main, LINES);
        // Dropping row 2 on row 1 moves A up one place, giving B, A, C.
        drag(list, 2, 1);
        assertEquals(Arrays.asList("B", "A", "C"), names(list));
        assertEquals(Arrays.asList("B", "A", "C"), names(section(main, LINES)));
    }

    @Test
    public void theStarOfAnEndFillsItFromTheFavouritesOrOffersSearch() {
        MainActivity empty = RouteSearchTest.main();
        // With nothing saved, the star beside the origin opens a dialog tagged "favorites". It
        // shows an empty-state text and icon, and a search button that opens SearchActivity.
        empty.findViewById(R.id.favoriteFrom).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DialogFragment none = (android.app.DialogFragment) empty.getFragmentManager().findFragmentByTag("favorites");
        View dialog = none.getDialog().getWindow().getDecorView();
        assertEquals(empty.getString(R.string.empty_favorite_locations), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.icon).getVisibility());
        dialog.findViewById(R.id.search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        star(SearchActivity.TYPE_LOCATION, "kiasma", "Museum");
        star(SearchActivity.TYPE_STOP, "kamp", "Work");
        MainActivity main = RouteSearchTest.main();
        main.findViewById(R.id.favoriteTo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = find(((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("favorites")).getDialog().getWindow().getDecorView(), ListView.class);
        // A header, the place, a header, the stop.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Work", ((Base) list.getAdapter().getItem(3)).favoriteName);
        // Picking the stop fills the destination with the stop's own name, Kamppi, not its
        // favourite name, Work.
        list.performItemClick(null, 3, 3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Kamppi", ((TextView) main.findViewById(R.id.to)).getText().toString());
    }

    @Test
    public void aStopSavedFromItsStopScreenIsARouteEnd() {
        StopActivity stop = StopLineTest.stop("HSL:1040605");
        // A stop can also be saved from its own screen through the favourite menu item.
        shadowOf(stop).clickMenuItem(R.id.menu_favorite);
        save(stop, "Pasila");
        MainActivity main = RouteSearchTest.main();
        main.findViewById(R.id.favoriteFrom).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = find(((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("favorites")).getDialog().getWindow().getDecorView(), ListView.class);
        // Position 1 is the saved stop, after its header row. The route search that follows must
        // find routes from it.
        list.performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RouteSearchTest.pick(main, R.id.to, "kias");
        ListView routes = RouteSearchTest.routeList(main).findViewById(R.id.list);
        assertTrue(routes.getAdapter().getCount() > 0);
    }

    @Test
    public void anEndCanBeSavedAndMadeTheDefaultWhichOnlyProKeeps() throws Exception {
        MainActivity main = RouteSearchTest.main();
        RouteSearchTest.pick(main, R.id.to, "itis");
        // Item 2 of the destination's menu saves it as a favourite through the same naming dialog.
        more(main, R.id.moreTo, 2);
        save(main, "Mall");
        assertEquals(Arrays.asList("Mall"), names(section(main, PLACES)));

        main = RouteSearchTest.main();
        RouteSearchTest.pick(main, R.id.to, "itis");
        // With PRO off, choosing item 3 to make the destination the default stores no
        // TYPE_DEFAULT_TO row. With pro installed, the same choice stores one.
        Application.PRO = false;
        more(main, R.id.moreTo, 3);
        assertEquals(0, main.getHelper().getLocationDao().queryForEq("type", LocationWrapper.TYPE_DEFAULT_TO).size());

        installPro();
        more(main, R.id.moreTo, 3);
        assertEquals(1, main.getHelper().getLocationDao().queryForEq("type", LocationWrapper.TYPE_DEFAULT_TO).size());
        // Reset brings the default back as the destination even after a swap moved it, and a new
        // activity starts with it too.
        shadowOf(main).clickMenuItem(R.id.menu_swap);
        shadowOf(main).clickMenuItem(R.id.menu_reset);
        assertEquals("Itis", ((TextView) main.findViewById(R.id.to)).getText().toString());
        MainActivity next = RouteSearchTest.main();
        assertEquals("Itis", ((TextView) next.findViewById(R.id.to)).getText().toString());
        // A default is neither a favourite nor history.
        assertEquals(Arrays.asList("Mall"), names(section(next, PLACES)));

        // Row 0 of the drawer returns to the route search form so the destination's menu exists
        // again. Item 4 removes the default, after which a reset leaves the destination empty.
        section(next, 0);
        more(next, R.id.moreTo, 4);
        shadowOf(next).clickMenuItem(R.id.menu_reset);
        assertEquals("", ((TextView) next.findViewById(R.id.to)).getText().toString());
    }

    /**
     * Clicks the given more button and passes the item with the given id to the popup's click
     * listener, as a tap on it would. Then idles so the result is applied.
     */
    static void more(MainActivity main, int button, int item) {
        main.findViewById(button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
