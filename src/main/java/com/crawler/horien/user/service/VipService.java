/*
 * Service contract for VIP levels, looked up by id, as a full list, or by user id.
 */
package com.crawler.horien.user.service;

import com.crawler.horien.user.model.Vip;

import java.util.List;

public interface VipService {

	Vip get(Integer id);
	
	List<Vip> findAll();
	
	Vip findByUserId(Long userId);
	
}
