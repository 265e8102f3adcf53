/*
 * Fetches one agreement by string id, with rich-text content.
 */
package com.crawler.horien.sys.service;

import com.crawler.horien.sys.model.SysAgreement;

public interface SysAgreementService
{
	SysAgreement get(String id);
	
}
