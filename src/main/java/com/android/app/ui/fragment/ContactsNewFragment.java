package com.android.app.ui.fragment;

/**
 * 主页的通讯录页签（umsapp://view/contact），即 ContactsFragment
 */
public class ContactsNewFragment extends ContactsFragment {
}
