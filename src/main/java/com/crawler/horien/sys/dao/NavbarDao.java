/*
 * Mapper returning all navbar rows; NavbarServiceImpl caches the result.
 */
package com.crawler.horien.sys.dao;

import com.crawler.horien.sys.model.Navbar;

import java.util.List;

public interface NavbarDao
{
	List<Navbar> findAll();
 
}
