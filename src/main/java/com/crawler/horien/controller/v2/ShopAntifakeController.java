/*
 * Checks an anti-fake code for the current consumer through the anti-fake service, and when the
 * result still has lottery tickets and belongs to a shop, attaches the id of the lottery found by
 * shop, brand and customizable flag. A missing lottery is only logged, and the result is returned
 * without a lottery id.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.ConsumerUcManager;
import com.crawler.horien.shop.model.Shop;
import com.crawler.horien.shop.model.ShopLottery;
import com.crawler.horien.shop.service.ShopAntifakeService;
import com.crawler.horien.shop.service.ShopLotteryService;
import com.crawler.horien.shop.service.ShopService;
import com.crawler.horien.vo.AntiFakeVo;
import com.crawler.waf.annotations.ApiVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController("v2ShopAntifakeController")
@RequestMapping("v{version}/shop/antifake")
@ApiVersion(2.0f)
public class ShopAntifakeController {
    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private ShopAntifakeService shopAntifakeService;
    @Autowired
    private ShopLotteryService shopLotteryService;
    @Autowired
    private ShopService shopService;

    @RequestMapping(method = RequestMethod.POST)
    @ResponseBody
    public AntiFakeVo antifake(@RequestParam("code") String code) {
        Long consumerId = ConsumerUcManager.getUserId();

        AntiFakeVo antiFakeVo = shopAntifakeService.query(consumerId, code);
        // Both conditions must hold: with zero remaining tickets or no shop id, no lottery lookup
        // is made.
        if (antiFakeVo.getLotteryRemainTicket() > 0 && antiFakeVo.getShopId() != null) {
            Shop shop = shopService.get(antiFakeVo.getShopId());
            ShopLottery shopLottery = shopLotteryService.findOne(shop, antiFakeVo.getBrandId(), antiFakeVo.getCustomizable());
            if (shopLottery != null) {
                antiFakeVo.setLotteryId(shopLottery.getId());
            } else {
                // The code is logged with the shop and brand, and the response still goes out
                // without a lottery id.
                logger.error("未找到抽奖：Not Found Lotery {} {} {}", shop.getId(), antiFakeVo.getBrandId(), code);
            }
        }
        return antiFakeVo;
    }
}
