/*
 * Lottery endpoints for consumers who scan an anti-counterfeit code at a shop. Listing and
 * latest-lottery lookups resolve the shop, then the code record, then the brand named on that
 * record, and throw SimpleException at the first one missing. They then ask ShopLotteryService for
 * that shop and brand's lotteries. The detail view merges the cached lottery from
 * LotteryCacheManager with ticket counts taken either from the code or from the consumer's
 * per-shop ticket record. run checks lottery, shop, code, shop match, time window and draw type in
 * turn before building a LotteryDto and leaving the draw to the service.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.base.model.Brand;
import com.crawler.horien.base.service.BrandService;
import com.crawler.horien.common.ConsumerUcManager;
import com.crawler.horien.dto.LotteryDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.lottery.LotteryCache;
import com.crawler.horien.lottery.LotteryCacheManager;
import com.crawler.horien.shop.model.Consumer;
import com.crawler.horien.shop.model.Shop;
import com.crawler.horien.shop.model.ShopAntifake;
import com.crawler.horien.shop.model.ShopConsumerContact;
import com.crawler.horien.shop.model.ShopLottery;
import com.crawler.horien.shop.model.ShopLotteryRecord;
import com.crawler.horien.shop.model.ShopLotteryTicket;
import com.crawler.horien.shop.service.ConsumerService;
import com.crawler.horien.shop.service.ShopAntifakeService;
import com.crawler.horien.shop.service.ShopConsumerContactService;
import com.crawler.horien.shop.service.ShopLotteryService;
import com.crawler.horien.shop.service.ShopLotteryTicketService;
import com.crawler.horien.shop.service.ShopService;
import com.crawler.horien.shop.vo.ShopLotteryHomeVo;
import com.crawler.utils.BeanUtils;
import com.crawler.utils.StringUtils;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("v2ShopLotteryController")
@RequestMapping("v{version}/shop/lotteries")
@ApiVersion(2.0f)
public class ShopLotteryController {
    /**
     * Used only by run, to record the ids involved when the lottery and shop do not match.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private ShopService shopService;

    @Autowired
    private ShopLotteryService lotteryService;

    @Autowired
    private ShopAntifakeService shopAntifakeService;

    @Autowired
    private ShopConsumerContactService contactService;

    @Autowired
    private ShopLotteryTicketService ticketService;

    @Autowired
    private ConsumerService consumerService;

    @Autowired
    private BrandService brandService;

    /**
     * 获取当前门店抽奖设置
     */
    @RequestMapping(method = RequestMethod.GET)
    public ItemsVo findAll(@RequestParam("shopId") Integer shopId, @RequestParam("antifakeCode") String antifakeCode) {
        Shop shop = shopService.get(shopId);
        if (shop == null) {
            throw new SimpleException("当前门店不存在或已删除");
        }

        ShopAntifake shopAntifake = shopAntifakeService.get(antifakeCode);
        if (shopAntifake == null) {
            throw new SimpleException("该防伪码还未生成抽奖券");
        }

        // The brand is found by the name stored on the code record, so a renamed brand or a name
        // with no brand row stops the request here.
        Brand brand = brandService.findByName(shopAntifake.getCcsBrandName());
        if (brand == null) {
            throw new SimpleException("未找到匹配的品牌信息");
        }

        List<ShopLottery> shopLotteries = lotteryService.findAll(shop, brand.getId());

        // 过滤定制活动
        List<ShopLottery> items = new ArrayList<>();
        // A lottery is dropped only when both flags are set and disagree. For example, customized
        // 1 with a non-customizable code is skipped, and customized 0 with a customizable code is
        // skipped. A null on either side, or a customized value other than 0 or 1 such as 2, keeps
        // the lottery.
        for (ShopLottery shopLottery : shopLotteries) {
            if (shopLottery.getCustomized() != null && shopAntifake.getCustomizable() != null &&
                    ((shopLottery.getCustomized() == 1 && !shopAntifake.getCustomizable()) ||
                            (shopLottery.getCustomized() == 0 && shopAntifake.getCustomizable()))) {
                continue;
            }

            items.add(shopLottery);
        }
        return new ItemsVo(items);
    }

    /**
     * 获取门店最新抽奖设置
     */
    @RequestMapping(value = "/one", method = RequestMethod.GET)
    public ShopLottery findOne(@RequestParam("shopId") Integer shopId, @RequestParam("antifakeCode") String antifakeCode) {
        Shop shop = shopService.get(shopId);
        if (shop == null) {
            throw new SimpleException("当前门店不存在或已删除");
        }

        ShopAntifake shopAntifake = shopAntifakeService.get(antifakeCode);
        if (shopAntifake == null) {
            throw new SimpleException("该防伪码还未生成抽奖券");
        }

        Brand brand = brandService.findByName(shopAntifake.getCcsBrandName());
        if (brand == null) {
            throw new SimpleException("未找到匹配的品牌信息");
        }

        // Unlike findAll, the customizable flag is handed to the service instead of being filtered
        // here.
        return lotteryService.findOne(shop, brand.getId(), shopAntifake.getCustomizable());
    }

    /**
     * 获取抽奖详情
     */
    @RequestMapping(value = "/{id:\\d+}", method = RequestMethod.GET)
    public ShopLotteryHomeVo get(@PathVariable("id") Integer id, @RequestParam("shopId") Integer shopId, @RequestParam(value = "antifakeCode", required = false) String antifakeCode) {
        // The lottery must exist both in the cache and through the service. The response is built
        // from the cached copy, while the loaded entity supplies only the brand id list.
        LotteryCache lotteryCache = LotteryCacheManager.findShopLottery(id);
        if (lotteryCache == null) {
            throw new SimpleException("该抽奖不存在或已删除");
        }
        ShopLottery shopLottery = lotteryService.get(id);
        if (shopLottery == null) {
            throw new SimpleException("该抽奖不存在或已删除");
        }

        // An empty brand list means the lottery has no brand restriction; the brand check further
        // down runs only when the list has entries.
        List<Integer> brandIds = shopLottery.getBrandIdList();
        Long userId = ConsumerUcManager.getUserId();
        int remainTicket = 0;
        int totalTicket = 0;
        // With a code, the counts come from that code's remainTicket and lotteryTicket, and its
        // brand must be in the lottery's list. Without a code, the consumer must hold a ticket
        // record for the given shop.
        if (!StringUtils.isNullOrEmpty(antifakeCode)) {
            ShopAntifake shopAntifake = shopAntifakeService.get(antifakeCode);
            if (shopAntifake == null) {
                throw new SimpleException("该防伪码还未生成抽奖券");
            }
            if (brandIds.size() > 0) {
                Brand brand = brandService.findByName(shopAntifake.getCcsBrandName());
                if (brand == null) {
                    throw new SimpleException("未找到匹配的品牌信息");
                }
                if (!brandIds.contains(brand.getId())) {
                    throw new SimpleException("该防伪码所属品牌不能参与当前抽奖");
                }
            }
            remainTicket = shopAntifake.getRemainTicket();
            totalTicket = shopAntifake.getLotteryTicket();
        } else {
            ShopLotteryTicket ticket = ticketService.find(shopId, userId);
            if (ticket == null) {
                throw new SimpleException("您没有该抽奖抽奖券");
            }
            // On the ticket record, lotteryTicket is what is left and totalLotteryTicket is the
            // total, mirroring remainTicket and lotteryTicket on the code record.
            remainTicket = ticket.getLotteryTicket();
            totalTicket = ticket.getTotalLotteryTicket();
        }

        ShopLotteryHomeVo lotteryHome = BeanUtils.convert(lotteryCache, ShopLotteryHomeVo.class);
        // The display name is always replaced with this fixed title, whatever the cached lottery
        // carries.
        lotteryHome.setName("幸运大抽奖");
        lotteryHome.setRemainTicket(remainTicket);
        lotteryHome.setTotalTicket(totalTicket);
        return lotteryHome;
    }

    /**
     * 抽奖接口
     */
    @RequestMapping(value = "/run", method = RequestMethod.POST)
    public ShopLotteryRecord run(@RequestParam("id") Integer id,
                                 @RequestParam("shopId") Integer shopId,
                                 @RequestParam("antifakeCode") String antifakeCode,
                                 @RequestParam(value = "contactId", required = false) Long contactId,
                                 @RequestParam(value = "chipType", required = false) Integer chipType) {
        Long userId = ConsumerUcManager.getUserId();

        // A missing chipType counts as 0. The check below rejects every non-zero value, so in
        // practice only 0 reaches the draw.
        if (chipType == null) {
            chipType = 0;
        }

        ShopLottery lottery = lotteryService.get(id);
        if (lottery == null) {
            throw new SimpleException("抽奖不存在或已删除");
        }

        Shop shop = shopService.get(shopId);
        if (shop == null) {
            throw new SimpleException("门店不存在或已删除");
        }

        ShopAntifake shopAntifake = shopAntifakeService.get(antifakeCode);
        if (shopAntifake == null) {
            throw new SimpleException("该防伪码还未生成抽奖券");
        }
        // The customizable flag of the code takes part in the shop match. On failure, the lottery,
        // shop and user ids are logged before the exception is thrown.
        if (!lotteryService.checkMatch(lottery, shop, shopAntifake.getCustomizable())) {
            logger.error("shopLotteryError : lottery :{}, shop :{} userId:{}", lottery.getId(), shop.getId(), userId);
            throw new SimpleException("抽奖门店不匹配");
        }

        Date now = new Date();
        // A null begin or end time leaves that side of the window open. A begin time after now
        // means the event has not started, and an end time before now means it has ended.
        if (lottery.getBeginTime() != null && lottery.getBeginTime().after(now)) {
            throw new SimpleException("对不起活动暂未开始");
        }
        if (lottery.getEndTime() != null && lottery.getEndTime().before(now)) {
            throw new SimpleException("对不起活动已结束");
        }

        if (chipType.intValue() != 0) {
            throw new SimpleException("暂未开放其他方式抽奖");
        }

        LotteryDto lotteryDto = new LotteryDto();
        lotteryDto.setChipType(chipType);
        lotteryDto.setAntifakeCode(antifakeCode);

        Consumer user = consumerService.get(userId);
        // The delivery fields are filled only when the contact exists and belongs to the caller.
        // Otherwise the contact id is ignored without error and the DTO carries no address. The
        // full address joins province, city, district and street with no separators.
        if (contactId != null) {
            ShopConsumerContact contact = contactService.get(contactId);
            if (contact != null && userId.equals(contact.getConsumerId())) {
                lotteryDto.setUserName(contact.getUsername());
                lotteryDto.setPhone(contact.getPhone());
                lotteryDto.setProvince(contact.getProvince());
                lotteryDto.setCity(contact.getCity());
                lotteryDto.setDistrict(contact.getDistrict());
                lotteryDto.setAddress(contact.getProvince() + contact.getCity() + contact.getDistrict() + contact.getAddress());
            }
        }
        // The consumer entity is loaded without a null check and passed to the service, which
        // performs the draw and returns the resulting record.
        return lotteryService.run(lottery, user, shopId, lotteryDto);
    }
}
