/*
 * Holds one static registry of open activities so that a single exit call can finish them all;
 * activities are added on registration and removed when finished one at a time.
 */
package com.example.comm;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出程序时统一关闭。
 */
public class SysApplication {
	private static final List<Activity> activityList = new ArrayList<Activity>();
	private static final SysApplication instance = new SysApplication();

	public static SysApplication getInstance() {
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 从容器中移除并结束Activity
	public void finishActivity(Activity activity) {
		activityList.remove(activity);
		activity.finish();
	}

	// 结束所有登记的Activity（不调用System.exit，以免结束宿主进程）
	public void AppExit() {
		// Iterates a copy, so the loop survives changes to the list while it runs.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
