package com.example.tjhd.project_details.navigation.interf;

/** Lets the navigation page ask its host to show another of its pages (0: the start page). */
public interface FragmentCallback {
    void setCurrentItem(int position);
}
