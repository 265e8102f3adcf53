/*
 * Verifies an anti-counterfeit code through CcsUtil, maps the returned trader id and brand name to
 * a local shop id and brand id, and returns an AntiFakeVo describing the result. When both the
 * shop and the consumer are known, query also keeps a ShopAntifake row keyed by the code itself.
 * The first query creates that row and may grant lottery tickets from the shop activity setting,
 * adding them to the consumer's ShopLotteryTicket for that shop. Later queries by the same
 * consumer refresh the count and time, while other consumers see zero remaining tickets. The plain
 * get, insert, update, updateCcsInfo and findAll methods delegate to ShopAntifakeDao.
 */
package com.crawler.horien.shop.service.impl;

import com.crawler.horien.base.model.Brand;
import com.crawler.horien.base.service.BrandService;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.shop.dao.ShopAntifakeDao;
import com.crawler.horien.shop.model.Shop;
import com.crawler.horien.shop.model.ShopAntifake;
import com.crawler.horien.shop.model.ShopLotteryTicket;
import com.crawler.horien.shop.service.ShopAntifakeService;
import com.crawler.horien.shop.service.ShopLotteryTicketService;
import com.crawler.horien.shop.service.ShopService;
import com.crawler.horien.shop.vo.ShopActivitySetting;
import com.crawler.horien.sys.service.SysConfigService;
import com.crawler.horien.vo.AntiFakeVo;
import com.css.model.CcsAntifake;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 防伪查询service
 *
 */
