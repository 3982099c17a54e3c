package com.android.jmessage.utils.keyboard.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.android.jmessage.utils.keyboard.data.PageEntity;

/**
 * Builds the view of one emoticon page.
 */
public interface PageViewInstantiateListener<T extends PageEntity> {
    View instantiateItem(ViewGroup container, int position, T pageEntity);
}
