/*
 * Keeps one shared queue of events and renders them on the thread that created the instance,
 * because the no-argument Handler binds to that thread's Looper. addAction builds an event through
 * EventFactory and appends it. doAction then posts a message only if none is pending, so several
 * calls made before it runs are rendered together in one pass, in arrival order.
 */
package com.android.app.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.custom.MainApp;

import java.util.LinkedList;

public class EventProcessor {
	private static EventProcessor instance = null;
	private final int TYPE_MSG = 1;
	LinkedList<AbstractEvent> views = new LinkedList<AbstractEvent>();
	EventFactory eventFactory = new EventFactory();
	private Context mContext;
	
	/**
	 * The context is used only on the first call; later calls ignore it and return the existing
	 * instance.
	 */
	public static EventProcessor getInstance(Context context) {
		if (instance == null) {
			instance = new EventProcessor(context);
		}
		return instance;
	}
	
	/**
	 * Same singleton; a first call creates it with the application context.
	 */
	public static EventProcessor getInstance() {
		return getInstance(MainApp.getApp());
	}
	
	@SuppressLint("HandlerLeak")
	private Handler sendMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TYPE_MSG:
				if (views.size() == 0) {
					return;
				}

				// Iterating a clone lets render() queue further events without changing the list
				// being looped over. Those new events are rendered by a later message, which
				// doAction can post because this message is no longer pending.
				LinkedList<AbstractEvent> tempList = (LinkedList<AbstractEvent>) views
						.clone();
				views.removeAll(tempList);
				for (AbstractEvent view : tempList) {
					view.render();
				}
				break;
			}
		}
	};
	
	public EventProcessor(Context context) {
		this.mContext = context;
	}
	
	public void addAction(String actionMsg,Context currentContext) {
		addAction(actionMsg,(Object)null,currentContext);
	}
	
	public void addAction(String actionMsg, Object data,Context currentContext) {			
		AbstractEvent meView = eventFactory.factory(actionMsg,data,currentContext);
		views.add(meView);
		doAction();
	}

	public void doAction() {
		if(views.size() > 0) {
			if(!sendMessageHandler.hasMessages(TYPE_MSG))
				sendMessageHandler.sendEmptyMessage(TYPE_MSG);
		}
	}
}
