package com.android.recommend.bean;

/**
 * Reply of adding a favourite; the screen only needs to know it succeeded.
 */
public class FavoriteAddResult {
}
