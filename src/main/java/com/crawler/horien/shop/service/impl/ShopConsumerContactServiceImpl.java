/*
 * Manages a consumer's contact addresses and keeps one default address per consumer. save geocodes
 * the address through CoordsManager and settles the default flag, then updates or inserts
 * depending on whether an id is present. delete and deleteByLogic remove the address by id, and if
 * it was the default, resetDefault promotes the first remaining address. setDefault checks
 * ownership and then goes through save, so the same default rules apply.
 */
package com.crawler.horien.shop.service.impl;

import com.crawler.beans.Coords;
import com.crawler.horien.common.CoordsManager;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.shop.dao.ShopConsumerContactDao;
import com.crawler.horien.shop.model.ShopConsumerContact;
import com.crawler.horien.shop.service.ShopConsumerContactService;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ShopConsumerContactServiceImpl implements ShopConsumerContactService {

    @Resource
    private ShopConsumerContactDao shopConsumerContactDao;

    @Override
    @Transactional
    public void save(ShopConsumerContact shopConsumerContact) {
        // An existing creation time is kept, so updates do not overwrite it.
        if (shopConsumerContact.getCreateTime() == null) {
            shopConsumerContact.setCreateTime(new java.util.Date());
        }
        // A geocoding failure throws before any write, so an address that cannot be located is
        // never stored.
        Coords coords = CoordsManager.getCoords(shopConsumerContact.getCity(), shopConsumerContact.getFullAddress());
        if (coords == null) {
            throw new SimpleException("收货地址定位失败");
        }
        shopConsumerContact.setLatitude(coords.getLatitude());
        shopConsumerContact.setLongitude(coords.getLongitude());
        // Only the longitude is checked; if it came back null, both coordinates are forced to 0.0.
        if (shopConsumerContact.getLongitude() == null) {
            shopConsumerContact.setLongitude(0.0);
            shopConsumerContact.setLatitude(0.0);
        }

        shopConsumerContact.setUpdateTime(new Date());

        Long consumerId = shopConsumerContact.getConsumerId();
        // With no current default, this address becomes the default whatever its flag. If it is
        // flagged default and the current default is another row (a new address has a null id, so
        // it never matches), the old flag is cleared first so only one default remains. If it is
        // not flagged, the existing default is kept.
        ShopConsumerContact defaultAddress = findDefault(consumerId);
        if (defaultAddress == null) {
            shopConsumerContact.setDefault(true);
        } else if (shopConsumerContact.isDefault()) {
            if (!defaultAddress.getId().equals(shopConsumerContact.getId())) {
                shopConsumerContactDao.clearDefault(consumerId);
            }
        }
        // The presence of an id alone decides between update and insert.
        if (shopConsumerContact.getId() != null) {
            shopConsumerContactDao.update(shopConsumerContact);
        } else {
            shopConsumerContactDao.insert(shopConsumerContact);
        }

    }

    @Override
    @Transactional
    public void delete(ShopConsumerContact shopConsumerContact) {
        shopConsumerContactDao.delete(shopConsumerContact.getId());
        // The passed object's own isDefault flag decides whether a new default is chosen, so it
        // must reflect the stored row.
        if (shopConsumerContact.isDefault()) {
            resetDefault(shopConsumerContact.getConsumerId());
        }
    }

    @Override
    @Transactional
    public void deleteByLogic(ShopConsumerContact shopConsumerContact) {
        // Calls the same shopConsumerContactDao.delete and reset logic as delete.
        shopConsumerContactDao.delete(shopConsumerContact.getId());
        if (shopConsumerContact.isDefault()) {
            resetDefault(shopConsumerContact.getConsumerId());
        }
    }


    @Override
    public ShopConsumerContact findDefault(Long consumerId) {
        return shopConsumerContactDao.findDefault(consumerId);
    }

    @Override
    public ShopConsumerContact get(Long id) {
        return shopConsumerContactDao.get(id);
    }

    @Override
    public List<ShopConsumerContact> findAll(Long consumerId) {
        return shopConsumerContactDao.findAll(consumerId);
    }

    @Override
    public void setDefault(Long consumerId, Long id) {
        ShopConsumerContact contact = get(id);
        // Rejects both missing ids and addresses that belong to another consumer, using the same
        // exception message for each.
        if (contact == null || !consumerId.equals(contact.getConsumerId())) {
            throw new SimpleException("您操作的地址不存在或已删除");
        }
        contact.setDefault(true);
        // Going through save re-geocodes the address and clears the previous default before
        // updating this row.
        save(contact);
    }

    @Override
    @Transactional
    public void resetDefault(Long consumerId) {
        // Acts only when no default exists, promoting the first address in DAO order; with no
        // addresses left, nothing happens.
        ShopConsumerContact defaultAddress = findDefault(consumerId);
        if (defaultAddress == null) {
            List<ShopConsumerContact> list = findAll(consumerId);
            if (list.size() > 0) {
                ShopConsumerContact first = list.get(0);
                first.setDefault(true);
                shopConsumerContactDao.update(first);
            }
        }

    }

}
