/*
 * Live-stream endpoints: a paged list of lives with each item's size filled from MuduUtils, one
 * live by id, a check code by id, and a token map. Each handler wraps its result in a new map
 * under a single key.
 */
package com.crawler.horien.controller;

import com.crawler.horien.model.Live;
import com.crawler.horien.service.LiveService;
import com.crawler.horien.util.MuduUtils;
import com.crawler.waf.annotations.ApiVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({ "/live", "v{version}/live" })
@ApiVersion(1.0F)
public class LiveController {

	@Autowired
	private LiveService liveService;
	
	@ResponseBody
	@RequestMapping(value = "/getlist", method = RequestMethod.GET)
	public Map<String, Object> getList(@RequestParam(value = "name", required = false, defaultValue = "") String name, 
			@RequestParam(value = "startTime", required = false, defaultValue = "") String startTime,
			@RequestParam(value = "endTime", required = false, defaultValue = "") String endTime,
			@RequestParam(value = "liveStatus", required = false, defaultValue = "-1") Integer liveStatus,
			@RequestParam(value = "status", required = false, defaultValue = "0") Integer status,
			@RequestParam(value = "pageNo", required = false, defaultValue = "1") Integer pageNo,
			@RequestParam(value = "pageSize", required = false, defaultValue = "10") Integer pageSize,
			@RequestParam(value = "showSecret", required = false) Boolean showSecret) {
		Map<String, Object> map = new HashMap<String, Object>();
        // pageNo arrives 1-based and is passed 0-based, so pageNo 1 becomes 0.
        List<Live> lives = liveService.getList(name, startTime, endTime, 1, status, pageNo - 1, pageSize, showSecret);
        // One MuduUtils.httpURLConectionPOST call per live, made in turn before the response
        // returns, so a page of 10 makes 10 calls.
        for (Live live : lives) {
        		live.setSize(MuduUtils.httpURLConectionPOST(live.getId()));
        }
		map.put("list", lives);
		return map;
	}
	
    @ResponseBody
    @RequestMapping(value = "/getlive", method = RequestMethod.GET)
    public Map<String, Object> getLive(@RequestParam(value = "id", required = false, defaultValue = "0") Integer id) {
        Map<String, Object> map = new HashMap<String, Object>();
        Live live = liveService.getLive(id);
		map.put("live", live);
        return map;
    }
    
    @ResponseBody
    @RequestMapping(value = "/gettoken", method = RequestMethod.GET)
    public Map<String, Object> getToken() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The same map is returned on every call; no service is consulted.
        map.put("ACCESS_TOKEN", "YOUR_ACCESS_TOKEN");
        return map;
    }
    
    @ResponseBody
    @RequestMapping(value = "/getcheckcode", method = RequestMethod.GET)
    public Map<String, Object> getCheckCode(@RequestParam(value = "id", required = false, defaultValue = "0") Integer id) {
        Map<String, Object> map = new HashMap<String, Object>();
        String check_code = liveService.getCheckCode(id);
		map.put("check_code", check_code);
        return map;
    }

}
