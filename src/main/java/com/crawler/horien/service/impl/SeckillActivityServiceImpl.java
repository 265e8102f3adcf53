/*
 * Handles seckill activities and their orders: lookups pass straight to the DAOs, while the order
 * methods price the purchase, check the delivery address, insert an indent with one line item and
 * a seckill order row, and adjust goods stock. Redis holds each activity as JSON under
 * APP_ID:seckill:<id>, with goodsCount, robCount and state. findSeckillGoodsCount writes that
 * entry, and createOrder raises its robCount under the per-activity Redis lock seckillNx.<id>; a
 * transaction callback takes the amount back if the order does not commit.
 * updateSeckillOrderAndCount returns counts and stock from expired orders under the same lock, and
 * deleteOverdueSeckill removes entries for finished activities.
 */
package com.crawler.horien.service.impl;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dao.AddressDao;
import com.crawler.horien.dao.CoinScaleDao;
import com.crawler.horien.dao.GoodsDao;
import com.crawler.horien.dao.GroupResultDao;
import com.crawler.horien.dao.IndentDao;
import com.crawler.horien.dao.IndentListDao;
import com.crawler.horien.dao.JoinRecordDao;
import com.crawler.horien.dao.SeckillActivityDao;
import com.crawler.horien.dao.SeckillOrderDao;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.Address;
import com.crawler.horien.model.CoinScale;
import com.crawler.horien.model.Indent;
import com.crawler.horien.model.IndentList;
import com.crawler.horien.model.IndentType;
import com.crawler.horien.model.JoinRecord;
import com.crawler.horien.model.SeckillOrder;
import com.crawler.horien.model.User;
import com.crawler.horien.service.SeckillActivityService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.horien.vo.SeckillActivityVo;
import com.crawler.horien.vo.SeckillOrderVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
import com.crawler.utils.ThreadUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import redis.clients.jedis.Jedis;

@Service
public class SeckillActivityServiceImpl implements SeckillActivityService {
    /**
     * Used by the unlock and rollback paths to log failures without rethrowing them.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SeckillActivityServiceImpl.class);
    @Resource
    private SeckillActivityDao seckillActivityDao;
    @Resource
    private IndentDao indentDao;
    @Resource
    private IndentListDao indentListDao;
    @Resource
    private AddressDao addressDao;
    @Resource
    private CoinScaleDao coinScaleDao;
    @Resource
    private SeckillOrderDao seckillOrderDao;
    @Resource
    private GoodsDao goodsDao;
    @Resource
    private GroupResultDao groupResultDao;
    @Resource
    private JoinRecordDao joinRecordDao;

    /**
     * Used only by createOrder, to load the current user from the user cache.
     */
    @Autowired
    private UserService userService;


    @Override
    public List<SeckillActivityVo> findList(Map<String, Object> map) {
        return seckillActivityDao.findList(map);
    }

    @Override
    public SeckillActivityVo fingById(String id) {
        return seckillActivityDao.fingById(id);
    }

