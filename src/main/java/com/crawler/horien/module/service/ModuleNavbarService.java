/*
 * Declares an empty Spring service bean whose class carries read-only transaction settings.
 */
package com.crawler.horien.module.service;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class ModuleNavbarService {
}
