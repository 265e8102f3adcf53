/*
 * Issues and redeems shop coupon cards. receive checks the activity end time, the template's
 * expiry and the consumer's receive limit, then copies the template into a new card, inserts it
 * and triggers the RECEIVE reward through ShopActivityService. grant copies a template the same
 * way for a given shop, with no activity and no reward, and its limit check is optional. consume
 * finds a card by code within the staff user's shop, marks it used, then triggers the CONSUME
 * reward and the checker reward. checkExpired marks every card from the DAO's expired query as
 * expired.
 */
package com.crawler.horien.shop.service.impl;

import com.crawler.horien.enums.ShopActivityReward;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.shop.dao.CardDao;
import com.crawler.horien.shop.dao.ShopCardTemplateDao;
import com.crawler.horien.shop.dao.ShopDao;
import com.crawler.horien.shop.model.Card;
import com.crawler.horien.shop.model.Shop;
import com.crawler.horien.shop.model.ShopActivity;
import com.crawler.horien.shop.model.ShopCardTemplate;
import com.crawler.horien.shop.service.CardService;
import com.crawler.horien.shop.service.ShopActivityService;
import com.crawler.mybatis.Page;
import com.crawler.utils.DateUtils;
import com.crawler.utils.StringUtils;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Card service implement.
 */
@Service
public class CardServiceImpl implements CardService {

    @Resource
    private CardDao cardDao;

    @Resource
    private ShopCardTemplateDao shopCardTemplateDao;

    @Resource
    private ShopDao shopDao;

    /**
     * Used to reload a card's activity on redemption and to pay the coin rewards that follow
     * receiving and redeeming.
     */
    @Autowired
    private ShopActivityService shopActivityService;

    @Override
    public Card get(Long id) {
        return cardDao.get(id);
    }

    @Override
    public Card findByCode(Integer shopId, String code) {
        return cardDao.findByCode(shopId, code);
    }

    @Override
    public Page<Card> findPage(Page<Card> page, Card condition) {
        // The page object is passed to the DAO as the paging argument, and the same object is
        // returned with its items filled.
        List<Card> items = cardDao.findList(page, condition);
        page.setItems(items);
        return page;
    }

    @Override
    public List<Card> findList(Card condition) {
        // A null page asks the DAO for every matching card without paging.
        return cardDao.findList(null, condition);
    }

    @Override
    public List<Card> findList(Long consumerId, Long cardTemplateId) {
        // Only the consumer and template ids are set. The receive-limit checks use this to get the
        // cards a consumer already holds from one template.
        Card condition = new Card();
        condition.setConsumerId(consumerId);
        condition.setCardTemplateId(cardTemplateId);
        return findList(condition);
    }

