/*
 * Data-access interface that reads one ShopCardTemplate by its Long template id.
 */
package com.crawler.horien.shop.dao;

import com.crawler.horien.shop.model.ShopCardTemplate;

/**
 * 卡券模板Dao
 */
public interface ShopCardTemplateDao {

    ShopCardTemplate get(Long templateId);

}
