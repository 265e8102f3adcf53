package com.crawler.horien.service;

import com.crawler.horien.model.Address;
import com.crawler.horien.vo.AddressVo;
import com.crawler.horien.vo.ShopcartVo;

import java.math.BigDecimal;
import java.util.List;

/**
 * countExpressMoney returns the fee wrapped in an AddressVo, while compute returns a bare
 * BigDecimal.
 */
public interface ExpressRuleService {

	/**
	 * 根据收货地址查询快递费用
	 * @param province
	 * @param city
	 * @return
	 */
	AddressVo countExpressMoney(String province, String city);

	/**
	 * 根据计费规则计算快递费
	 * @param address
	 * @param shopcarts
	 * @return
	 */
	BigDecimal compute(Address address, List<ShopcartVo> shopcarts);
}
