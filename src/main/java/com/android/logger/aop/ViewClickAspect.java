package com.android.logger.aop;

import android.view.View;

import com.android.logger.Tracker;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

/**
 * 点击事件：应用里每个 OnClickListener.onClick(View) 执行后记一条点击记录（Tracker.addViewClickEvent）
 */
@Aspect
public class ViewClickAspect {

	@After("execution(void android.view.View.OnClickListener+.onClick(android.view.View)) && args(view)")
	public void onClick(View view) {
		try {
			Tracker.getInstance().addViewClickEvent(view, null);
		} catch (RuntimeException e) { // 运行时生成的 id 没有资源名
			android.util.Log.w("ViewClickAspect", e);
		}
	}
}
