package com.example.base;

/** A screen's three setup steps: find its views, load its data, wire its listeners. */
public interface BaseInterface {
    void initView();

    void initData();

    void initViewOper();
}
