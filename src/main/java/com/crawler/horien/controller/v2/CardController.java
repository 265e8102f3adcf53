/*
 * REST endpoints under v{version}/cards for coupon cards: fetch one by numeric id, list a user's
 * cards as a page or as a full list, claim a card from a shop activity, redeem a card by its code,
 * and look one up by shop and code. Each handler builds its input, often a Card used only as a
 * query filter, and hands it to CardService. The caller's id comes from ConsumerUcManager for
 * consumer actions and from UcManager for sharer and redemption actions.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.ConsumerUcManager;
import com.crawler.horien.shop.model.Card;
import com.crawler.horien.shop.model.ShopActivity;
import com.crawler.horien.shop.service.CardService;
import com.crawler.horien.shop.service.ShopActivityService;
import com.crawler.mybatis.Page;
import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 优惠券
 */
@RestController("v2CardController")
@RequestMapping(value = "v{version}/cards")
@ApiVersion(2.0f)
public class CardController {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private CardService cardService;

	@Autowired
	private ShopActivityService shopActivityService;

	/**
	 * 卡券详情
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/{id:\\d+}", method = RequestMethod.GET)
	public Card get(@PathVariable("id") Long id) {
		// The {id:\d+} pattern only matches all-digit ids, so a non-numeric segment after /cards
		// never reaches this handler.
		return cardService.get(id);
	}

	/**
	 * 列表
	 *
	 * @param pageNo 页标
	 * @param pageSize 每页个数
	 * @param shopId 商家id
	 * @param mode  sharer 分享人自己权入口 consumer默认领取人入口
	 * @param status 状态
	 * @return
	 */
    @RequestMapping(method = RequestMethod.GET)
    public Page<Card> findPage(
    	@RequestParam(value = "page", required = false, defaultValue = "1") Integer pageNo,
        @RequestParam(value = "size", required = false, defaultValue = "20") Integer pageSize,
        @RequestParam(value = "shopId", required = false) Integer shopId,
		@RequestParam(value = "mode", required = false, defaultValue = "consumer") String mode,
		@RequestParam("status") Integer status
	) {
		Card condition = new Card();
		// Only the exact value "sharer" filters by the sharer's UcManager id; any other mode,
		// including the default "consumer", filters by the ConsumerUcManager id, so one request
		// never sets both filters.
		if("sharer".equals(mode)){
			Long sharerUserId = UcManager.getLongUserId();
			condition.setSharerUserId(sharerUserId);
		} else {
			Long consumerId = ConsumerUcManager.getUserId();
			condition.setConsumerId(consumerId);
		}

		condition.setStatus(status);
		condition.setShopId(shopId);
        // Page receives the size before the page number; with the defaults this asks for page 1
        // with 20 cards per page.
        Page<Card> page = new Page<>(pageSize, pageNo);
        return cardService.findPage(page, condition);
    }

	/**
	 * 卡券列表
	 *
	 * @param shopId 商家id
	 * @param status 状态
	 * @return
	 */
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public List<Card> findList(
		@RequestParam(value = "shopId", required = false) Integer shopId,
		@RequestParam("status") Integer status
	) {
		// Unlike findPage, there is no mode switch here: it always filters by the consumer id and
		// returns every match without paging.
		Card condition = new Card();
		Long consumerId = ConsumerUcManager.getUserId();
		condition.setConsumerId(consumerId);

		condition.setStatus(status);
		condition.setShopId(shopId);
		return cardService.findList(condition);
	}

	/**
	 * 领取活动卡券
	 * @param activityId 广告活动id
	 * @param sharerUserId 分享用户id
	 * @return
	 */
	@RequestMapping(value = "/receive", method = RequestMethod.POST)
	public Card receive(
			@RequestParam("activityId") Integer activityId,
			@RequestParam(value = "sharerUserId", required = false) Long sharerUserId) {

		Long consumerId = ConsumerUcManager.getUserId();
		// The activity is loaded first and passed whole to receive; sharerUserId may be null when
		// the claim did not come through a share.
		ShopActivity shopActivity = shopActivityService.get(activityId);
			Card card = cardService.receive(shopActivity, consumerId, sharerUserId);
		return card;
	}

	/**
	 * 核销卡券
	 * @param id
	 * @param code
	 */
    @RequestMapping(value = "/consume", method = RequestMethod.PUT)
	public void consume(@RequestParam("id") Long id, @RequestParam("code") String code) {
		// Redemption is keyed by the card code and the UcManager id of the user doing the check,
		// not by the consumer who owns the card.
		Long checkUserId = UcManager.getLongUserId();
		cardService.consume(checkUserId, code);
	}

	/**
	 * 查询卡详情
	 * @param shopId
	 * @param code  卡券编号
	 */
	@RequestMapping(value = "/query", method = RequestMethod.GET)
	public Card query(@RequestParam("shopId") Integer shopId, @RequestParam("code") String code) {
		return cardService.findByCode(shopId, code);
	}
}
