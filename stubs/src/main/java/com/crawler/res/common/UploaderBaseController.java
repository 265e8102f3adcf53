// Stand-in for the maker's upload base controller: POST on the subclass's path takes multipart "file" and calls doImageUpload.
package com.crawler.res.common;

import com.crawler.res.qiniu.QiniuClient;

import net.sf.json.JSONObject;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public abstract class UploaderBaseController {

	@RequestMapping(method = RequestMethod.POST)
	public JSONObject upload(@RequestParam("file") CommonsMultipartFile file,
			@RequestParam(value = "showInfo", required = false) Boolean showInfo,
			@RequestParam(value = "width", required = false) Integer width,
			@RequestParam(value = "height", required = false) Integer height) throws Exception {
		return doImageUpload(file, showInfo, width, height);
	}

	protected abstract JSONObject doImageUpload(CommonsMultipartFile multipartFile, Boolean showInfo, Integer width,
			Integer height) throws Exception;

	/** A client of another store, if the subclass has one; null keeps files with QiNiuUtils */
	protected QiniuClient getQiniuClient() {
		return null;
	}
}
