package com.renvafen.andropas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.renvafen.andropas.activities.SearchActivity;
import com.renvafen.andropas.pojo.Stop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SearchActivityTest extends AppTest {

    private SearchActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra(SearchActivity.TYPE, type);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor("the search menu", () -> find(activity.getWindow().getDecorView(), SearchView.class) != null);
        return activity;
    }

    private static void type(SearchActivity activity, String query) {
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery(query, false);
    }

    @Test
    public void stopSearchListsStopsFromTheServer() {
        SearchActivity activity = open(SearchActivity.TYPE_STOP);
        type(activity, "kamp");
        ListView list = activity.findViewById(R.id.list);
        waitFor("stops", () -> list.getAdapter().getCount() > 0);
        assertEquals("Kamppi", ((Stop) list.getAdapter().getItem(0)).name);
    }
}
