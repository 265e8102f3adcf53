/*
 * Computes postage for a set of cart rows and a delivery address. Both public methods reject an
 * empty cart and any row whose quantity exceeds its limit, then sum real price times quantity.
 * Postage comes from the first express rule, in findListAll order, whose order amount is strictly
 * below that sum and whose address text contains the address's province code; it is zero when no
 * rule matches. countExpressMoney also checks that the address belongs to the current user and
 * copies it, with the postage and cart ids, into an AddressVo.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.ExpressRuleDao;
import com.crawler.horien.dao.ShopcartDao;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.Address;
import com.crawler.horien.service.AddressService;
import com.crawler.horien.service.ExpressRuleService;
import com.crawler.horien.vo.AddressVo;
import com.crawler.horien.vo.ExpressRuleVo;
import com.crawler.horien.vo.ShopcartVo;
import com.crawler.uc.utils.UcManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ExpressRuleServiceImpl implements ExpressRuleService {

	@Resource
	private ShopcartDao shopcartDao;
	@Resource
	private ExpressRuleDao expressRuleDao;
	@Resource
	private AddressService addressService;

	@Override
	public AddressVo countExpressMoney(String addressId, String shopcartIds) {
		Map<String, Object> map = new HashMap<>();
		map.put("ids", shopcartIds);
		List<ShopcartVo> list = shopcartDao.findList(map);
		if (list == null || list.size() == 0) {
			throw new SimpleException("购物车没有可结算的商品");
		}
		//校驗購物車中商品購買數量是否大於限購數量
		for (ShopcartVo shopcartVo : list) {
			// Equal counts pass and only a quantity above the limit is refused: 3 with a limit of
			// 3 is accepted, 4 is not.
			if(shopcartVo.getNum() > shopcartVo.getLimitNum()) {
				throw new SimpleException("购买的商品数量大于限购量");
			}
		}
		// 传入一个地址 返回一个邮费
		Address address = addressService.findById(addressId);// 查询地址是否存在
		// An address owned by another user gets the same error as a missing one.
		if (address == null || !address.getUserId().equals(UcManager.getLongUserId())) {
			throw new SimpleException("收货地址不存在");
		}

		BigDecimal totalMoney = BigDecimal.ZERO;// 总价
		for (ShopcartVo vo : list) {
			totalMoney = totalMoney
					.add(vo.getRealPrice().multiply(BigDecimal.valueOf(vo.getNum())));
		}
		BigDecimal returnMoney = BigDecimal.ZERO;// 返回的money
		List<ExpressRuleVo> ruleList = expressRuleDao.findListAll();
		for (ExpressRuleVo expressRuleVo : ruleList) {
			// The comparison is strict: a total of 99 against a rule amount of 99 does not match,
			// so the next rule is tried.
			if (totalMoney.compareTo(expressRuleVo.getIndentMoney()) > 0) {
				// This is a substring test on the rule's address text, so a province code found
				// anywhere inside it matches.
				if (expressRuleVo.getAddress().indexOf(address.getProvinceCode()) != -1) {
					returnMoney = expressRuleVo.getIsFull();
					break;
				}
			}
		}
		AddressVo vo = new AddressVo();
		vo.setPrice(returnMoney);
		vo.setIds(shopcartIds);
		vo.setAddressId(address.getAddressId());
		vo.setAddress(address.getAddress());
		vo.setCity(address.getCity());
		vo.setCityCode(address.getCityCode());
		vo.setCountry(address.getCountry());
		vo.setCountryCode(address.getCountryCode());
		vo.setIsDefault(address.getIsDefault());
		vo.setProvince(address.getProvince());
		vo.setProvinceCode(address.getProvinceCode());
		vo.setPhone(address.getPhone());
		vo.setReceiveName(address.getReceiveName());

		return vo;
	}

	@Override
	public BigDecimal compute(Address address, List<ShopcartVo> list) {
		if (address == null) {
			throw new SimpleException("收货地址不存在");
		}
		if (list == null || list.size() == 0) {
			throw new SimpleException("购物车没有可结算的商品");
		}
		//校驗購物車中商品購買數量是否大於限購數量
		for (ShopcartVo shopcartVo : list) {
			if(shopcartVo.getNum() > shopcartVo.getLimitNum()) {
				throw new SimpleException("购买的商品数量大于限购量");
			}
		}
		BigDecimal totalMoney = BigDecimal.ZERO;// 总价
		for (ShopcartVo vo : list) {
			totalMoney = totalMoney
					.add(vo.getRealPrice().multiply(BigDecimal.valueOf(vo.getNum())));
		}
		BigDecimal postage = BigDecimal.ZERO;// 返回的money
		List<ExpressRuleVo> ruleList = expressRuleDao.findListAll();
		for (ExpressRuleVo expressRuleVo : ruleList) {
			if (totalMoney.compareTo(expressRuleVo.getIndentMoney()) > 0) {
				if (expressRuleVo.getAddress().indexOf(address.getProvinceCode()) != -1) {
					postage = expressRuleVo.getIsFull();
					break;
				}
			}
		}
		return postage;
	}

}
