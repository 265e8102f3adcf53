/*
 * Creates wish records and turns a wish into a paid order. saveWish inserts a wish at state 0 with
 * a generated order number. createOrder then uses that number as the indent number, builds one
 * Indent with a single IndentList line, prices it in money, points and coin for the cached current
 * user, checks the delivery address, and moves the wish's WishOrder to state 3. The stored order
 * number equals the wish's number, so a repeat call finds the existing WishOrder and returns its
 * number without writing again. The other methods delegate directly to WishDao or WishOrderDao.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dao.AddressDao;
import com.crawler.horien.dao.CoinScaleDao;
import com.crawler.horien.dao.IndentDao;
import com.crawler.horien.dao.IndentListDao;
import com.crawler.horien.dao.WishDao;
import com.crawler.horien.dao.WishOrderDao;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.dto.WishDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.Address;
import com.crawler.horien.model.CoinScale;
import com.crawler.horien.model.Indent;
import com.crawler.horien.model.IndentList;
import com.crawler.horien.model.IndentType;
import com.crawler.horien.model.Wish;
import com.crawler.horien.model.WishOrder;
import com.crawler.horien.service.UserService;
import com.crawler.horien.service.WishService;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.horien.vo.WishVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.DateUtils;
import com.crawler.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WishServiceImpl implements WishService {
    @Resource
    private WishDao wishDao;

    @Resource
    private WishOrderDao wishOrderDao;

    @Resource
    private IndentDao indentDao;

    @Resource
    private IndentListDao indentListDao;

    @Resource
    private AddressDao addressDao;

    @Resource
    private CoinScaleDao coinScaleDao;

    @Autowired
    private UserService userService;

    /**
     * Copies the DTO fields into a new Wish, stamps the creation time and a fresh order number,
     * and starts it at state 0. The wishId written back into the same DTO is read from the entity
     * after insertSelective, so it is set only if the mapper fills the generated key.
     */
    @Override
    public WishDto saveWish(WishDto wishDto) {
        Wish wish = new Wish();
        wish.setCreateTime(new Date());
        wish.setGoodsName(wishDto.getGoodsName());
        wish.setPayMoney(wishDto.getPayMoney());
        wish.setPayScore(wishDto.getPayScore());
        wish.setAddress(wishDto.getAddress());
        wish.setAddressId(wishDto.getAddressId());
        wish.setContent(wishDto.getContent());
        wish.setUserId(wishDto.getUserId());
        wish.setOrderNum(createOrderNo());
        wish.setState(0);
        wishDao.insertSelective(wish);
        wishDto.setWishId(wish.getWishId());
        return wishDto;
    }

    @Override
    public WishVo findVoById(Map<String,Object> map) {
        return wishDao.findVoById(map);
    }

    @Override
    public List<WishVo> findList(Map<String,Object> map) {
        return wishDao.findList(map);
    }

    /**
     * The indent, its lines and the WishOrder update run in one transaction. Every check (goods
     * count, points balance, address ownership) runs before the first insert, so a rejected
     * request throws SimpleException before anything is written.
     */
    @Override
    @Transactional
    public String createOrder(WishVo vo, OrderDto dto) {
        //查询是否已经生成下单
        WishOrder wishOrderAno = wishOrderDao.findOrderByOrderNumber(vo.getOrderNum());
        // A later step stores vo's order number on the WishOrder, so a repeat request lands here
        // and gets the same number back instead of a second indent.
        if (wishOrderAno != null){
            return wishOrderAno.getOrderNumber();
        }
        //生成订单

        CacheUser user = userService.getFromCache(UcManager.getLongUserId());
        Date date = new Date();
        BigDecimal zero = BigDecimal.ZERO;
        Indent indent = new Indent();
        indent.setBuyerRemark(dto.getRecord() == null ? "" : dto.getRecord());
        indent.setIndentNum(vo.getOrderNum());
        indent.setCreateTime(date);
        indent.setUpdateTime(date);
        indent.setBuyerId(user.getUserId() + "");
        indent.setBuyerName(user.getNickName());
        indent.setBuyerPhone(user.getLoginName());

        // Zero or negative counts are rejected before the totals are multiplied by the count.
        if (dto.getGoodsNum() <= 0) {
            throw new SimpleException("商品数量有误");
        }
        // Unit money and points arrive as strings and are parsed through double. For example,
        // payMoney "12.5" with goodsNum 2 gives totalMoney 25.0.
        indent.setTotalMoney(BigDecimal.valueOf(Double.parseDouble(vo.getPayMoney())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));
        indent.setTotalPoints(BigDecimal.valueOf(Double.parseDouble(vo.getPayScore())).multiply(BigDecimal.valueOf(dto.getGoodsNum())));

        // Points due default to the full point total whether or not usePoints is set. The flag
        // only adds the balance check, which compares against the total truncated by intValue().
        indent.setPayPoints(indent.getTotalPoints());
        indent.setPayType(dto.getPayType());
        if (!StringUtils.isNullOrEmpty(dto.getUsePoints())) {
            if (user.getPoints() < indent.getTotalPoints().intValue()) {
                throw new SimpleException("可支付积分不足");
            }
            if (user.getPoints() >= indent.getTotalPoints().intValue()) {
                indent.setPayPoints(indent.getTotalPoints());
            }
        }
        //支付
        indent.setPayCoin(zero);
        indent.setPayMoney(indent.getTotalMoney());
        // Coin applies only when useCoin is non-empty and the coin balance is not 0. scale is
        // money per coin from CoinScale row 1, and subMoney is the worth of the whole balance.
        // With money 1 and coin 10, scale is 0.1, and 50 coins give subMoney 5. A total of 25 then
        // leaves payMoney 20.00 and payCoin 50. A total of 3 is fully covered: payMoney 0 and
        // payCoin 3 / 0.1 = 30.00.
        if (!StringUtils.isNullOrEmpty(dto.getUseCoin()) && user.getCoin() != 0) {
            CoinScale coinScale = coinScaleDao.selectByPrimaryKey(1);
            BigDecimal scale = coinScale.getMoney().divide(coinScale.getCoin(), MathContext.DECIMAL128);
            BigDecimal userCoin = BigDecimal.valueOf(user.getCoin());
            BigDecimal subMoney = scale.multiply(userCoin);
            if (indent.getTotalMoney().compareTo(subMoney) <= 0) {
                indent.setPayMoney(BigDecimal.ZERO);
                indent.setPayCoin(indent.getTotalMoney().divide(scale, 2, RoundingMode.HALF_UP));
            } else {
                indent.setPayMoney(indent.getTotalMoney().subtract(subMoney).setScale(2, RoundingMode.HALF_UP));
                indent.setPayCoin(subMoney.divide(scale));
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append("许愿商品：").append(vo.getGoodsName());
        indent.setDetail(builder.toString());
        indent.setActType(IndentType.WISH.getIndex());

        // A single line item holds the unit money and points, with goodsId 0 and zero sale money.
        List<IndentList> indentlist = new ArrayList<>();
        IndentList indentL = new IndentList();
        indentL.setCreateTime(date);
        indentL.setGoodsId(0L);
        indentL.setGoodsName(vo.getGoodsName());
        indentL.setGoodsNum(dto.getGoodsNum());
        indentL.setSaleMoney(zero);
        indentL.setMoney(BigDecimal.valueOf(Double.parseDouble(vo.getPayMoney())));
        indentL.setPoints(BigDecimal.valueOf(Double.parseDouble(vo.getPayScore())));
        indentlist.add(indentL);

        //收货地址
        Address address = addressDao.selectByPrimaryKey(Long.parseLong(dto.getAddressId()));
        if (address == null || !address.getUserId().equals(user.getUserId())) {
            throw new SimpleException("收货地址有误");
        }
        indent.setReceiveName(address.getReceiveName());
        indent.setReceivePhone(address.getPhone());
        indent.setAddressId(address.getAddressId());
        indent.setAddress(address.getProvince() + address.getCity() + address.getCountry() + address.getAddress());
        indent.setExpressMoney(zero);

        indentDao.insertSelective(indent);

        // The generated indentId is only available after the indent insert, so each line gets it
        // here, before the batch insert.
        for (IndentList i : indentlist){
            i.setIndentId(indent.getIndentId());
        }

        indentListDao.insertList(indentlist);
        // Updates the WishOrder linked to this wish. The order number written here is what the
        // duplicate check at the top finds on a later call.
        WishOrder wishOrder = wishOrderDao.selectByWishId(vo.getWishId());
        wishOrder.setState(3);
        wishOrder.setOrderNumber(indent.getIndentNum());
        wishOrder.setPayMoney(indent.getPayMoney() + "");
        wishOrder.setPayScore(indent.getPayPoints().intValue());
        wishOrder.setUpdateTime(date);

        wishOrderDao.updateByPrimaryKeySelective(wishOrder);
        return indent.getIndentNum();
    }

    /**
     * Converts the Long id with intValue() to match the DAO's int key.
     */
    @Override
    public WishOrder findOrderById(Long id) {
        return wishOrderDao.selectByPrimaryKey(id.intValue());
    }

    @Override
    public void updateOrder(WishOrder order) {
        wishOrderDao.updateByPrimaryKeySelective(order);
    }

    @Override
    public OrderDetailVo findOrderDetailById(String id) {
        return wishOrderDao.findOrderDetailById(id);
    }

    /**
     * The fixed prefix is followed by DateUtils.getLongDate(), so two calls yield distinct numbers
     * only if that value differs between them.
     */
    private String createOrderNo() {
        return "xuyuan" + DateUtils.getLongDate();
    }

    @Override
    public WishOrder findOrderByOrderNumber(String num) {
        return wishOrderDao.findOrderByOrderNumber(num);
    }

    @Override
    public Integer findIsExit(Map<String,Object> map) {
        return wishDao.selectIsExit(map);
    }
}
