/*
 * Logs a startup banner once Spring Boot has prepared the environment but before the application
 * context exists. The banner reports the properties file of the first active profile, JVM heap
 * figures, the configured cache type, the local host address and the server port. Every value is
 * read from the event's environment or the Runtime, and nothing is stored. If the local host
 * address cannot be resolved, the exception is caught and logged, and no banner is written at all,
 * because the single log.info call comes last.
 */
package cn.bratavel.fastapi.base.event;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;

/**
 * 环境变量初始化完成，上下文还没有创建时（第一次资源文件加载完成后注入的，在整个工程中是最早加载的资源文件）
 *
 */
public class EnvironmentPreparedEvent implements ApplicationListener<ApplicationEnvironmentPreparedEvent> {

	private static final Logger log = LoggerFactory.getLogger(EnvironmentPreparedEvent.class);

	@Override
	public void onApplicationEvent(ApplicationEnvironmentPreparedEvent e) {
		
		try {
			// getActiveProfiles returns an array that may be empty, and only its first entry is
			// reported. With profiles dev and test active, the banner names
			// application-dev.properties.
			List<String> activeProfilesList = Arrays.asList(e.getEnvironment().getActiveProfiles());
			StringBuffer sb = new StringBuffer();
			sb.append("\n\n||=============================================================================||\n");
			sb.append("||                                                                             ||\n");
			sb.append("||                         环境已经准备完毕,上下文还没有创建[事件]                         ||\n");
			sb.append("||                                                                             ||\n");
			sb.append("||=============================================================================||\n");
			if (activeProfilesList.size() > 0) {
				sb.append("                 激活配置文件：application-" + activeProfilesList.get(0) + ".properties\n");
			} else {
				sb.append("                 激活配置文件：application.properties\n");
			}
			sb.append("||=============================================================================||\n");
			// Each memory figure is a byte count divided by 1024 twice as a double, so a max heap
			// of 268435456 bytes prints as 256.0M.
			sb.append("                 最大堆内存(最大能从OS中获取的)：Xmx=" + Runtime.getRuntime().maxMemory() / 1024.0 / 1024.0 + "M\n");
			sb.append("||=============================================================================||\n");
			sb.append("                 剩余内存(JVM虚拟机剩余的)：freeMem=" + Runtime.getRuntime().freeMemory() / 1024.0 / 1024.0 + "M\n");
			sb.append("||=============================================================================||\n");
			sb.append("                 总内存(已从OS中获取到的)：totalMem=" + Runtime.getRuntime().totalMemory() / 1024.0 / 1024.0 + "M\n");
			sb.append("||=============================================================================||\n");
			// getProperty returns null for an unset key, and that null is printed as the text
			// null. The same applies to server.port below.
			sb.append("                 缓存类型：cacheType=" + e.getEnvironment().getProperty("cn.bratavel.fastapi.config.cacheType") + "\n");
			sb.append("||=============================================================================||\n");
			// getLocalHost is called here and again for the address line, and it is what can throw
			// the UnknownHostException handled by the catch below.
			sb.append("                 本机IP：IP=" + InetAddress.getLocalHost().getHostAddress() + "\n");
			sb.append("||=============================================================================||\n");
			sb.append("                 端口号：port=" + e.getEnvironment().getProperty("server.port") + "\n");
			sb.append("||=============================================================================||\n");
			sb.append("                 项目访问地址：=http://" + InetAddress.getLocalHost().getHostAddress() + ":" + e.getEnvironment().getProperty("server.port") + "\n");
			sb.append("||=============================================================================||\n");
			log.info(sb.toString());
		} catch (UnknownHostException e1) {
			log.error("EnvironmentPreparedEvent执行异常", e1);
		}
	}

}
