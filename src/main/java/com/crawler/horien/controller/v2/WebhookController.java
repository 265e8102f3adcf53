/*
 * Appends the text of each posted webhook message to a log file chosen by the message's msgtype
 * value.
 */
package com.crawler.horien.controller.v2;

import com.crawler.waf.annotations.ApiVersion;

import java.io.File;
import java.io.IOException;

import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * Webhook 请求接口
 * </p>
 */
@RestController("v2WebhookController")
@RequestMapping(value = { "v{version}/webhook", "webhook" })
@ApiVersion(2f)
public class WebhookController {

    @RequestMapping(method = RequestMethod.POST)
    public void info(@RequestBody JSONObject body) throws IOException {
        // The msgtype value serves both as the file name and as the key of the nested object whose
        // text field is logged.
        String msgType = body.getString("msgtype");
        // 只取文件名部分，防止写到日志目录之外
        String logName = new File(msgType).getName();
        // Each call appends in UTF-8 to the file for that type, and FileUtils creates the file and
        // its parent directories if they are missing.
        FileUtils.write(new File("/data/wwwlogs/webhook/" + logName + ".log"), body.getJSONObject(msgType).getString("text"), "utf-8", true);
    }
}
