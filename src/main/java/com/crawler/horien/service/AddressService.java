package com.crawler.horien.service;

import com.crawler.horien.model.Address;
import com.crawler.horien.vo.AddressVo;

import java.util.List;
import java.util.Map;

/**
 * The two findDefault overloads differ by parameter: a params map returns an AddressVo, while an
 * order id returns an Address. Address ids here are Strings.
 */
public interface AddressService {
    /**
     * 查询用户的所有收藏地址
     * @param params
     * @return
     */
    List<AddressVo> findList(Map<String, Object> params);

    /**
     * 保存收藏地址
     * @param addressVo
     * @return
     */
    AddressVo addAddress(AddressVo addressVo);

    /**
     * 更新当前订单地址的地址信息
     * @param addressVo
     * @return
     */
    AddressVo updateAddress(AddressVo addressVo);

    /**
     * 根据收藏地址id删除
     * @param addressId
     * @return void
     */
    void deleteAddressById(String addressId);

    /**
     * 通过id查询地址
     * @param id
     * @return com.crawler.horien.model.Address
     */
    Address findById(String id);

    /**
     * 根据用户查询默认地址
     * @param params
     * @return com.crawler.horien.vo.AddressVo
     */
    AddressVo findDefault(Map<String, Object> params);

    /**
     * 根据订单id查询该订单地址信息
     * @param orderId
     * @return com.crawler.horien.model.Address
     */
    Address findDefault(Long orderId);

    /**
     * 根据用户id查询该用户默认地址，默认从缓存里面查询，缓存没有再去数据库查
     * @param userId
     * @return com.crawler.horien.model.Address
     */
    Address getDefaultFromCache(Long userId);
}
