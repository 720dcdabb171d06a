package com.example.tjhd.multiple_projects.evaluation;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.example.base.BaseActivity;

/**
 * 项目评价. Other screens use its evaluation tag model and its star-bar sizing.
 */
public class Add_project_evaluation_Activity extends BaseActivity {

    /**
     * Sets the bar's height to the height of one star picture (resourcesId must be a bitmap).
     */
    public static void setRatingBarHeight(Context context, RatingBar ratingBar, int resourcesId) {
        int starHeight = BitmapFactory.decodeResource(context.getResources(), resourcesId).getHeight();
        ViewGroup.LayoutParams layoutParams = ratingBar.getLayoutParams();
        layoutParams.height = starHeight;
        ratingBar.setLayoutParams(layoutParams);
    }

    /**
     * One evaluation tag: its id, its name and whether the user picked it.
     */
    public static class EvaluateType {
        private final String id;
        private final String name;
        private boolean selected;

        public EvaluateType(String id, String name, boolean selected) {
            this.id = id;
            this.name = name;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
