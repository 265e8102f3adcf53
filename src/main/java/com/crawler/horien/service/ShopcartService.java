/*
 * Contract for the shopping cart. Items are listed by search map or by user id, while adding,
 * deleting, clearing and changing quantities take a loosely typed map, and two of these return a
 * map. accountByIds builds an IndentVo from an address, an OrderDto and the servlet request, and
 * countBuy returns an Integer for a user.
 */
package com.crawler.horien.service;

import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.vo.AddressVo;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.ShopcartVo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * 购物车service
 */
public interface ShopcartService {

    public List<ShopcartVo> findList(Map<String,Object> searchDto);
    public List<ShopcartVo> findList(String userId);

    public Map<String,Object> save(Map<String,Object> cartDto);

    public void delete(Map<String,Object> cartDto);

    public void deleteAll(Map<String,Object> cartDto);

    public Map<String,Object> updateGoodsNumByCartId(Map<String,Object> cartDto);
    public IndentVo accountByIds(AddressVo addressVo, OrderDto orderDto, HttpServletRequest request);

    Integer countBuy(Long userId);
}