    @Transactional
    @Override
    public Card receive(final ShopActivity activity, final Long consumerId, final Long sharerUserId) {
        // A null end time means the activity never ends. This is checked before the template is
        // loaded, so an ended activity fails before anything else is read.
        if (activity.getEndTime() != null && activity.getEndTime().before(new Date())) {
            throw new SimpleException("门店活动已结束");
        }
        // 检查优惠券信息
        Long cardTemplateId = activity.getCardTemplateId();
        if (cardTemplateId == null) {
            throw new SimpleException("该活动没有优惠券可领取");
        }
        ShopCardTemplate cardTemplate = shopCardTemplateDao.get(cardTemplateId);
        if (cardTemplate == null) {
            throw new SimpleException("该优惠券不存在或已下架");
        }
        // Only fixed-range templates carry an absolute end date. Other date types start on the day
        // of receipt, so they cannot already be expired here.
        if (cardTemplate.getCardDateType().equals("DATE_TYPE_FIX_TIME_RANGE")
                && cardTemplate.getCardEndTime().before(new Date())) {
            throw new SimpleException("该优惠券已过期");
        }
        // 检查该用户是否领取过该优惠券 或 达到领取上限
        List<Card> existItems = findList(consumerId, cardTemplateId);
        // The limit counts every card the lookup returns for this consumer and template. With a
        // receiveLimit of 2, a consumer holding 2 cards is rejected and one holding 1 goes on.
        if (existItems.size() >= cardTemplate.getReceiveLimit()) {
            throw new SimpleException("您已经领取过该优惠券了");
        }
        // 创建优惠券
        Card card = new Card();
        card.setConsumerId(consumerId);
        // The sharer is stored on the card so that consume can later pass it to the CONSUME
        // reward.
        card.setSharerUserId(sharerUserId);
        // Stays null until consume records the staff user who redeemed the card.
        card.setCheckUserId(null);
        // findByCode looks cards up by this shop id, and consume reloads the activity from this
        // activity id.
        card.setShopId(activity.getShopId());
        card.setActivityId(activity.getId());
        card.setCardTemplateId(cardTemplateId);
        // The template's name, look, type, threshold, reduction, brand and description are copied
        // onto the card, so the card keeps its own terms.
        card.setName(cardTemplate.getCardName());
        card.setCover(cardTemplate.getCardCover());
        card.setColor(cardTemplate.getCardColor());
        card.setType(cardTemplate.getCardType());
        card.setThreshold(cardTemplate.getCardThreshold());
        card.setReduction(cardTemplate.getCardReduction());
        card.setBrandId(cardTemplate.getBrandId());
        card.setDescription(cardTemplate.getCardDescription());
        card.setStatus(Card.STATUS_UNUSED);
        Date now = new Date();
        // A fixed-range template gives the card the template's begin and end. Otherwise the card
        // starts now and ends at DateUtils.getAfter(now, term - 1), so a fixed term of 7 passes 6.
        if (cardTemplate.getCardDateType().equals("DATE_TYPE_FIX_TIME_RANGE")) {
            card.setBeginTime(cardTemplate.getCardBeginTime());
            card.setEndTime(cardTemplate.getCardEndTime());
        } else {
            card.setBeginTime(now);
            card.setEndTime(DateUtils.getAfter(now, cardTemplate.getCardFixedTerm() - 1));
        }
        // Create and update times share the single now value.
        card.setCreateTime(now);
        card.setUpdateTime(now);
        card.setDelFlag(0);
        int retries = 3;
        if (retries -- > 0) {
            // 生成优惠券核销码
            String code = StringUtils.getRandomNumString(12);
            card.setCode(code);
            // The insert is expected to set the card id that the null check below relies on. The
            // RECEIVE reward that follows uses the card's end time as the assignment's expiry.
            cardDao.insert(card);
            // 转发奖励
            shopActivityService.reward(activity, consumerId, sharerUserId, ShopActivityReward.RECEIVE, card.getEndTime());
        }
        // A card without an id after the insert makes the whole receive fail.
        if (card.getId() == null) {
            throw new SimpleException("领取失败");
        }
        return card;
    }

    @Transactional
    @Override
    public void consume(final Long checkUserId, String code) {
        // 去除空格
        code = code.replaceAll("\\s","");
        // 检查用户是否是门店管理员
        Shop shop = shopDao.findByUserId(checkUserId);
        // The checking user must map to a shop. That shop's id then limits the code lookup, so a
        // code belonging to another shop is reported as nonexistent.
        if (shop == null) {
            throw new SimpleException("请登录店员账号进行核销");
        }
        // 验证核销码
        Card card = findByCode(shop.getId(), code);
        if (card == null) {
            throw new SimpleException("该核销码不存在");
        }
        // Only a used status is rejected here. A card whose end time has passed is caught by the
        // date check below, whatever its status.
        if (card.getStatus().equals(Card.STATUS_USED)) {
            throw new SimpleException("该优惠券已使用");
        }
        if (card.getEndTime().before(new Date())) {
            throw new SimpleException("该优惠券已过期");
        }
        // 获取活动信息
        ShopActivity activity = shopActivityService.get(card.getActivityId());
        // 更新卡信息
        card.setCheckUserId(checkUserId);
        // The card is saved as used before any reward is paid. Update and consume times each get
        // their own Date.
        card.setStatus(Card.STATUS_USED);
        card.setUpdateTime(new Date());
        card.setConsumeTime(new Date());
        // The CONSUME reward passes the card's stored consumer and sharer. The activity is
        // reloaded from the card's activity id.
        cardDao.update(card);
        // 消费奖励
        shopActivityService.reward(activity, card.getConsumerId(), card.getSharerUserId(),
                ShopActivityReward.CONSUME, card.getEndTime());
        // 核销奖励
        shopActivityService.rewardChecker(checkUserId, activity);
    }

