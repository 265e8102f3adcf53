/*
 * Stores lottery draw records and pays out red-packet prizes. insert stamps a generated order
 * number and timestamps before saving. receiveRedpackage creates a WxRedpackage for a redpackage
 * record whose status is -1 and moves the record to status 0; for any other status it returns the
 * packet already linked by the target type shop_lottery and the record id. queryRedpackage asks
 * WxRedpackageService for the packet's state and sets the record to status 1 once it reports
 * RECEIVED, after which no further remote queries are made.
 */
package com.crawler.horien.shop.service.impl;

import com.crawler.beans.Page;
import com.crawler.horien.common.Constant;
import com.crawler.horien.consume.ConsumerWeappConfig;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.shop.dao.ShopLotteryRecordDao;
import com.crawler.horien.shop.model.Consumer;
import com.crawler.horien.shop.model.ShopLotteryRecord;
import com.crawler.horien.shop.service.ConsumerService;
import com.crawler.horien.shop.service.ShopLotteryPrizeService;
import com.crawler.horien.shop.service.ShopLotteryRecordService;
import com.crawler.horien.shop.service.ShopLotteryService;
import com.crawler.horien.wx.model.WxRedpackage;
import com.crawler.horien.wx.service.WxRedpackageService;
import com.crawler.pay.wxpay.model.RedPackageQueryResult;
import com.crawler.utils.IpAddressUtils;
import com.crawler.utils.RequestUtils;
import com.crawler.utils.StringUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ShopLotteryRecordServiceImpl implements ShopLotteryRecordService {

    @Resource
    private ShopLotteryRecordDao shopLotteryRecordDao;

    @Autowired
    private WxRedpackageService wxRedpackageService;

    @Autowired
    @Lazy
    private ShopLotteryService lotteryService;

    @Autowired
    @Lazy
    private ShopLotteryPrizeService prizeService;

    @Autowired
    private ConsumerService consumerService;

    @Override
    public ShopLotteryRecord get(Long id) {
        return shopLotteryRecordDao.get(id);
    }

    @Override
    public void insert(ShopLotteryRecord lotteryRecord) {
        // Express fields are set to empty strings rather than left null, and every insert gets a
        // fresh order number with the SL prefix.
        lotteryRecord.setOrderNo(StringUtils.uniqueNo("SL"));
        lotteryRecord.setLotteryTime(new Date());
        lotteryRecord.setCreateTime(new Date());
        lotteryRecord.setUpdateTime(new Date());
        lotteryRecord.setExpressCode("");
        lotteryRecord.setExpressNo("");
        lotteryRecord.setExpressCompany("");
        shopLotteryRecordDao.insert(lotteryRecord);
    }

    @Override
    public void update(ShopLotteryRecord lotteryRecord) {
        shopLotteryRecordDao.update(lotteryRecord);
    }

    @Override
    public Page<ShopLotteryRecord> findPage(Page<ShopLotteryRecord> page, Integer lotteryId, Long consumerId) {
        // Fills the passed page object with the DAO's items and returns that same object.
        List<ShopLotteryRecord> items = shopLotteryRecordDao.findPage(page, lotteryId, consumerId);
        page.setItems(items);
        return page;
    }

    @Override
    public List<ShopLotteryRecord> myRecords(Integer lotteryId, Integer shopId, String antifake, Integer size,
                                             Long lastId, Long consumerId) {
        return shopLotteryRecordDao.myRecords(lotteryId, shopId, antifake, size, lastId, consumerId);
    }

    @Override
    public List<ShopLotteryRecord> findList(Integer lotteryId, Integer size, Long lastId) {
        return shopLotteryRecordDao.findList(lotteryId, size, lastId);
    }

    @Override
    public List<ShopLotteryRecord> findLatest(Integer lotteryId, Long latestId) {
        return shopLotteryRecordDao.findLatest(lotteryId, latestId);
    }

    @Override
    @Transactional
    public WxRedpackage receiveRedpackage(Long id) {
        ShopLotteryRecord record = get(id);
        if (record == null) {
            throw new SimpleException("操作的记录不存在或已删除");
        }
        if (!"redpackage".equals(record.getPrizeType())) {
            throw new SimpleException("当前奖品不是红包");
        }
        WxRedpackage wxRedpackage = new WxRedpackage();
        // Any status other than -1 means the packet was already created, so it is looked up
        // instead of being created twice.
        if (record.getStatus() != -1) {
            wxRedpackage = wxRedpackageService.find("shop_lottery", String.valueOf(id));
        } else {
            lotteryService.get(record.getLotteryId());
            Consumer consumer = consumerService.get(record.getConsumerId());
            // 从奖品名称中解析红包金额
            BigDecimal amount = new BigDecimal(record.getPrizeName().replaceAll("[^\\d\\.]", ""));

            wxRedpackage.setId(WxRedpackage.genId());
            wxRedpackage.setUserId(consumer.getId());
            wxRedpackage.setActivityName("抽奖活动");
            wxRedpackage.setTargetType("shop_lottery");
            wxRedpackage.setTargetId(String.valueOf(id));
            wxRedpackage.setMchId(ConsumerWeappConfig.WEAPP_MCH_ID);
            wxRedpackage.setAppId(ConsumerWeappConfig.WEAPP_APP_ID);
            wxRedpackage.setSendName(Constant.OFFICIAL_NAME);
            wxRedpackage.setOpenid(consumer.getWeappOpenid());
            wxRedpackage.setAmount(amount);
            wxRedpackage.setWishing("恭喜抽中" + record.getPrizeName());
            // Reads the IP of the current HTTP request, so this branch needs a request bound to
            // the calling thread.
            wxRedpackage.setClientIp(IpAddressUtils.getIpAddress(RequestUtils.getRequest()));
            wxRedpackage.setRemarks("幸运大抽奖");
            wxRedpackage.setSceneId("PRODUCT_2");
            wxRedpackage.setRiskInfo("");
            wxRedpackage.setTradeNo("");
            wxRedpackage.setErrMsg("");
            wxRedpackage.setStatus(0);
            wxRedpackage.setCreateBy(consumer.getId());
            wxRedpackage.setUpdateBy(consumer.getId());

            wxRedpackageService.insert(wxRedpackage);

            // Moving the record from -1 to 0 in the same transaction makes later calls take the
            // lookup branch instead of issuing a second packet.
            record.setSendTime(new Date());
            record.setStatus(0);
            update(record);
        }
        return wxRedpackage;
    }

    @Override
    public ShopLotteryRecord queryRedpackage(Long id) {
        ShopLotteryRecord record = get(id);
        if (record == null) {
            throw new SimpleException("操作的记录不存在或已删除");
        }
        if (!"redpackage".equals(record.getPrizeType())) {
            throw new SimpleException("当前奖品不是红包");
        }
        // Status 1 means the packet was already received, so the stored record is returned without
        // calling WxRedpackageService.
        if (record.getStatus() == 1) {
            return record;
        }
        WxRedpackage wxRedpackage = wxRedpackageService.find("shop_lottery", String.valueOf(id));
        return queryRedpackage(record, wxRedpackage);
    }

    @Override
    public ShopLotteryRecord queryRedpackage(ShopLotteryRecord record, WxRedpackage wxRedpackage) {
        // Repeats the received check because callers may invoke this overload directly with their
        // own record.
        if (record.getStatus() == 1) {
            return record;
        }
        RedPackageQueryResult result = wxRedpackageService.queryRedpackage(wxRedpackage);
        // Only a RECEIVED result changes and persists the record; any other status returns it
        // unchanged.
        if ("RECEIVED".equals(result.getStatus())) {
            record.setStatus(1);
            update(record);
        }
        return record;
    }
}
