/*
 * Declares lottery lookup, two draw methods and lottery listings by scope. Running with a lottery,
 * a consumer, a template id and a LotteryDto returns a ShopLotteryRecord, while running with only
 * a lottery returns a ShopLotteryPrize. Lotteries can be listed for a shop, for an agent by
 * district, city, province or country, or found through a shop and activity id, and checkMatch
 * tests one lottery against a shop.
 */
package com.crawler.horien.shop.service;

import com.crawler.horien.base.model.Agent;
import com.crawler.horien.dto.LotteryDto;
import com.crawler.horien.shop.model.Consumer;
import com.crawler.horien.shop.model.Shop;
import com.crawler.horien.shop.model.ShopLottery;
import com.crawler.horien.shop.model.ShopLotteryPrize;
import com.crawler.horien.shop.model.ShopLotteryRecord;

import java.util.List;

public interface ShopLotteryService {

    ShopLottery get(Integer id);

    ShopLotteryRecord run(ShopLottery sl, Consumer user, Integer tempId, LotteryDto lotteryDto);

    ShopLotteryPrize run(ShopLottery shopLottery);

    List<ShopLottery> findAll(Shop shop, Integer activityId);

    /**
     * findOne takes the same shopCheck flag that checkMatch receives.
     */
    ShopLottery findOne(Shop shop, Integer activityId, Boolean shopCheck);

    List<ShopLottery> findListByShopId(Integer shopId);

    List<ShopLottery> findListByDistrict(String province, Agent agent);

    List<ShopLottery> findListByCity(String province, Agent agent);

    List<ShopLottery> findListByProvince(String title, Agent agent);

    List<ShopLottery> findListByCountry(Agent agent);

    boolean checkMatch(ShopLottery hl, Shop shop, Boolean shopCheck);
}
