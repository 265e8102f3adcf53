/*
 * Spring service that pages recommended goods and fills in a discounted price for each. The
 * discount applies only to type 1 requests while the app discount parameter is within its time
 * window.
 */
package com.crawler.horien.service.impl;

import com.crawler.beans.Page;
import com.crawler.horien.dao.RcmdGoodsDao;
import com.crawler.horien.model.SysParam;
import com.crawler.horien.service.RcmdGoodsService;
import com.crawler.horien.service.SysParamService;
import com.crawler.horien.vo.GoodsListVo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RcmdGoodsServiceImpl implements RcmdGoodsService{
	
	@Autowired
	private RcmdGoodsDao rcmdGoodsDao;
	@Autowired
	private SysParamService sysParamService;
	@Override
	public Page<GoodsListVo> findPage(Page<GoodsListVo> page, Long userId, Integer type) {
		// The total count comes from a query without the user id, while the page query gets start
		// index, page size and user id.
		Integer totalCount =rcmdGoodsDao.getTotalCount();
		page.setTotalCount(totalCount);
		Map<String, Object> map = new HashMap<String ,Object>();
		map.put("startIndex", page.getFirst());
		map.put("pageSize", page.getPageSize());
		map.put("userId", userId);
		List<GoodsListVo> list = rcmdGoodsDao.findList(map);
		map.put("param", "discount");
		// The ratio stays 1 unless type is 1, the parameter exists and now lies within its begin
		// and end times, bounds included.
		BigDecimal ratio = new BigDecimal(1);
		if(type != null && type == 1 ){
			SysParam sysParam = sysParamService.getAppDiscount();
			if(sysParam != null){
				Date now = new Date();
				if(now.getTime() >= sysParam.getBeginTime().getTime() && now.getTime() <= sysParam.getEndTime().getTime()){
					ratio = new BigDecimal(sysParam.getValue());
				}
			}
		}
		for (GoodsListVo gv : list) {
			// The price is rounded to one decimal place with mode 4 (HALF_UP). For example, 19.99
			// × 0.85 = 16.9915 gives 17.0, and with ratio 1 it gives 20.0.
			gv.setDiscountPrice(gv.getSalePrice().multiply(ratio).setScale(1, 4));
		}
		page.setItems(list);
		return page;
	}

}
