/*
 * Spring service giving read access to live records: a filtered, paged list, a single live by
 * primary key, and a check code by id. Each call is delegated unchanged to LiveDao.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.LiveDao;
import com.crawler.horien.model.Live;
import com.crawler.horien.service.LiveService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LiveServiceImpl implements LiveService {

    @Autowired
    private LiveDao liveDao;

    @Override
    public List<Live> getList(String name, String startTime, String endTime, Integer liveStatus, Integer status, Integer pageNo, Integer pageSize, Boolean showSecret) {
        // All filters and paging values pass through unchanged, so how nulls or showSecret are
        // handled is decided by the DAO.
        return liveDao.getList(name, startTime, endTime, liveStatus, status, pageNo, pageSize, showSecret);
    }

    @Override
    public Live getLive(Integer id) {
        return liveDao.selectByPrimaryKey(id);
    }

    @Override
    public String getCheckCode(Integer id) {
        return liveDao.getCheckCode(id);
    }
}