    @Override
    public void checkExpired() {
        // Each card returned is stamped, given the expired status and updated one by one.
        List<Card> items =cardDao.findExpiredList();
        for (Card item : items) {
            item.setUpdateTime(new Date());
            item.setStatus(Card.STATUS_EXPIRED);
            cardDao.update(item);
        }
    }

    /**
     * Unlike receive, there is no activity-end check, the sharer and activity ids are 0, no reward
     * is paid, and the receive-limit check runs only when receiveLimit is true.
     */
    @Override
    public Card grant(final Integer shopId, final Long cardTemplateId, final Long consumerId, boolean receiveLimit) {
        // 检查优惠券信息
        ShopCardTemplate cardTemplate = shopCardTemplateDao.get(cardTemplateId);
        if (cardTemplate == null) {
            throw new SimpleException("该优惠券不存在或已下架");
        }
        if (cardTemplate.getCardDateType().equals("DATE_TYPE_FIX_TIME_RANGE")
                && cardTemplate.getCardEndTime().before(new Date())) {
            throw new SimpleException("该优惠券已过期");
        }

        if (receiveLimit) {
            // 检查该用户是否领取过该优惠券 或 达到领取上限
            List<Card> existItems = findList(consumerId, cardTemplateId);
            if (existItems.size() >= cardTemplate.getReceiveLimit()) {
                throw new SimpleException("您已经领取过该优惠券了");
            }
        }
        // 创建优惠券
        Card card = new Card();
        card.setConsumerId(consumerId);
        // A sharer of 0 and an activity of 0 stand for none. consume later passes activity id 0 to
        // shopActivityService.get.
        card.setSharerUserId(0L);
        card.setCheckUserId(null);
        card.setShopId(shopId);
        card.setActivityId(0);
        card.setCardTemplateId(cardTemplateId);
        card.setName(cardTemplate.getCardName());
        card.setCover(cardTemplate.getCardCover());
        card.setColor(cardTemplate.getCardColor());
        card.setType(cardTemplate.getCardType());
        card.setThreshold(cardTemplate.getCardThreshold());
        card.setReduction(cardTemplate.getCardReduction());
        card.setBrandId(cardTemplate.getBrandId());
        card.setDescription(cardTemplate.getCardDescription());
        card.setStatus(Card.STATUS_UNUSED);
        Date now = new Date();
        if (cardTemplate.getCardDateType().equals("DATE_TYPE_FIX_TIME_RANGE")) {
            card.setBeginTime(cardTemplate.getCardBeginTime());
            card.setEndTime(cardTemplate.getCardEndTime());
        } else {
            card.setBeginTime(now);
            card.setEndTime(DateUtils.getAfter(now, cardTemplate.getCardFixedTerm() - 1));
        }
        card.setCreateTime(now);
        card.setUpdateTime(now);
        card.setDelFlag(0);
        int retries = 3;
        if (retries -- > 0) {
            // 生成优惠券核销码
            String code = StringUtils.getRandomNumString(12);
            card.setCode(code);
            // No reward call follows the insert, unlike in receive.
            cardDao.insert(card);
        }
        if (card.getId() == null) {
            throw new SimpleException("领取失败");
        }
        return card;
    }
}
