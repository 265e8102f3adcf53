/*
 * Endpoints for a consumer's lottery records: reading one of their own records, attaching a
 * delivery address to claim a goods prize, sending and re-querying a WeChat red packet, and paging
 * through all or only their own records. get and receiveGoods compare owners with
 * ConsumerUcManager.getUserId. Red-packet sending is serialized per record id through a Redis
 * lock. The list endpoints pass Constant.DEFAULT_PAGE_SIZE and the last seen id to the service as
 * a cursor.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.Constant;
import com.crawler.horien.common.ConsumerUcManager;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.shop.model.ShopConsumerContact;
import com.crawler.horien.shop.model.ShopLotteryRecord;
import com.crawler.horien.shop.service.ShopConsumerContactService;
import com.crawler.horien.shop.service.ShopLotteryRecordService;
import com.crawler.horien.wx.model.WxRedpackage;
import com.crawler.horien.wx.service.WxRedpackageService;
import com.crawler.pay.wxpay.model.RedPackageResult;
import com.crawler.redis.utils.RedisManager;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("v2ShopLotteryRecordController")
@RequestMapping("v{version}/shop/lottery/records")
@ApiVersion(2.0f)
public class ShopLotteryRecordController {

    @Autowired
    private ShopLotteryRecordService lotteryRecordService;

    @Autowired
    private ShopConsumerContactService contactService;

    @Autowired
    private WxRedpackageService wxRedpackageService;

    /**
     * 获取抽奖记录
     */
    @RequestMapping(value = "/{id:\\d+}", method = RequestMethod.GET)
    public ShopLotteryRecord get(@PathVariable("id") Long id) {
        ShopLotteryRecord record = lotteryRecordService.get(id);
        // A record owned by another consumer is answered as null, the same as a missing one.
        if (record != null) {
            //只能操作自己的抽奖记录
            if (!record.getConsumerId().equals(ConsumerUcManager.getUserId())) {
                record = null;
            }
        }

        return record;
    }

    /**
     * 领取奖品
     *
     * @param id        抽奖记录id
     * @param contactId 收货地址id
     */
    @RequestMapping(value = "receiveGoods", method = RequestMethod.PUT)
    public void receiveGoods(@RequestParam("id") Long id, @RequestParam("contact_id") Long contactId) {
        // The address is checked before the record. A missing or foreign contact gets the same
        // message, so the reply does not reveal which case occurred.
        ShopConsumerContact contact = contactService.get(contactId);
        if (contact == null) {
            throw new SimpleException("请选择正确的收货地址");
        }
        //只能操作自己的记录
        Long consumerId = ConsumerUcManager.getUserId();
        if (!consumerId.equals(contact.getConsumerId())) {
            throw new SimpleException("请选择正确的收货地址");
        }

        ShopLotteryRecord record = lotteryRecordService.get(id);
        if (record == null) {
            throw new SimpleException("操作的记录不存在或已删除");
        }
        // A foreign record is reported with the not-found message, so the reply does not show that
        // the id exists.
        if (!consumerId.equals(record.getConsumerId())) {
            throw new SimpleException("操作的记录不存在或已删除");
        }

        // Only status -1 can be claimed, and the update below sets it to 0. A second call for the
        // same record therefore fails here: -1 becomes 0, then 0 is rejected.
        if (record.getStatus().intValue() != -1) {
            throw new SimpleException("当前奖品不能重复领取");
        }

        record.setUserName(contact.getUsername());
        record.setPhone(contact.getPhone());
        record.setProvince(contact.getProvince());
        record.setCity(contact.getCity());
        record.setDistrict(contact.getDistrict());
        // address keeps only the street part, while deliveryAddress holds province, city, district
        // and street joined without separators.
        record.setAddress(contact.getAddress());
        record.setDeliveryAddress(contact.getProvince() + contact.getCity() + contact.getDistrict() + contact.getAddress());
        record.setStatus(0);
        lotteryRecordService.update(record);
    }

    /**
     * 领取红包
     *
     * @param id 抽奖记录id
     */
    @RequestMapping(value = "receiveRedpackage", method = RequestMethod.PUT)
    public RedPackageResult receiveRedpackage(@RequestParam("id") Long id, HttpServletRequest request) {
        // The key is scoped by APP_ID and record id, so only one send per record runs at a time.
        // If the lock is not obtained, the method returns null without sending. The finally block
        // releases the lock even when sending throws.
        String lockKey = Constant.APP_ID + ":lock:shop:lottery:redpackage:" + id;
        if (RedisManager.lock(lockKey)) {
            try {
                // System.setProperty changes httpProxy for the whole JVM, and the value stays set
                // after this request ends.
                if (isLoopbackRequest(request)) {
                    System.setProperty("httpProxy", "203.0.113.14:7938");
                }

                // The service prepares the packet for the record and then it is sent. If WeChat
                // reports that it cannot be received, the packet state is queried against the
                // stored record, but the failed result is still returned to the caller.
                WxRedpackage wxRedpackage = lotteryRecordService.receiveRedpackage(id);
                RedPackageResult result = wxRedpackageService.sendMpRedpackage(wxRedpackage);
                if (!result.canReceive()) {
                    // 微信发送失败后查询红包状态
                    ShopLotteryRecord record = lotteryRecordService.get(id);
                    lotteryRecordService.queryRedpackage(record, wxRedpackage);
                }
                return result;
            } finally {
                RedisManager.unlock(lockKey);
            }
        }
        return null;
    }

    /**
     * 查询微信红包
     */
    @RequestMapping(value = "queryRedpackage", method = RequestMethod.PUT)
    public ShopLotteryRecord queryRedpackage(@RequestParam("id") Long id, HttpServletRequest request) {
        // This query runs without the Redis lock used when sending.
        if (isLoopbackRequest(request)) {
            System.setProperty("httpProxy", "203.0.113.14:7938");
        }
        return lotteryRecordService.queryRedpackage(id);
    }

    /**
     * 中奖记录列表
     */
    @RequestMapping(method = RequestMethod.GET)
    public ItemsVo findRecords(@RequestParam(value = "lottery_id", required = false) Integer lotteryId,
                               @RequestParam(value = "last_id", required = false) Long lastId) {
        // Both parameters are optional. lastId acts as the cursor for the next page of
        // DEFAULT_PAGE_SIZE records.
        List<ShopLotteryRecord> items = lotteryRecordService.findList(lotteryId, Constant.DEFAULT_PAGE_SIZE, lastId);
        return new ItemsVo(items);
    }

    /**
     * 我的中奖记录列表
     */
    @RequestMapping(value = "/myrecords", method = RequestMethod.GET)
    public ItemsVo findMyRecords(@RequestParam(value = "lottery_id", required = false) Integer lotteryId,
                                 @RequestParam(value = "shop_id", required = false) Integer shopId,
                                 @RequestParam(value = "antifake", required = false) String antifake,
                                 @RequestParam(value = "last_id", required = false) Long lastId) {
        // Same paging as findRecords, with optional lottery, shop and code filters and the
        // caller's id always applied.
        List<ShopLotteryRecord> items = lotteryRecordService.myRecords(lotteryId, shopId, antifake, Constant.DEFAULT_PAGE_SIZE, lastId, ConsumerUcManager.getUserId());
        return new ItemsVo(items);
    }

    private static boolean isLoopbackRequest(HttpServletRequest request) {
        String host = request.getHeader("host");
        String remoteAddr = request.getRemoteAddr();
        if (host == null || !host.contains("localhost") || remoteAddr == null) {
            return false;
        }
        try {
            return InetAddress.getByName(remoteAddr).isLoopbackAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
