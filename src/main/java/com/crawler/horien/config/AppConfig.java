/*
 * Root Spring configuration. It scans both package trees for components but leaves out @Controller
 * classes. It turns on @Scheduled support and loads the MyBatis setup from XML.
 */
package com.crawler.horien.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.ImportResource;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Controller;

@Configuration
@ComponentScan(basePackages={"com.crawler.horien","com.crawler.component"},
		excludeFilters={@ComponentScan.Filter(type = FilterType.ANNOTATION, value = Controller.class)})
@EnableScheduling
@ImportResource({"classpath:spring-mybatis.xml"})
public class AppConfig {
	@Bean
	public TaskScheduler taskScheduler(){
		ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
		// All scheduled tasks share three threads. While three long tasks are running, the next
		// one waits.
		taskScheduler.setPoolSize(3);
		return taskScheduler;
	}
}
