/*
 * Turns a user's points into red packet exchange orders. Both public exchange methods only build
 * an order, either from a catalog option or from a caller-given cost and amount, and pass it to
 * the private exchange. That method checks the cached balance, stores the order and a points
 * record, asks CCS to deduct the points, and only then lowers the cached balance. The public
 * methods are transactional, and RedPacketException must be unchecked because no throws clause is
 * declared, so a failure after the inserts rolls them back. Stats and listing calls forward to the
 * DAO.
 */
package com.crawler.horien.redpacket.service.impl;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.exception.RedPacketException;
import com.crawler.horien.model.PointsRecord;
import com.crawler.horien.redpacket.dao.RedPacketExchangeOrderDao;
import com.crawler.horien.redpacket.model.RedPacketExchange;
import com.crawler.horien.redpacket.model.RedPacketExchangeOrder;
import com.crawler.horien.redpacket.pojo.RedPacketExchangeStats;
import com.crawler.horien.redpacket.service.RedPacketExchangeOrderService;
import com.crawler.horien.redpacket.service.RedPacketExchangeService;
import com.crawler.horien.service.PointsRecordService;
import com.crawler.horien.service.UserService;
import com.crawler.utils.StringUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RedPacketExchangeOrderServiceImpl implements RedPacketExchangeOrderService {
    @Resource
    private RedPacketExchangeOrderDao redPacketExchangeOrderDao;
    @Autowired
    private RedPacketExchangeService redPacketExchangeService;
    @Autowired
    private UserService userService;

    @Autowired
    private PointsRecordService pointsRecordService;

    @Override
    @Transactional
    public void exchange(Long userId, Integer optionId) {

        // 获取选项
        RedPacketExchange option = redPacketExchangeService.get(optionId);
        // A missing option stops the exchange before any order is built.
        if (option == null) {
            throw new RedPacketException("该选项不存在或已删除");
        }

        // 生成订单
        RedPacketExchangeOrder order = new RedPacketExchangeOrder();
        order.setRedPacketId(optionId);
        order.setSubject(option.getName());
        order.setAmount(option.getAmount());
        order.setCredit(option.getCredit());
        order.setUserId(userId);

        exchange(order);
    }

    @Override
    @Transactional
    public void exchange(Long userId, Integer fee, BigDecimal money) {
        // 生成订单
        RedPacketExchangeOrder order = new RedPacketExchangeOrder();
        // Option id 0 marks an order that is not tied to a catalog option, and the subject is
        // fixed to cash red packet.
        order.setRedPacketId(0);
        order.setSubject("现金红包");
        order.setAmount(money);
        order.setCredit(fee);
        order.setUserId(userId);

        exchange(order);
    }

    private void exchange(RedPacketExchangeOrder order) {
        CacheUser user = userService.getFromCache(order.getUserId());
        // 判断用户积分是否充足
        if (user.getPoints().intValue() < order.getCredit().intValue()) {
            throw new RedPacketException("积分不足，无法兑换");
        }

        Date now = new Date();
        // 设置兑换订单并保存
        order.setOrderNo(System.currentTimeMillis() + StringUtils.getRandomNumString(2));
        order.setPhone(user.getPhone());
        order.setUsername(user.getNickName());
        order.setProvince(user.getProvince());
        order.setCity(user.getCity());
        order.setCreateTime(now);
        order.setUpdateTime(now);
        order.setUpdateBy(String.valueOf(order.getUserId()));
        // New orders start as waiting to be sent, and the update fields record the user as the
        // last modifier.
        order.setStatus(RedPacketExchangeOrder.STATUS_WAIT_SEND);
        redPacketExchangeOrderDao.insert(order);

        // 记录积分变更
        PointsRecord pointsRecord = new PointsRecord();
        pointsRecord.setReason(order.getSubject());
        pointsRecord.setCreateTime(now);
        pointsRecord.setUserId(order.getUserId());
        //设置点数变化
        pointsRecord.setPointsChange(new BigDecimal(order.getCredit()));
        //设置总点数
        pointsRecord.setTotalPoints(new BigDecimal(user.getTotalWinning().doubleValue()));
        //设置现有点数
        pointsRecord.setNowPoints(new BigDecimal(user.getPoints().doubleValue()).subtract(pointsRecord.getPointsChange()));
        pointsRecord.setStatus(0);
        pointsRecord.setRemark("红包兑换");
        pointsRecord.setOrderNum(order.getOrderNo());
        pointsRecord.setType(1);
        pointsRecordService.insert(pointsRecord);

        // 同步积分到CCS
        if (!CcsUtil.convertWinning(order.getPhone(), order.getCredit(), order.getOrderNo())) {
            throw new RedPacketException("CCS积分扣除失败");
        }
        // 更新缓存中的积分
        user.setWinning(user.getWinning() - order.getCredit());
        user.setPoints(user.getPoints() - order.getCredit());
        userService.saveToCache(user);
    }

    @Override
    public RedPacketExchangeStats stats(Long userId, Integer status) {
        // Passes null for both time bounds.
        return redPacketExchangeOrderDao.stats(userId, status, null, null);
    }

    @Override
    public RedPacketExchangeStats stats(Long userId, Integer status, Date beginTime, Date endTime) {
        return redPacketExchangeOrderDao.stats(userId, status, beginTime, endTime);
    }

    @Override
    public List<RedPacketExchangeOrder> findList(Long userId, Integer status, Integer size, Long lastId) {
        return redPacketExchangeOrderDao.findList(userId, status, size, lastId);
    }
}
