/*
 * Builds a fixed Chinese verification-code message and hands it to SmsClient: sendCode formats the
 * text, send delegates, and main sends one sample code.
 */
package com.crawler.horien.sms;

import com.crawler.waf.config.WafProperties;

public class SmsUtils
{
	private static String SMS_URL = "http://106.ihuyi.cn/webservice/sms.php?method=Submit";
	private static String ACCOUNT = WafProperties.getProperty("sms.account");
	private static String PASSWORD = WafProperties.getProperty("sms.password");
	
	public static void sendCode(String mobile,String code)
  	{
      	// The code is inserted verbatim, and neither argument is checked.
      	String content = "您的验证码是："+code+"。请不要把验证码泄露给其他人。";
      	send(mobile,content);
  	}

	public static void send(String mobile,String content)
	{
    	SmsClient.send(mobile, content);
	}
	public static void main(String[] args) 
	{
    	sendCode(" 13800000000 ", "1254");
	}
}
