/*
 * Shop endpoints under v{version}/shops. home builds a merchant's profile from the shop owned by
 * the logged-in user, adding its enabled activities and a coin total. findList searches shops by
 * city and optional keyword, and nearby searches by distance. Both search endpoints pass the
 * client's coordinates through CoordsUtils.gcj2bd before ShopService does the actual filtering.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.service.CoinRecordService;
import com.crawler.horien.shop.model.Shop;
import com.crawler.horien.shop.model.ShopActivity;
import com.crawler.horien.shop.service.ShopActivityService;
import com.crawler.horien.shop.service.ShopService;
import com.crawler.horien.shop.vo.ShopHomeVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.BeanUtils;
import com.crawler.utils.CoordsUtils;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("v{version}/shops")
@ApiVersion(2.0f)
public class ShopController {

    @Autowired
    private ShopService shopService;

    @Autowired
    private CoinRecordService coinRecordService;

    @Autowired
    private ShopActivityService shopActivityService;

    /**
     * 商家 个人资料
     */
    @RequestMapping(value = "home", method = RequestMethod.GET)
    public ShopHomeVo home() {
        // The caller is identified through UcManager and treated as a shop owner; a user without a
        // shop gets an empty body instead of an error.
        Long userId = UcManager.getLongUserId();

        Shop shop = shopService.findByUserId(userId);
        if (shop == null) {
            return null;
        }

        // The shop's fields are copied into the view. The activities list keeps only entries with
        // ShopActivity.STATUS_ENABLE, and rewardCoins is the num of the sum that CoinRecordService
        // returns for this user with the fixed argument 5.
        ShopHomeVo shopHome = BeanUtils.convert(shop, ShopHomeVo.class);
        shopHome.setActivities(shopActivityService.findList(shop.getId(), ShopActivity.STATUS_ENABLE));
        shopHome.setRewardCoins(coinRecordService.sum(userId, 5).getNum());
        return shopHome;
    }

    /**
     * 门店列表
     *
     * @param city      城市
     * @param longitude 经度
     * @param latitude  纬度
     * @param keyword   根据关键字搜索
     */
    @RequestMapping(method = RequestMethod.GET)
    public List<Shop> findList(@RequestParam("city") String city,
                               @RequestParam(value = "longitude", required = false) Double longitude,
                               @RequestParam(value = "latitude", required = false) Double latitude,
                               @RequestParam(value = "keyword", required = false) String keyword) {
        // gcj2bd takes latitude first and returns a pair read as [latitude, longitude], so the
        // converted values replace the originals before the search.
        double[] ret = CoordsUtils.gcj2bd(latitude, longitude);
        latitude = ret[0];
        longitude = ret[1];
        // Spring has already decoded the query parameters; UrlDecode decodes them once more, so a
        // double-encoded city or keyword reaches the service as plain text.
        city = StringUtils.UrlDecode(city);
        keyword = StringUtils.UrlDecode(keyword);

        return shopService.findList(city, longitude, latitude, keyword);
    }

    /**
     * 附近的门店
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    @RequestMapping(value = "nearby", method = RequestMethod.GET)
    public List<Shop> nearby(@RequestParam("longitude") Double longitude,
                             @RequestParam("latitude") Double latitude,
                             @RequestParam(value = "radius", required = false, defaultValue = "5000") Integer radius) {
        // The same coordinate conversion as findList is applied here. radius falls back to 5000
        // when omitted and is forwarded unchanged to ShopService.nearby.
        double[] ret = CoordsUtils.gcj2bd(latitude, longitude);
        latitude = ret[0];
        longitude = ret[1];

        return shopService.nearby(longitude, latitude, radius);
    }
}
