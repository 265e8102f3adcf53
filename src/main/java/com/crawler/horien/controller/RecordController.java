/*
 * Serves reservation records filtered by a join type and join id. The POST list endpoint reads
 * both from a SimpleDto and pages the query with PageHelper, while the GET endpoint takes them as
 * request parameters and returns every match wrapped in ItemsVo. Both build the same two-key
 * filter map for JoinRecordDao.findList.
 */
package com.crawler.horien.controller;

import com.crawler.horien.dao.JoinRecordDao;
import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.vo.RecordVo;
import com.crawler.utils.StringUtils;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;
import com.github.pagehelper.PageHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 预约记录
 *
 */
@RestController
@RequestMapping(
        {"/record", "v{version}/record", "v{version}/records"}
)
@ApiVersion(value = 1.0f)
public class RecordController {
    @Autowired
    private JoinRecordDao joinRecordDao;

    /**
     * @param dto
     * @return com.crawler.horien.model.PageInfo
     * @desc 预约记录
     */
    @RequestMapping(value = "/list", method = RequestMethod.POST)
    @ResponseBody
    @Deprecated
    public PageInfo getList(@RequestBody SimpleDto dto) {
        // PageHelper paging applies to the next query run on this thread, which here is the
        // findList call below; page and size come from the request body.
        PageHelper.startPage(dto.getPage(), dto.getSize());
        Map<String, Object> map = new HashMap<>();
        // Both id and type are required; a missing or empty one raises a SimpleException before
        // any query runs.
        if (StringUtils.isNullOrEmpty(dto.getId()) || StringUtils.isNullOrEmpty(dto.getType())) {
            throw new SimpleException("缺少参数");
        }
        map.put("joinId", dto.getId());
        map.put("joinType", dto.getType());
        List<RecordVo> list = joinRecordDao.findList(map);
        PageInfo pageInfo = new PageInfo(list);
        return pageInfo;
    }

    /**
     * 预约记录
     *
     * @return
     */
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public ItemsVo findList(@RequestParam("joinType") Integer joinType,
                            @RequestParam("joinId") Long joinId) {
        // No paging is started here, so every record matching the joinType and joinId pair comes
        // back in one list.
        Map<String, Object> map = new HashMap<>();
        map.put("joinId", joinId);
        map.put("joinType", joinType);
        List<RecordVo> list = joinRecordDao.findList(map);
        return new ItemsVo(list);
    }
}
