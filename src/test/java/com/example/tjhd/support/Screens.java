package com.example.tjhd.support;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Reading what a screen shows. */
public final class Screens {
    private Screens() {
    }

    /** Lays the list out and returns the text of the view with this id in each row that has it. */
    public static List<String> rowTexts(RecyclerView recycler, int id) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View view = recycler.getChildAt(i).findViewById(id);
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Lays the list out and taps its row at this adapter position. */
    public static void tapRow(RecyclerView recycler, int position) {
        rowTexts(recycler, View.NO_ID);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