    @Override
    @Transactional
    public String createOrder(SeckillActivityVo vo, OrderDto dto) {
        // A zero or negative quantity is rejected before any lookup, so the later multiplications
        // never see a count below one.
        if (dto.getGoodsNum() <= 0) {
            throw new SimpleException("购买数量有误");
        }
        // The buyer comes from the user id of the current request, not from a parameter as in
        // createOrderT.
        CacheUser user = userService.getFromCache(UcManager.getLongUserId());
        // A positive count means this user already has a seckill order for this activity, so each
        // user can buy only once per activity.
        Integer hasBuy=seckillOrderDao.hasBuy(user.getUserId(),vo.getSeckillActivityId());
        // The goods row is looked up by the buyer's city, so null means the product is not offered
        // where the user is.
        GoodsVo goods = goodsDao.findByUserCity(user.getCity(),vo.getGoodsId().longValue());
        if(hasBuy!=null&&hasBuy>0){
            throw new SimpleException("已参与过");
        }
        if(goods==null){
            throw new SimpleException("在当前地区不能秒杀该商品！");
        }
        // If database stock cannot cover the quantity, the activity is set to state 2 before the
        // exception is thrown, the same state the Redis path sets when robCount reaches
        // goodsCount.
        if(goods.getStockNum()<dto.getGoodsNum()){
            seckillActivityDao.updateStateByPk(vo.getSeckillActivityId(),2);
            throw new SimpleException("库存不足，请到别处逛逛！");
        }
        Date date = new Date();
        BigDecimal coin = BigDecimal.ZERO;
        // 生成订单号
        String orderNo = StringUtils.uniqueNo("miaosha");
        // 创建订单
        Indent indent = new Indent();
        // 买家留言
        indent.setBuyerRemark(dto.getRecord() == null ? "" : dto.getRecord());
        // 订单号
        indent.setIndentNum(orderNo);
        // 订单创建时间
        indent.setCreateTime(date);
        // 订单修改时间
        indent.setUpdateTime(date);
        // 买家id
        indent.setBuyerId(user.getUserId() + "");
        // 买家名称
        indent.setBuyerName(user.getNickName());
        // 买家电话电话
        indent.setBuyerPhone(user.getLoginName());
        // The indent stores the quantity as an int, so a count above Integer.MAX_VALUE would be
        // cut down here.
        indent.setGoodsNum(dto.getGoodsNum().intValue());
        // 商品总金额
        indent.setTotalMoney(BigDecimal.valueOf(Double.parseDouble(vo.getSeckillPrice())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));
        // 商品所需总积分
        indent.setTotalPoints(BigDecimal.valueOf(Double.parseDouble(vo.getScore())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));
        // 使用积分大于总积分 使用全额
        indent.setPayPoints(indent.getTotalPoints());

        // 是否使用积分
        if (!StringUtils.isNullOrEmpty(dto.getUsePoints())) {
            // Points are compared with the integer part of the total. For example, a score of
            // "10.5" times 2 gives 21.0, so at least 21 points are needed. On every path payPoints
            // stays equal to totalPoints, so the whole points total is always charged.
            if (user.getPoints() < indent.getTotalPoints().intValue()) {
                throw new SimpleException("可支付积分不足");
            }
            // 使用积分大于总积分 使用全额
            if (user.getPoints() >= indent.getTotalPoints().intValue()) {
                indent.setPayPoints(indent.getTotalPoints());
            }
        }
        // Redis work is done in a block whose finally clause always releases both the lock and the
        // connection, even when a sold-out exception leaves it early.
        Jedis jedis = null;
        // The lock key is per activity, so buyers of different activities do not wait on each
        // other; the recycle job and the rollback callback use the same key.
        String lockKey = "seckillNx." + vo.getSeckillActivityId();
        try {
            // Polls every 100 ms with no upper limit until the lock is taken, so a lock that is
            // never released keeps this request waiting.
            while (!RedisManager.lock(lockKey)) {
                ThreadUtils.sleep(100);
            }
            jedis = RedisManager.getJedis();
            String seckillActivityRedis = jedis.get(Constant.APP_ID + ":seckill:" + vo.getSeckillActivityId());
            // A missing entry means the activity was never loaded into Redis by
            // findSeckillGoodsCount, or was removed by deleteOverdueSeckill, so the order is
            // refused.
            if (seckillActivityRedis == null) {
                throw new SimpleException("系统出错！");
            }
            SeckillActivityVo seckillActivity = JSON.parseObject(jedis.get(Constant.APP_ID + ":seckill:" + vo.getSeckillActivityId()), SeckillActivityVo.class);
            if (seckillActivity != null) {
                // Remaining quantity is goodsCount minus robCount. For example, with goodsCount 10
                // and robCount 8, a request for 3 fails the next check, while a request for 2
                // passes.
                if (seckillActivity.getGoodsCount() <= seckillActivity.getRobCount()) {
                    throw new SimpleException("商品已被秒杀完，请下次再来！");
                } else {
                    if (seckillActivity.getGoodsCount() - seckillActivity.getRobCount() < dto.getGoodsNum()) {
                        throw new SimpleException("您购买的数量超出剩余数量，请重新购买！");
                    } else {
                        Integer prevState = seckillActivity.getState();
                        // The new robCount is saved before any database row exists. This is why
                        // the rollback callback is registered straight after the write: a failure
                        // in the later address check or inserts would otherwise leave the quantity
                        // counted as sold.
                        seckillActivity.setRobCount(seckillActivity.getRobCount() + dto.getGoodsNum());
                        jedis.set(Constant.APP_ID + ":seckill:" + vo.getSeckillActivityId(), JSON.toJSONString(seckillActivity));
                        // prevState is captured before the sold-out branch may set state 2, so a
                        // rollback can put the previous state back.
                        restoreRobCountOnRollback(Constant.APP_ID + ":seckill:" + vo.getSeckillActivityId(), lockKey, dto.getGoodsNum(), prevState);
                        // When the order uses the last units (robCount 8 plus 2 reaches goodsCount
                        // 10), the activity is marked state 2 in Redis and in the database, so
                        // later requests fail at the sold-out check.
                        if (seckillActivity.getGoodsCount() <= seckillActivity.getRobCount()) {
                            seckillActivity.setState(2);
                            jedis.set(Constant.APP_ID + ":seckill:" + vo.getSeckillActivityId(), JSON.toJSONString(seckillActivity));
                            seckillActivityDao.updateStateByPk(seckillActivity.getSeckillActivityId(),2);
                        }
                    }
                }
            }
        } finally {
            // Unlock errors are only logged, so an exception from inside the try block is the one
            // the caller sees.
            try {
                RedisManager.unlock(lockKey);
            } catch (Exception ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
            if (null != jedis) {
                jedis.close();
            }
        }
        // Without the coin option the buyer pays the full money total and zero coin.
        indent.setPayCoin(coin);
        indent.setPayMoney(indent.getTotalMoney());
        // Coin is used only when the request asks for it and the user holds a nonzero balance.
        if (!StringUtils.isNullOrEmpty(dto.getUseCoin()) && user.getCoin() != 0) {
            // The conversion rate always comes from coin scale row 1.
            CoinScale coinScale = coinScaleDao.selectByPrimaryKey(1);
            // 几元抵扣1个
            BigDecimal scale = coinScale.getMoney().divide(coinScale.getCoin(), MathContext.DECIMAL128);
            // scale is money per coin. For example, money 1 and coin 10 give 0.1; a user with 50
            // coin can then cover 5.
            BigDecimal userCoin = BigDecimal.valueOf(user.getCoin());
            // 总共可抵扣金额
            BigDecimal subMoney = scale.multiply(userCoin);
            // 大于等购物金额全额抵扣 否则 支付部分金额
            if (indent.getTotalMoney().compareTo(subMoney) <= 0) {
                indent.setPayMoney(BigDecimal.ZERO);
                indent.setPayCoin(indent.getTotalMoney().divide(scale, 2, RoundingMode.HALF_UP));
            } else {
                // Only the part left after coin is rounded to two decimals, half up.
                indent.setPayMoney(indent.getTotalMoney().subtract(subMoney).setScale(2, RoundingMode.HALF_UP));
                indent.setPayCoin(subMoney.divide(scale, MathContext.DECIMAL128));
            }
        }

        StringBuilder builder = new StringBuilder();
        // The detail text is built from the goods name and the requested quantity.
        builder.append("积分秒杀商品：").append(vo.getGoodsName()).append(",数量：").append(dto.getGoodsNum());
        indent.setDetail(builder.toString());
        // 订单类型 积分秒杀
        indent.setActType(IndentType.SECKILL.getIndex());
        indent.setPayType(dto.getPayType());
        // A list is used even though one line item is built, because insertList takes a
        // collection.
        List<IndentList> indentlist = new ArrayList<IndentList>();


        IndentList indentL = new IndentList();
        indentL.setCreateTime(date);
        indentL.setGoodsId(vo.getGoodsId().longValue());
        indentL.setGoodsPhoto(vo.getIndexPhoto());
        indentL.setGoodsName(vo.getGoodsName());
        indentL.setGoodsNum(dto.getGoodsNum());
        // coin is still the zero set above, so the line's sale money is zero; the express money
        // set below uses the same zero.
        indentL.setSaleMoney(coin);//商品原价
        // Line money and points are unit values from the activity, while the indent holds those
        // values times the quantity.
        indentL.setMoney(BigDecimal.valueOf(Double.parseDouble(vo.getSeckillPrice())));
        indentL.setPoints(BigDecimal.valueOf(Double.parseDouble(vo.getScore())));
        indentlist.add(indentL);

        // 收货地址
        Address address = addressDao.selectByPrimaryKey(Long.parseLong(dto.getAddressId()));
        // The address must exist and belong to the buyer. This check runs after the Redis
        // increment, so a failure here relies on the rollback callback to restore robCount.
        if (address == null || !address.getUserId().equals(user.getUserId())) {
            throw new SimpleException("收货地址有误");
        }
        // 收货人姓名
        indent.setReceiveName(address.getReceiveName());
        // 收货人电话
        indent.setReceivePhone(address.getPhone());
        // 收货地址
        indent.setAddressId(address.getAddressId());
        // 收货详细地址
        indent.setAddress(address.getProvince() + address.getCity() + address.getCountry() + address.getAddress());

        // 邮费
        indent.setExpressMoney(coin);

        // The line items below take indentId from this object after the insert, so they get the
        // key the insert stored on it.
        indentDao.insertSelective(indent);

        for (IndentList i : indentlist) {
            i.setIndentId(indent.getIndentId());
        }
        // The order number links the indent, the seckill order and the value returned to the
        // caller.
        indentListDao.insertList(indentlist);

        SeckillOrder srecord = new SeckillOrder();
        srecord.setCreateTime(date);
        srecord.setOrderNumber(orderNo);
        srecord.setSeckillActivityId(vo.getSeckillActivityId());
        srecord.setSeckillCount(dto.getGoodsNum());
        srecord.setUserId(user.getUserId());
        // The address id is parsed again as an int for this row, while the lookup above parsed it
        // as a long.
        srecord.setAddressId(Integer.parseInt(dto.getAddressId()));
        srecord.setCostMoney(indent.getPayMoney() + "");
        // Cost score keeps only the integer part of payPoints.
        srecord.setCostScore(indent.getPayPoints().intValue());
        // New seckill orders start in state 3; updateSeckillOrderAndCount later collects expired
        // orders by activity.
        srecord.setState(3);
        seckillOrderDao.insertSelective(srecord);

        JoinRecord record = new JoinRecord();
        record.setUserId(user.getUserId());
        // The join record ties the user to this activity with the seckill act type, the same three
        // keys the recycle job uses to delete it.
        record.setJoinId(vo.getSeckillActivityId().longValue());
        record.setJoinType(indent.getActType());
        record.setNickName(user.getNickName());
        record.setPortrait(user.getPortrait());
        record.setBuyNum(dto.getGoodsNum());
        record.setCreateTime(date);
        joinRecordDao.insertSelective(record);

        // Takes the bought quantity off goods stock. The recycle job calls the same statement with
        // a negated count to put stock back.
        goodsDao.updateGoodsNum(vo.getGoodsId().longValue(),dto.getGoodsNum());
        return indent.getIndentNum();
    }

    @Override
    @Transactional
    public String createOrderT(SeckillActivityVo vo, OrderDto dto, User user) {
        // Returns error text instead of throwing. Callers must tell an error message from an order
        // number by its content, and every early return happens before any insert, so no rows are
        // written on those paths.
        if (dto.getGoodsNum() <= 0) {
            return "购买数量有误";
        }

        // 生成订单号
        String orderNum = StringUtils.uniqueNo("miaosha");
        Date date = new Date();
        BigDecimal coin = BigDecimal.ZERO;
        // 创建订单
        Indent indent = new Indent();
        // 订单号
        indent.setIndentNum(orderNum);
        // 订单创建时间
        indent.setCreateTime(date);
        // 订单修改时间
        indent.setUpdateTime(date);
        // 买家id
        indent.setBuyerId(user.getUserId() + "");
        // 买家名称
        indent.setBuyerName(user.getNickName());
        // 买家电话电话
        indent.setBuyerPhone(user.getLoginName());
        // Unlike createOrder, this path does not check for an earlier purchase, does not check
        // city stock, does not touch the Redis counter and writes no join record.
        indent.setGoodsNum(dto.getGoodsNum().intValue());
        // 商品总金额
        indent.setTotalMoney(BigDecimal.valueOf(Double.parseDouble(vo.getSeckillPrice())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));
        // 商品所需总积分
        indent.setTotalPoints(BigDecimal.valueOf(Double.parseDouble(vo.getScore())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));
        // 使用积分大于总积分 使用全额
        indent.setPayPoints(indent.getTotalPoints());
        // 是否使用积分
        if (!StringUtils.isNullOrEmpty(dto.getUsePoints())) {
            // Same points rule as in createOrder: the integer part of totalPoints must not exceed
            // the user's points, and payPoints always ends equal to totalPoints.
            if (user.getPoints() < indent.getTotalPoints().intValue()) {
                return "可支付积分不足";
            }
            // 使用积分大于总积分 使用全额
            if (user.getPoints() >= indent.getTotalPoints().intValue()) {
                indent.setPayPoints(indent.getTotalPoints());
            }
        }


        indent.setPayCoin(coin);
        indent.setPayMoney(indent.getTotalMoney());
        // Coin handling matches createOrder. For example, scale 0.1 and 50 coin cover 5, and a
        // total of 20 leaves 15.00 to pay.
        if (!StringUtils.isNullOrEmpty(dto.getUseCoin()) && user.getCoin() != 0) {
            CoinScale coinScale = coinScaleDao.selectByPrimaryKey(1);
            // 几元抵扣1个
            BigDecimal scale = coinScale.getMoney().divide(coinScale.getCoin(), MathContext.DECIMAL128);
            BigDecimal userCoin = BigDecimal.valueOf(user.getCoin());
            // 总共可抵扣金额
            BigDecimal subMoney = scale.multiply(userCoin);
            // 大于等购物金额全额抵扣 否则 支付部分金额
            if (indent.getTotalMoney().compareTo(subMoney) <= 0) {
                indent.setPayMoney(BigDecimal.ZERO);
                indent.setPayCoin(indent.getTotalMoney().divide(scale, 2, RoundingMode.HALF_UP));
            } else {
                indent.setPayMoney(indent.getTotalMoney().subtract(subMoney).setScale(2, RoundingMode.HALF_UP));
                // Here the coin spent is found by plain BigDecimal division without a MathContext,
                // so the quotient must have a finite decimal form.
                indent.setPayCoin(subMoney.divide(scale));
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append("积分秒杀商品：").append(vo.getGoodsName()).append(",数量：").append(dto.getGoodsNum());
        indent.setDetail(builder.toString());
        // 订单类型 积分秒杀
        indent.setActType(IndentType.SECKILL.getIndex());
        indent.setPayType(dto.getPayType());
        List<IndentList> indentlist = new ArrayList<IndentList>();

        IndentList indentL = new IndentList();
        indentL.setCreateTime(date);
        indentL.setGoodsId(vo.getGoodsId().longValue());
        indentL.setGoodsPhoto(vo.getIndexPhoto());
        indentL.setGoodsName(vo.getGoodsName());
        indentL.setGoodsNum(dto.getGoodsNum());
        indentL.setSaleMoney(coin);//商品原价
        indentL.setMoney(BigDecimal.valueOf(Double.parseDouble(vo.getSeckillPrice())));
        indentL.setPoints(BigDecimal.valueOf(Double.parseDouble(vo.getScore())));
        indentlist.add(indentL);

        // 收货地址
        Address address = addressDao.selectByPrimaryKey(Long.parseLong(dto.getAddressId()));
        // The ownership check comes before any insert, so a wrong address leaves nothing written.
        if (address == null || !address.getUserId().equals(user.getUserId())) {
            return "收货地址有误";
        }
        // 收货人姓名
        indent.setReceiveName(address.getReceiveName());
        // 收货人电话
        indent.setReceivePhone(address.getPhone());
        // 收货地址
        indent.setAddressId(address.getAddressId());
        // 收货详细地址
        indent.setAddress(address.getProvince() + address.getCity() + address.getCountry() + address.getAddress());

        // 邮费
        indent.setExpressMoney(coin);

        // As in createOrder, the line items read the indent id from this object after the insert.
        indentDao.insertSelective(indent);

        for (IndentList i : indentlist) {
            i.setIndentId(indent.getIndentId());
        }
        indentListDao.insertList(indentlist);

        SeckillOrder srecord = new SeckillOrder();
        srecord.setCreateTime(date);
        srecord.setOrderNumber(orderNum);
        srecord.setSeckillActivityId(vo.getSeckillActivityId());
        srecord.setSeckillCount(dto.getGoodsNum());
        srecord.setUserId(user.getUserId());
        srecord.setAddressId(Integer.parseInt(dto.getAddressId()));
        srecord.setCostMoney(indent.getPayMoney() + "");
        srecord.setCostScore(indent.getPayPoints().intValue());
        srecord.setState(3);
        // The seckill order row is written in state 3, the same as in createOrder.
        seckillOrderDao.insertSelective(srecord);

        //减库存

        goodsDao.updateGoodsNum(vo.getGoodsId().longValue(),dto.getGoodsNum());
        // Returns the new order number; the error paths above return message text instead.
        return orderNum;
    }

    @Override
    public List<SeckillOrderVo> findOrderList(Map<String, Object> map) {
        // Passes the filter map unchanged to the seckill order query.
        return seckillOrderDao.findList(map);
    }

    @Override
    public SeckillOrder findOrderById(Long id) {
        // The numeric id is turned into a string because the DAO lookup takes a string key.
        return seckillOrderDao.selectByPrimaryKey(id + "");
    }

    @Override
    public void updateStateByNo(String orderNumber, int state) {
        seckillOrderDao.updateStateByOrderNum(orderNumber, state);
    }

    @Override
    public OrderDetailVo findOrderDetailById(String id) {
        return seckillOrderDao.findOrderDetailById(id);
    }

    @Override
    public void updateStateByTime() {
        // The start-state update runs before the end-state update, so an activity whose whole
        // window has passed can first be moved to started and then to ended in the same call.
        seckillActivityDao.updateBeginState();
        seckillActivityDao.updateAfterState();
    }

    @Transactional
    public String doSkillDao(SeckillActivityVo vo, OrderDto dto, User user) {
        if (dto.getGoodsNum() <= 0) {
            return "购买数量有误";
        }
        // 生成订单号
        String orderNum = StringUtils.uniqueNo("miaosha");
        Date date = new Date();
        BigDecimal coin = BigDecimal.ZERO;
        // 创建订单
        Indent indent = new Indent();
        indent.setIndentNum(orderNum);
        indent.setCreateTime(date);
        indent.setUpdateTime(date);
        indent.setBuyerId(user.getUserId() + "");
        indent.setBuyerName(user.getNickName());
        indent.setBuyerPhone(user.getLoginName());
        // Totals are the unit price and score times the quantity. For example, a price of "9.9"
        // with quantity 3 gives 29.7, built from BigDecimal.valueOf of the parsed double.
        indent.setTotalMoney(BigDecimal.valueOf(Double.parseDouble(vo.getSeckillPrice())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));
        indent.setTotalPoints(BigDecimal.valueOf(Double.parseDouble(vo.getScore())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));
        indent.setPayPoints(indent.getTotalPoints());
        // 是否使用积分
        if (!StringUtils.isNullOrEmpty(dto.getUsePoints())) {
            if (user.getPoints() < indent.getTotalPoints().intValue()) {
                return "可支付积分不足";
            }
            // 使用积分大于总积分 使用全额
            if (user.getPoints() >= indent.getTotalPoints().intValue()) {
                indent.setPayPoints(indent.getTotalPoints());
            }
        }
        indent.setPayCoin(coin);
        indent.setPayMoney(indent.getTotalMoney());
        // Coin is applied only when requested and when the balance is nonzero. No rounding is
        // applied here, so payMoney keeps whatever scale the subtraction gives.
        if (!StringUtils.isNullOrEmpty(dto.getUseCoin()) && user.getCoin() != 0) {
            CoinScale coinScale = coinScaleDao.selectByPrimaryKey(1);
            // 几元抵扣1个
            BigDecimal scale = coinScale.getMoney().divide(coinScale.getCoin());
            BigDecimal userCoin = BigDecimal.valueOf(user.getCoin());
            // 总共可抵扣金额
            BigDecimal subMoney = scale.multiply(userCoin);
            // 大于等购物金额全额抵扣 否则 支付部分金额
            if (indent.getTotalMoney().compareTo(subMoney) <= 0) {
                indent.setPayMoney(BigDecimal.ZERO);
                indent.setPayCoin(indent.getTotalMoney().divide(scale));
            } else {
                indent.setPayMoney(indent.getTotalMoney().subtract(subMoney));
                indent.setPayCoin(subMoney.divide(scale));
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append("积分秒杀商品：").append(vo.getGoodsName()).append(",数量：").append(dto.getGoodsNum());
        indent.setDetail(builder.toString());
        indent.setActType(IndentType.SECKILL.getIndex());
        indent.setPayType(dto.getPayType());
        List<IndentList> indentlist = new ArrayList<IndentList>();

        IndentList indentL = new IndentList();
        indentL.setCreateTime(date);
        indentL.setGoodsId(vo.getGoodsId().longValue());
        indentL.setGoodsPhoto(vo.getIndexPhoto());
        indentL.setGoodsName(vo.getGoodsName());
        indentL.setGoodsNum(dto.getGoodsNum());
        indentL.setSaleMoney(coin);//商品原价
        indentL.setMoney(BigDecimal.valueOf(Double.parseDouble(vo.getSeckillPrice())));
        indentL.setPoints(BigDecimal.valueOf(Double.parseDouble(vo.getScore())));
        indentlist.add(indentL);

        // 收货地址
        Address address = addressDao.selectByPrimaryKey(Long.parseLong(dto.getAddressId()));
        // The address must exist and belong to the given user; this return, like the others, comes
        // before any insert.
        if (address == null || !address.getUserId().equals(user.getUserId())) {
            return "收货地址有误";
        }
        // 收货人姓名
        indent.setReceiveName(address.getReceiveName());
        // 收货人电话
        indent.setReceivePhone(address.getPhone());
        // 收货地址
        indent.setAddressId(address.getAddressId());
        // 收货详细地址
        indent.setAddress(address.getProvince() + address.getCity() + address.getCountry() + address.getAddress());

        // 邮费
        indent.setExpressMoney(coin);

        indentDao.insertSelective(indent);

        for (IndentList i : indentlist) {
            i.setIndentId(indent.getIndentId());
        }
        indentListDao.insertList(indentlist);

        SeckillOrder srecord = new SeckillOrder();
        srecord.setCreateTime(date);
        srecord.setOrderNumber(orderNum);
        srecord.setSeckillActivityId(vo.getSeckillActivityId());
        srecord.setSeckillCount(dto.getGoodsNum());
        srecord.setUserId(user.getUserId());
        srecord.setAddressId(Integer.parseInt(dto.getAddressId()));
        srecord.setCostMoney(indent.getPayMoney() + "");
        srecord.setCostScore(indent.getPayPoints().intValue());
        // Only this path sets overdue explicitly, to 0.
        srecord.setOverdue(0);
        srecord.setState(3);
        seckillOrderDao.insertSelective(srecord);

        return orderNum;
    }

    @Override
    public SeckillOrder selectByOrderNum(String indentNum) {
        // Looks up the seckill order by its order number.
        return seckillOrderDao.selectByOrderNum(indentNum);
    }

    @Override
    public void findSeckillGoodsCount(String id) {

        // Writes the activity into Redis without taking the activity lock, replacing any robCount
        // and state already held there with the values read from the database.
        Jedis jedis = null;
        try {
            // 取得操作redis的对象
            jedis = RedisManager.getJedis();
            // The activity is read with fingByIdAno, and its own id, not the argument, forms the
            // Redis key.
            SeckillActivityVo seckillActivityVo = seckillActivityDao.fingByIdAno(id);
            // Once this entry exists, createOrder can find the activity; before that, createOrder
            // refuses every order for it.
            jedis.set(Constant.APP_ID + ":seckill:" + seckillActivityVo.getSeckillActivityId(), JSON.toJSONString(seckillActivityVo));

        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }

    }

    @Override
    @Transactional
    public synchronized void updateSeckillOrderAndCount() {
        Jedis jedis = null;
        try {
            jedis = RedisManager.getJedis();
            // KEYS returns every matching entry, so each activity still held in Redis is visited
            // once per run.
            Set<String> seckillKeys = jedis.keys(Constant.APP_ID + ":seckill:*");
            if (seckillKeys.size() > 0) {

                for (String seckillKey : seckillKeys) {
                    // The activity id is whatever follows the APP_ID:seckill: prefix of the key.
                    String id = seckillKey.substring((Constant.APP_ID+":seckill:").length());
                    SeckillActivityVo seckillActivity = seckillActivityDao.fingById(id);
                    //秒杀活动不存在
                    if (seckillActivity == null) {
                        // Entries whose activity has no database row are skipped and left in
                        // Redis.
                        continue;
                    }
                    // The activity's orders are updated with the current time before the list is
                    // read, so the list below holds the orders this update affected.
                    seckillOrderDao.updateByActivityId(id, new Date());
                    //查询过期秒杀订单
                    List<SeckillOrderVo> seckillOrderList = seckillOrderDao.findByActivityId(id);
                    if (seckillOrderList.size() > 0) {
                        // The quantities are summed; for example, two expired orders of 1 and 2
                        // units give 3, so a robCount of 10 falls to 7.
                        Integer count = 0;
                        for (SeckillOrderVo seckillOrder : seckillOrderList) {
                            count = count + seckillOrder.getSeckillCount();
                        }
                        LOGGER.info("秒杀数量回收：  " + count+"            +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                        String lockKey = "seckillNx." + id;
                        try {
                            while (!RedisManager.lock(lockKey)) {
                                ThreadUtils.sleep(100);
                            }
                            SeckillActivityVo seckillActivityVo = JSON.parseObject(jedis.get(seckillKey), SeckillActivityVo.class);
                            // Activities in state 2 keep their robCount, so units from expired
                            // orders are not handed back to an activity in that state.
                            if (seckillActivityVo.getState() != 2) {
                                seckillActivityVo.setRobCount(seckillActivityVo.getRobCount() - count);
                                jedis.set(seckillKey, JSON.toJSONString(seckillActivityVo));
                            }
                        } finally {
                            // The lock is released even if reading or writing the entry fails.
                            RedisManager.unlock(lockKey);
                        }
                        //删除过期订单
                        for (SeckillOrderVo seckillOrder : seckillOrderList) {
                            // Each expired order is deleted, its quantity goes back to goods stock
                            // as a negative adjustment, and its join record is removed, so the
                            // user passes createOrder's one-purchase check again.
                            seckillOrderDao.deleteOverdueOrder(seckillOrder.getOrderNumber());
                            //秒杀订单失败库存回补
                            goodsDao.updateGoodsNum(seckillOrder.getGoodsId().longValue(),-seckillOrder.getSeckillCount().longValue());
                            //删除积分秒杀参与记录
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("userId", seckillOrder.getUserId());
                            map.put("joinType", IndentType.SECKILL.getIndex());
                            map.put("joinId", seckillOrder.getSeckillActivityId());
                            joinRecordDao.deleteByMap(map);
                        }

                    }

                }
            }
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }


    /**
     * Must run inside an active transaction, because Spring's registerSynchronization throws
     * IllegalStateException when synchronization is not active. The callback fires once the
     * transaction ends and does nothing on commit.
     */
    private void restoreRobCountOnRollback(final String seckillKey, final String lockKey, final long num, final Integer prevState) {
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCompletion(int status) {
                // Any status other than committed, including rollback and unknown, undoes the
                // increment.
                if (status == STATUS_COMMITTED) {
                    return;
                }
                Jedis jedis = null;
                try {
                    // Takes the same activity lock as createOrder, so the undo cannot interleave
                    // with another buyer's read-modify-write of the entry.
                    while (!RedisManager.lock(lockKey)) {
                        ThreadUtils.sleep(100);
                    }
                    jedis = RedisManager.getJedis();
                    String json = jedis.get(seckillKey);
                    // If the entry was removed in the meantime, nothing is restored.
                    if (json != null) {
                        SeckillActivityVo activity = JSON.parseObject(json, SeckillActivityVo.class);
                        // Subtracts the reserved quantity again. For example, goodsCount 10 and
                        // robCount 10 with 2 reserved drop back to 8.
                        activity.setRobCount(activity.getRobCount() - num);
                        // The earlier state comes back only when units remain after the
                        // subtraction; in the example 10 > 8, so state 2 is replaced by prevState.
                        if (activity.getGoodsCount() > activity.getRobCount()) {
                            activity.setState(prevState);
                        }
                        jedis.set(seckillKey, JSON.toJSONString(activity));
                    }
                } catch (Exception ex) {
                    // Errors are logged and swallowed, because an exception from afterCompletion
                    // cannot change the outcome of the transaction that has already ended.
                    LOGGER.error(ex.getMessage(), ex);
                } finally {
                    try {
                        RedisManager.unlock(lockKey);
                    } catch (Exception ex) {
                        LOGGER.error(ex.getMessage(), ex);
                    }
                    if (null != jedis) {
                        jedis.close();
                    }
                }
            }
        });
    }

    @Override
    public SeckillOrder findOrderByOrderNumber(String orderNo) {
        // Looks up the seckill order by its order number through a separate DAO query.
        return seckillOrderDao.findOrderByOrderNumber(orderNo);
    }

    @Override
    public void deleteSeckillByNum(String orderNo) {
        // Deletes the seckill order with this number; indent, line item and join rows are left
        // unchanged.
        seckillOrderDao.deleteSeckillByNum(orderNo);
    }

    @Override
    //删除redis中过期的秒杀数据
    public void deleteOverdueSeckill() {
        // Removes the Redis entry of each activity the DAO reports as overdue. After that,
        // createOrder refuses orders for those activities and updateSeckillOrderAndCount no longer
        // visits them.
        Jedis jedis=null;
        try {
            jedis = RedisManager.getJedis();
            List<SeckillActivityVo> seckillActivityVos=seckillActivityDao.findOverdueSeckill();
            for(SeckillActivityVo seckillActivityVo:seckillActivityVos){
                // Deleting a key that is already missing has no effect, so repeated runs are
                // harmless.
                jedis.del(Constant.APP_ID + ":seckill:"+seckillActivityVo.getSeckillActivityId());
            }
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }

    }


}
