// Stand-in for the maker's Qiniu client: keeps files where QiNiuUtils keeps them.
package com.crawler.res.qiniu;

import com.crawler.res.utils.QiNiuUtils;

public class QiniuClient {

	/** Keeps the bytes under key; returns their URL */
	public String upload(byte[] data, String key) {
		return QiNiuUtils.upload(data, key);
	}
}
