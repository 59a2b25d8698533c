package com.renvafen.andropas;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvafen.andropas.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: launches the app's MainActivity with the real Application in Robolectric, against the
 * transport server stand-in, and prints what the first screen shows. Run it as the README says:
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
public class Start extends AppTest {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the first screen", () -> activity.findViewById(R.id.search) != null);
        System.out.println("== " + activity.getString(R.string.app_name) + ": " + activity.getTitle());
        print(activity.findViewById(R.id.content_frame));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
