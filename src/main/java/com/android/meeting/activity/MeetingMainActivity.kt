/*
 * Hosts MeetingFragment in fl_meeting_main and passes is_show_back_bot as true.
 */
package com.android.meeting.activity

import android.os.Bundle
import android.view.View

import com.android.app.ui.activity.MyBaseActivity
import com.android.meeting.fragment.MeetingFragment
import com.jalravel.umsapp.aphone.appid213.R

class MeetingMainActivity : MyBaseActivity() {

    private var meetingFragment: MeetingFragment? = null

    override fun getRootViewId(): Int = R.layout.activity_meeting_main

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // After recreation the fragment manager restores the existing fragment, so it is reused
        // instead of adding a second one.
        if (savedInstanceState != null) {
            meetingFragment = supportFragmentManager.findFragmentById(R.id.fl_meeting_main) as? MeetingFragment
            if (meetingFragment != null) return
        }
        meetingFragment = MeetingFragment()

        val bundle = Bundle()
        bundle.putBoolean("is_show_back_bot", true)
        meetingFragment!!.arguments = bundle

        supportFragmentManager.beginTransaction().add(R.id.fl_meeting_main, meetingFragment!!).commit()
    }
}
