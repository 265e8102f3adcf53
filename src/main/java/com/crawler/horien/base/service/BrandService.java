/*
 * Service contract for finding a Brand by its name.
 */
package com.crawler.horien.base.service;

import com.crawler.horien.base.model.Brand;

public interface BrandService {

    Brand findByName(String name);
}
