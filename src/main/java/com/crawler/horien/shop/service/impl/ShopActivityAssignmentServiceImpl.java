/*
 * A service over ShopActivityAssignmentDao for the records that track each consumer's progress
 * through a shop activity. It offers lookups by activity, or by template and shop, with a consumer
 * id or an open id, plus paged and unpaged lists and writes that stamp timestamps. checkExpired
 * sets status -1 on every record the DAO reports as expired and saves each one through update.
 */
package com.crawler.horien.shop.service.impl;

import com.crawler.horien.shop.dao.ShopActivityAssignmentDao;
import com.crawler.horien.shop.model.ShopActivityAssignment;
import com.crawler.horien.shop.service.ShopActivityAssignmentService;
import com.crawler.mybatis.Page;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * ShopActivityAssignment service implement.
 */
@Service
public class ShopActivityAssignmentServiceImpl implements ShopActivityAssignmentService {

    @Resource
    private ShopActivityAssignmentDao assignmentDao;

    @Override
    public void delete(Long id) {
        assignmentDao.delete(id);
    }

    @Override
    public void insert(ShopActivityAssignment record) {
        // Create and update times are set from two separate Date objects before the insert.
        record.setCreateTime(new Date());
        record.setUpdateTime(new Date());
        assignmentDao.insert(record);
    }

    @Override
    public ShopActivityAssignment get(Long id) {
        return assignmentDao.get(id);
    }

    @Override
    public ShopActivityAssignment find(Integer activityId, Long consumerId) {
        return assignmentDao.find(activityId, consumerId);
    }

    @Override
    public ShopActivityAssignment findByTemplateId(Integer templateId, Integer shopId, Long consumerId) {
        return assignmentDao.findByTemplateId(templateId, shopId, consumerId);
    }

    @Override
    public ShopActivityAssignment findByTemplateAndOpenId(Integer templateId, Integer shopId, String openId) {
        return assignmentDao.findByTemplateAndOpenId(templateId, shopId, openId);
    }

    @Override
    public ShopActivityAssignment findByOpenId(Integer activityId, String openId) {
        return assignmentDao.findByOpenId(activityId, openId);
    }

    @Override
    public Page<ShopActivityAssignment> findPage(Page<ShopActivityAssignment> page, ShopActivityAssignment condition) {
        // The page is passed to the DAO for paging and returned with its items set.
        List<ShopActivityAssignment> items = assignmentDao.findList(page, condition);
        page.setItems(items);
        return page;
    }

    @Override
    public List<ShopActivityAssignment> findList(ShopActivityAssignment condition) {
        // A null page returns every match without paging.
        return assignmentDao.findList(null, condition);
    }

    @Override
    public List<ShopActivityAssignment> findExpiredList() {
        return assignmentDao.findExpiredList();
    }

    @Override
    public void updateBySelective(ShopActivityAssignment record) {
        // Both update paths stamp updateTime before delegating.
        record.setUpdateTime(new Date());
        assignmentDao.updateBySelective(record);
    }

    @Override
    public void update(ShopActivityAssignment record) {
        record.setUpdateTime(new Date());
        assignmentDao.update(record);
    }

    @Override
    public void checkExpired() {
        List<ShopActivityAssignment> items = findExpiredList();
        for (ShopActivityAssignment item : items) {
            // ShopActivityServiceImpl uses 0 for an assignment in progress and 1 for a finished
            // one. This method uses -1 for expired.
            item.setStatus(-1);
            // update stamps the time again before saving.
            item.setUpdateTime(new Date());
            update(item);
        }
    }
}
