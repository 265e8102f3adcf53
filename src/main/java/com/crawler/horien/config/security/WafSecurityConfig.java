/*
 * Sets the Spring Security access rules for the web layer. onConfigure opens login, registration,
 * payment-notify, webhook, upload, mini-program and pusher paths to everyone and requires
 * authentication for every other request. configure(WebSecurity) takes a second set of paths out
 * of the security filter chain altogether.
 */
package com.crawler.horien.config.security;

import com.crawler.waf.config.WafWebSecurityConfigurerAdapter;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.servlet.configuration.EnableWebMvcSecurity;

@Configuration
@EnableWebMvcSecurity
public class WafSecurityConfig extends WafWebSecurityConfigurerAdapter {
	
	private static final Logger LOGGER = Logger.getLogger(WafSecurityConfig.class);
	
	protected void onConfigure(HttpSecurity http) throws Exception {
		http.authorizeRequests()
		.antMatchers(HttpMethod.POST, "/**/login").permitAll()
		.antMatchers(HttpMethod.POST, "/**/register").permitAll()
		.antMatchers(HttpMethod.GET, "/**/**/notify_url").permitAll()
		.antMatchers(HttpMethod.GET, "/**/**/test").permitAll()
		.antMatchers(HttpMethod.GET, "/**/test").permitAll()
		.antMatchers(HttpMethod.POST, "/**/**/notify_url").permitAll()
		.antMatchers(HttpMethod.GET, "/commmunity/article/**").permitAll()
		.antMatchers(HttpMethod.GET, "/**").permitAll()
				.antMatchers(HttpMethod.POST, "/**/webhook").permitAll()
				.antMatchers(HttpMethod.POST, "/webhook").permitAll()
				.antMatchers(HttpMethod.POST, "/upload").permitAll()
				.antMatchers(HttpMethod.POST, "/upload/**").permitAll()
				.antMatchers("/weapp/**").permitAll()
				.antMatchers("/consumer/pusher", "/**/consumer/pusher").permitAll()
				.antMatchers(HttpMethod.POST, "/**/upload").permitAll()
				.antMatchers(HttpMethod.POST, "/**/upload/**").permitAll()
				.anyRequest().authenticated();
	}
	
	@Override
	public void configure(WebSecurity web) throws Exception {
		// ignoring() differs from permitAll(): requests on these paths never enter the security
		// filters, so no authentication or security context is built for them.
		web.ignoring().antMatchers("/appLogin/**");
		web.ignoring().antMatchers("/static/**");
		web.ignoring().antMatchers("/weixin/jsConfig");
		web.ignoring().antMatchers("/weixin/index");
		web.ignoring().antMatchers("/weixin/weixinIndex");
		web.ignoring().antMatchers("/weixin/sms/**");
		web.ignoring().antMatchers("/weixin/bind/**");
		web.ignoring().antMatchers("/index.html");
		web.ignoring().antMatchers("/logistics/**");
		web.ignoring().antMatchers("/luckydraw/insertRedis");
		web.ignoring().antMatchers("/seckill/insertRedis");
		web.ignoring().antMatchers("/luckydraw/getRedis");
	}
	
}
