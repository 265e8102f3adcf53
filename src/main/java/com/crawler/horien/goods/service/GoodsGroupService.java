/*
 * Registers an empty Spring service bean for goods groups, with no methods.
 */
package com.crawler.horien.goods.service;

import org.springframework.stereotype.Service;

@Service
public class GoodsGroupService {

}
