/*
 * Lets tasks run only when Constant.SCHEDULED_IDENTIFICATE equals "open".
 */
package com.crawler.horien.task;

import com.crawler.horien.common.Constant;

public class TaskBase {
	
	//判断当前是否开启定时任务
	protected boolean enableTask(){
		return "open".equals(Constant.SCHEDULED_IDENTIFICATE);
	}	
}
