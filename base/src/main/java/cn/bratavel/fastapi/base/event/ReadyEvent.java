/*
 * Once the application reports ready, logs a banner and then runs start-up initialisation through
 * the user, dev and param services, looked up from the event's application context. In order, it
 * initialises system users, fills the system cache, sets and checks start parameters, and loads
 * the authority caches. Any exception from these steps is logged and rethrown as
 * IllegalStateException, so the failure propagates out of the listener instead of being swallowed.
 */
package cn.bratavel.fastapi.base.event;

import cn.bratavel.fastapi.base.sys.service.SysDevService;
import cn.bratavel.fastapi.base.sys.service.SysParamService;
import cn.bratavel.fastapi.base.sys.service.SysUserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;

/**
 * 应用准备就绪时发布（这时bean对象的注值就是完成的了）
 *
 */
public class ReadyEvent implements ApplicationListener<ApplicationReadyEvent> {

	private static final Logger log = LoggerFactory.getLogger(ReadyEvent.class);

	@Override
	public void onApplicationEvent(ApplicationReadyEvent e) {

		StringBuffer sb = new StringBuffer();
		sb.append("\n\n||=============================================================================||\n");
		sb.append("||                                                                             ||\n");
		sb.append("||                         环境已经准备完毕,本项目已启动成功[事件]                         ||\n");
		sb.append("||                                                                             ||\n");
		sb.append("||=============================================================================||\n");
		log.info(sb.toString());

		// The steps run strictly in sequence, so a failure in an earlier step skips every later
		// one, including the authority cache loading.
		try {
			// 初始化系统用户
			SysUserService sysUserService = e.getApplicationContext().getBean(SysUserService.class);
			sysUserService.initUser();
			log.info("系统用户初始化成功......");
			
			// 把系统字典设置到缓存
			SysDevService sysDevService = e.getApplicationContext().getBean(SysDevService.class);
			sysDevService.setSysCache();
			log.info("系统用缓存初始化成功......");

			// 系统启动后，设置参数
			SysParamService sysParamService = e.getApplicationContext().getBean(SysParamService.class);
			sysParamService.setParamWhenStart();
			sysParamService.doSystemCheck();
			log.info("系统启动参数设置成功......");

			// 初始化系统的权限
			sysParamService.setSysAuthCache(null);
			sysParamService.setOtherAuthCache();
			log.info("初始化系统权限成功......");
			
			log.info("Congratulations System Started Success");
		} catch (Exception exception) {
			log.error("初始化系统异常", exception);
			throw new IllegalStateException("初始化系统异常", exception);
		}
	}
}
