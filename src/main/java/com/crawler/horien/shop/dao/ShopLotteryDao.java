/*
 * MyBatis mapper for lotteries: get and close by id, and lists scoped by shop, district, city or
 * province, plus the parameterless findListByCountry.
 */
package com.crawler.horien.shop.dao;

import com.crawler.horien.shop.model.ShopLottery;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 抽奖Dao
 */
public interface ShopLotteryDao {

    ShopLottery get(Integer lotteryId);

    void close(Integer lotteryId);

    List<ShopLottery> findListByShopId(@Param("shopId") Integer shopId);

    List<ShopLottery> findListByDistrict(@Param("district") String district);

    List<ShopLottery> findListByCity(@Param("city") String city);

    List<ShopLottery> findListByProvince(@Param("province") String province);

    List<ShopLottery> findListByCountry();

}
