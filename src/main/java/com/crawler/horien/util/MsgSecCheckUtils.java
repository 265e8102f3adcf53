/*
 * Sends text or an image file to the WeChat mini-program content-security endpoints. Both methods
 * return false only when the lowercased reply has errcode 87014, and true for any other errcode.
 */
package com.crawler.horien.util;

import com.crawler.utils.http.SimpleHttpClient;
import com.crawler.weixin.utils.WeixinUtils;
import com.crawler.weixin.vo.AccessToken;
import com.crawler.weixin.weapp.util.WeappUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsgSecCheckUtils {

	private static Logger logger = LoggerFactory.getLogger(MsgSecCheckUtils.class);

	//内容检测
	public static boolean check(String content) {
        // Every call fetches an access token for WeappUtil's app id and secret and places it in
        // the query string.
        AccessToken accessToken = WeixinUtils.getAccessToken(WeappUtil.APP_ID, WeappUtil.APP_SECRET);
        String url = String.format("https://api.weixin.qq.com/wxa/msg_sec_check?access_token=%s", accessToken.getAccessToken());
        JSONObject body = new JSONObject();
        body.put("content", content);
        // The text goes out as a JSON body with a single content field.
        String result = new SimpleHttpClient().post(url, body);
        logger.error("内容检测：{} => {}", content, result);
        // The reply is lowercased before parsing, so keys are looked up in lowercase, such as
        // errcode.
        JSONObject resp = JSONObject.fromObject(result.toLowerCase());
        // Any other errcode returns true, including other error codes. A reply without errcode
        // makes getInt throw JSONException.
        if(resp.getInt("errcode") == 87014) {
        	return false;
        }
        return true;
	}
	
	//图片检测
	public static boolean checkImage(File image) {
        AccessToken accessToken = WeixinUtils.getAccessToken(WeappUtil.APP_ID, WeappUtil.APP_SECRET);
        String url = String.format("https://api.weixin.qq.com/wxa/img_sec_check?access_token=%s", accessToken.getAccessToken());
        Map<String, Object> params = new HashMap<String, Object>();
        // The file is sent as the multipart field named media.
        params.put("media", image);
        String result = new SimpleHttpClient().postMultipartForm(url, params);
        logger.error("图片检测：{} => {}", result);
        JSONObject resp = JSONObject.fromObject(result.toLowerCase());
        // Uses the same rule as check: only errcode 87014 gives false.
        if(resp.getInt("errcode") == 87014) {
        	return false;
        }
        return true;
	}
	
}
