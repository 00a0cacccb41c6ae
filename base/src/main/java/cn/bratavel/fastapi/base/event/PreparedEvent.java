/*
 * Logs a fixed banner when Spring Boot publishes the prepared event, after the context is created
 * and before it is refreshed. The banner text is constant, and nothing is read from the event.
 */
package cn.bratavel.fastapi.base.event;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationPreparedEvent;
import org.springframework.context.ApplicationListener;

/**
 * spring上下文已经创建，但上下文刷新还没有进行的时候（【注意】，此事件早于bean初始化之前，所以此监听器所在的类中不能注入bean对象，【切记，不能注入bean】）
 *
 */
public class PreparedEvent implements ApplicationListener<ApplicationPreparedEvent> {

	private static final Logger log = LoggerFactory.getLogger(PreparedEvent.class);

	@Override
	public void onApplicationEvent(ApplicationPreparedEvent e) {
		
		// The buffer is local to each call, so no state is shared between events.
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n||=============================================================================||\n");
		sb.append("||                                                                             ||\n");
		sb.append("||                         环境已经准备完毕,上下文已创建完毕[事件]                         ||\n");
		sb.append("||                                                                             ||\n");
		sb.append("||=============================================================================||\n");
		log.info(sb.toString());
	}

}