@Service
public class ShopAntifakeServiceImpl implements ShopAntifakeService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * DAO for ShopAntifake rows, whose id is the anti-counterfeit code string.
     */
    @Resource
    private ShopAntifakeDao shopAntifakeDao;

    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private ShopService shopService;

    @Autowired
    private ShopLotteryTicketService shopLotteryTicketService;

    @Autowired
    private BrandService brandService;

    @Override
    public ShopAntifake get(String id) {
        return shopAntifakeDao.get(id);
    }

    @Override
    public void insert(ShopAntifake shopAntifake) {
        shopAntifakeDao.insert(shopAntifake);
    }

    @Override
    public void update(ShopAntifake shopAntifake) {
        shopAntifakeDao.update(shopAntifake);
    }

    @Override
    public void updateCcsInfo(ShopAntifake shopAntifake) {
        shopAntifakeDao.updateCcsInfo(shopAntifake);
    }

    /**
     * Runs in one transaction, so the ShopAntifake insert or update and the lottery ticket insert
     * or increment commit or roll back together.
     */
    @Override
    @Transactional
    public AntiFakeVo query(Long consumerId, String code) {

        Integer shopId = null;
        Integer brandId = null;

        AntiFakeVo antifake = null;
        // A null result falls through to the query-failed exception below, while a result that
        // reports failure throws with the remote message, so no local data is touched in either
        // case.
        CcsAntifake ccsAntifake = CcsUtil.queryAntifake(code);
        if (ccsAntifake != null) {
            if (!ccsAntifake.isSuccess()) {
                throw new SimpleException(ccsAntifake.getMessage());
            }

            // An unmatched trader is only logged; shopId stays null, which later makes the method
            // return without storing anything.
            if (ccsAntifake.getTraderId() != null) {

                Shop shop = shopService.findByCcsTraderId(ccsAntifake.getTraderId());
                if (shop != null) {
                    shopId = shop.getId();
                } else {
                    logger.error("查询门店为空：{}", ccsAntifake.getTraderId());
                }
            }
            // An unmatched or missing brand simply leaves brandId null in the returned object.
            if (ccsAntifake.getBrandName() != null) {
                Brand brand = brandService.findByName(ccsAntifake.getBrandName());
                if (brand != null) {
                    brandId = brand.getId();
                }
            }

            antifake = new AntiFakeVo();
            antifake.setCode(code);
            antifake.setLastQueryTime(new Date());
            // The query count shown to the caller comes from the remote lookNum, not from a local
            // counter.
            antifake.setQueryNum(ccsAntifake.getLookNum());
            antifake.setShopId(shopId);
            antifake.setBrandId(brandId);
            antifake.setCustomizable(ccsAntifake.isCustomizable());
            // The brand name is concatenated as is, so a null brand name appears in the message as
            // the text null.
            antifake.setMessage("欢迎选购" + ccsAntifake.getBrandName() + "，此产品为正品，请放心使用，谢谢！");
        }
        if (antifake == null) {
            throw new SimpleException("查询失败");
        }


        // Without a shop or a consumer the verification result is still returned, but no
        // ShopAntifake row is written and lotteryRemainTicket is left unset.
        if (shopId == null || consumerId == null) {
            logger.error("AntiFake  Query： shopId：{} , consumerId:{}", shopId, consumerId);
            return antifake;
        }

        // The code is the primary key, so each code has at most one row, and the consumer who
        // first queried it owns that row.
        ShopAntifake shopAntifake = get(code);
        if (shopAntifake == null) {
            // 首次查询
            shopAntifake = new ShopAntifake();
            shopAntifake.setId(code);
            shopAntifake.setCcsAgentId(ccsAntifake.getAgentId());
            shopAntifake.setCcsAgentName(ccsAntifake.getAgentName());
            shopAntifake.setCcsTraderId(ccsAntifake.getTraderId());
            shopAntifake.setCcsTraderName(ccsAntifake.getTraderName());
            shopAntifake.setCcsBrandName(ccsAntifake.getBrandName());
            shopAntifake.setProvince(ccsAntifake.getProviceName());
            shopAntifake.setCity(ccsAntifake.getCityName());
            shopAntifake.setCcsModel(ccsAntifake.getModelm());
            shopAntifake.setCcsColor(ccsAntifake.getColors());

            shopAntifake.setShopId(shopId);
            shopAntifake.setConsumerId(consumerId);
            shopAntifake.setQueryNum(antifake.getQueryNum());
            shopAntifake.setLastQueryTime(new Date());
            shopAntifake.setCreateTime(new Date());
            shopAntifake.setUpdateTime(new Date());
            // Both ticket counts start at 0 so that the unboxing after the insert never meets null
            // when no activity setting applies.
            shopAntifake.setLotteryTicket(0);
            shopAntifake.setRemainTicket(0);
            shopAntifake.setCustomizable(ccsAntifake.isCustomizable());

            //注册防伪送抽奖次数
            ShopActivitySetting shopActivitySetting = sysConfigService.getShopActivitySetting();
            // Any configured ticket number of 0 or more is granted; for example, 3 sets
            // lotteryTicket 3, remainTicket 3 and lotteryStatus 0, while a missing or negative
            // value leaves both counts at 0 and lotteryStatus unset.
            if (shopActivitySetting != null && shopActivitySetting.getAntifakeTicketNum() != null &&
                    shopActivitySetting.getAntifakeTicketNum() > -1) {
                shopAntifake.setLotteryTicket(shopActivitySetting.getAntifakeTicketNum());
                shopAntifake.setRemainTicket(shopAntifake.getLotteryTicket());
                shopAntifake.setLotteryStatus(0);
            }

            shopAntifakeDao.insert(shopAntifake);

            // Tickets are pooled per shop and consumer: with a grant of 3, a new ShopLotteryTicket
            // starts with 3 current and 3 total, otherwise the existing row is incremented by 3.
            int lotteryTicket = shopAntifake.getLotteryTicket();
            if (lotteryTicket > 0) {
                ShopLotteryTicket ticket = shopLotteryTicketService.find(shopId, consumerId);
                if (ticket == null) {
                    ticket = new ShopLotteryTicket();
                    ticket.setConsumerId(consumerId);
                    ticket.setShopId(shopId);
                    ticket.setLotteryTicket(lotteryTicket);
                    ticket.setTotalLotteryTicket(lotteryTicket);
                    ticket.setCreateTime(new Date());
                    ticket.setUpdateTime(new Date());
                    shopLotteryTicketService.insert(ticket);
                } else {
                    shopLotteryTicketService.incrment(ticket.getId(), lotteryTicket);
                }
            }
        } else {
            // 已经进行过查询
            if (shopAntifake.getConsumerId().equals(consumerId)) {
                // 更新查询记录
                shopAntifake.setQueryNum(antifake.getQueryNum());
                // A repeat query by the owning consumer refreshes the count and timestamps but
                // never grants tickets again.
                shopAntifake.setLastQueryTime(new Date());
                shopAntifake.setUpdateTime(new Date());
                shopAntifakeDao.update(shopAntifake);
            } else {
                // 非首次查询
                shopAntifake = null;
            }
        }
        // A row owned by a different consumer was set to null above, so that consumer gets 0
        // remaining tickets, and the owner gets the stored remainTicket, which this method never
        // decreases.
        if (shopAntifake != null) {
            antifake.setLotteryRemainTicket(shopAntifake.getRemainTicket());
        } else {
            antifake.setLotteryRemainTicket(0);
        }
        antifake.setShopId(shopId);

        return antifake;
    }

    /**
     * 获取所有防伪码类
     */
    @Override
    public List<ShopAntifake> findAll() {
        // Passes a new, unpopulated ShopAntifake as the criteria object to findList.
        return shopAntifakeDao.findList(new ShopAntifake());
    }


}
