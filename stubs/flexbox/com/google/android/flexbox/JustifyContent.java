package com.google.android.flexbox;

/** Stand-in for com.google.android.flexbox.JustifyContent (flexbox for android.support, not served): where a row's items sit. */
public @interface JustifyContent {

    int FLEX_START = 0;

    int CENTER = 2;
}
