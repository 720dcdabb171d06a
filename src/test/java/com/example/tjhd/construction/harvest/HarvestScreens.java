package com.example.tjhd.construction.harvest;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.support.Screens;

/** Reaching the rows of the measurement screens' grouped lists (a list of groups, each with its own list). */
final class HarvestScreens {
    private HarvestScreens() {
    }

    /** The row at position in the group at group, laid out. */
    static View row(RecyclerView groups, int group, int position) {
        Screens.rowTexts(groups, View.NO_ID);
        RecyclerView.ViewHolder g = groups.findViewHolderForAdapterPosition(group);
        assertNotNull("no group " + group, g);
        RecyclerView rows = g.itemView.findViewById(R.id.adapter_online_harvest_square_item_recycler);
        Screens.rowTexts(rows, View.NO_ID);
        RecyclerView.ViewHolder r = rows.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position + " in group " + group, r);
        return r.itemView;
    }
}
