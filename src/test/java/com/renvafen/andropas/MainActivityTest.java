/*
 * Checks the first screen of a fresh MainActivity: the route search fragment fills the content
 * frame, the search button is visible, the origin reads my location and the time reads now.
 */
package com.renvafen.andropas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renvafen.andropas.activities.MainActivity;
import com.renvafen.andropas.fragments.RouteSearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTheRouteSearchForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The fragment is looked up by its container id, not by a tag.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof RouteSearchFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search).getVisibility());
        // With no default place stored, the route starts from my location.
        assertEquals(activity.getString(R.string.my_location), ((TextView) activity.findViewById(R.id.from)).getText().toString());
        assertEquals(activity.getString(R.string.now), ((TextView) activity.findViewById(R.id.time)).getText().toString());
    }
}
