/*
 * Read-only MyBatis mapper for VIP levels; VipServiceImpl caches its get and findAll results in
 * Redis.
 */
package com.crawler.horien.user.dao;

import com.crawler.horien.user.model.Vip;

import java.util.List;

public interface VipDao {

	Vip get(Integer id);
	
	List<Vip> findAll();
	
	Vip findByUserId(Long userId);
	
}
