/*
 * Shows a dialog without a title that lists actions for a place picked on the map: save it as a
 * favorite, or open the main screen with it as a trip's start or destination. The place arrives as
 * a JSON string in the "location" argument. It is parsed when the dialog builds its list.
 */
package com.renvafen.andropas.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvafen.andropas.R;
import com.renvafen.andropas.activities.MainActivity;
import com.renvafen.andropas.pojo.Location;

public class MapLocationActionsFragment extends DialogFragment {

    private Location location;

    /**
     * Sets no arguments, so the caller must add a "location" argument before showing the dialog,
     * because getList reads it without a check.
     */
    public static MapLocationActionsFragment newInstance() {
        return new MapLocationActionsFragment();
    }

    private View getList() {
        // Parsed again every time the dialog is created, so the field always follows the current
        // arguments.
        location = Location.fromJsonObject(getArguments().getString("location"));

        ListView lv = new ListView(getActivity());
        lv.setAdapter(
                new ArrayAdapter(
                        getActivity(),
                        android.R.layout.simple_list_item_1,
                        getResources().getStringArray(R.array.map_location_actions)
                )
        );
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow R.array.map_location_actions: 0 is favorite, 1 is start, 2 is
                // destination. Any other index does nothing and leaves the dialog open.
                switch (i) {
                    case 0:
                        FavoriteFragment f = new FavoriteFragment();
                        Bundle b = new Bundle();
                        // The JSON is stored under the location's own type string, so
                        // FavoriteFragment finds it under whatever type the location reports.
                        b.putSerializable(location.getTypeString(), location.toJson());
                        f.setArguments(b);
                        f.show(getFragmentManager(), "favorite");
                        dismiss();
                        break;
                    case 1:
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("location", location.toJson());
                        // target tells MainActivity whether the place fills the start or the
                        // destination.
                        bundle.putString("target", "from");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        dismiss();
                        break;
                    case 2:
                        Intent intent2 = new Intent(getActivity(), MainActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("location", location.toJson());
                        bundle2.putString("target", "to");
                        intent2.putExtras(bundle2);
                        startActivity(intent2);
                        dismiss();
                        break;
                }
            }
        });

        return lv;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getList());

        Dialog dialog = builder.create();
        // Window features have to be requested before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
