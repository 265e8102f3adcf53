/*
 * Looks up tracking data for a number through LogisticsUtils and copies the nested company
 * object's fields to the top level, adding nu with the queried number when the result lacks it.
 */
package com.crawler.horien.controller;

import com.crawler.utils.LogisticsUtils;
import com.crawler.waf.annotations.ApiVersion;

import java.util.Iterator;

import net.sf.json.JSONObject;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({ "/logistics", "v{version}/logistics" })
@ApiVersion(1.0F)
public class LogisticsController {
	
	@RequestMapping(value="/query/{num}", method=RequestMethod.GET)
	public JSONObject query(@PathVariable("num") String num){
		JSONObject json = LogisticsUtils.getExpressInfo(num);
		// A null result or one without company is returned unchanged.
		if(json != null && json.containsKey("company")) {
			JSONObject company = json.getJSONObject("company");
			// Every key of company is copied up and overwrites any top-level key with the same
			// name; company itself stays in the result.
			Iterator it = company.keys();
			while(it.hasNext()) {
				Object key = it.next();
				json.put(key, company.get(key));
			}
			if(!json.containsKey("nu")) {
				json.put("nu", num);
			}
		}
		return json;
	}
    
}
