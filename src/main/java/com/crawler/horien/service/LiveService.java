package com.crawler.horien.service;

import com.crawler.horien.model.Live;

import java.util.List;

/**
 * getList takes start and end as strings, not dates, and takes every other filter as a boxed type.
 */
public interface LiveService {
    /**
     *
     * @param title 直播名称
     * @param start 开始时间
     * @param end   结束时间
     * @param status 直播状态
     * @param type  直播类型
     * @param p     页码
     * @param size 每页数量
     * @param normal 是否只显示正常的
     * @return
     */
    public List<Live> getList(String title, String start, String end, Integer status, Integer type, Integer p, Integer size, Boolean normal);

    /**
     * getLive takes the same Integer id that getCheckCode uses.
     */
    public Live getLive(Integer id);

    /**
     *
     * @param id 唯一ID
     * @return 口令
     */
    public String getCheckCode(Integer id);
}
