/*
 * Contract to save a Suspension and to fetch one with no lookup key.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.Suspension;

public interface SuspensionService {
    void save(Suspension suspension);

    Suspension getSuspension();

}
