/*
 * Navbar lookups keyed by router path; each check reports whether its path has a navbar entry.
 */
package com.crawler.horien.sys.service;

import com.crawler.horien.sys.model.Navbar;

import java.util.List;
import java.util.Map;

public interface NavbarService
{
	List<Navbar> findAll();
	
	Map<String, Navbar> getPathMap();
	
	Navbar findByPath(String path);
	
	boolean checkEnable(String path);
	
	boolean checkRedPacket();
	
	boolean checkPrizeWheel();  

}
