/*
 * Serves the v2 goods endpoints: a filtered, paged goods list; a goods detail with its first
 * evaluations and consultations; and paged, list and count queries for evaluations and
 * consultations. The list and detail endpoints resolve the caller's user id and pass it in a map
 * with their filters to GoodsService. A discount type from RequestUtils is added only when it
 * equals 1. The evaluation and consultation endpoints pass their arguments straight to
 * EvaluateService and ConsultService, with goodsId and userId both optional.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.enums.GoodsListMode;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.service.ConsultService;
import com.crawler.horien.service.EvaluateService;
import com.crawler.horien.service.GoodsService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.util.AppVersionUtils;
import com.crawler.horien.vo.ConsultVo;
import com.crawler.horien.vo.EvaluateVo;
import com.crawler.horien.vo.GoodsListVo;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.horien.vo.SimpleVo;
import com.crawler.mybatis.Page;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.RequestUtils;
import com.crawler.utils.StringUtils;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@ApiVersion(2.0F)
@RestController("v2GoodsController")
@RequestMapping(value = "v{version}/goods")
public class GoodsController {

	private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired private GoodsService goodsService;
    @Autowired
    private EvaluateService evaluateService;
    @Autowired
    private ConsultService consultService;
    @Autowired
    private UserService userService;

    /**
     * 商品筛选分页数据
     * @param pageNo 当前页码
     * @param pageSize 每页显示记录数
     * @param mode 商品分页类型 category：商品分类；rcmd：推荐商品；newest：新上商品；help；group
     * @param catid 商品分类ID
     * @param groupId 分组ID
     * @param level 商品分类级别，1级分类，2级分类
     * @param sortField 排序字段
     * @param sortType 排序类型
     * @param keyword 筛选关键词
     * @return 商品分页数据
     */
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
	public Page<GoodsListVo> findPage(
    		@RequestParam(value = "page", required=false, defaultValue = "1") Integer pageNo,
			@RequestParam(value = "size", required=false, defaultValue = "20") Integer pageSize,
    		@RequestParam(value = "mode", required=false) GoodsListMode mode,
    		@RequestParam(value = "catid", required=false) Integer catid,
			@RequestParam(value = "gid", required=false) Integer groupId,
    		@RequestParam(value = "level", required=false) Integer level,
    		@RequestParam(value = "sortField", required=false) String sortField,
    		@RequestParam(value = "sortType", required=false) String sortType,
    		@RequestParam(value = "keyword", required=false) String keyword
    		){
        // The anonymous flag given to getLongUserId comes from AppVersionUtils.isHeadRevision; the
        // resolved userId goes into the map either way.
        boolean anonymous = AppVersionUtils.isHeadRevision();
        Long userId = UcManager.getLongUserId(anonymous);
        Map<String, Object> map = new HashMap<String, Object>();
        // The mode picks one filter. category uses goodsType for level 1 and typeId for any other
        // or missing level. rcmd and newest set recommand to 1 and 2. help adds the caller's
        // points and isHelpGo, and group adds groupId. A null mode adds no filter.
        if(GoodsListMode.category.equals(mode)) {
			if(null != level && level == 1) {
				map.put("goodsType", catid);
			} else {
				map.put("typeId", catid);
			}
		} else if(GoodsListMode.rcmd.equals(mode)) {
        	map.put("recommand", 1);
		} else if(GoodsListMode.newest.equals(mode)) {
        	map.put("recommand", 2);
		} else if(GoodsListMode.help.equals(mode)) {
			// help mode reads the caller's cached points; a balance below 1.0, such as 0.5, ends
			// the request with an error instead of a page.
			CacheUser user = userService.getFromCache(userId);
			map.put("points", user.getPoints());
        	map.put("isHelpGo", 1);
			if(user.getPoints() < 1.0) {
				throw new SimpleException("您的积分不足一积分，不能发起助力！");
			}
		} else if(GoodsListMode.group.equals(mode)) {
			map.put("groupId", groupId);
		}
		if(!StringUtils.isNullOrEmpty(keyword)) {
			// The keyword goes through StringUtils.UrlDecode before it becomes the goodsName
			// filter and is logged.
			keyword = StringUtils.UrlDecode(keyword);
        	map.put("goodsName", keyword);
        	logger.info("搜索关键词：{}", keyword);
		}
		// A discount type of 1 is the only value forwarded; any other or missing value leaves the
		// type key out.
		Integer type = RequestUtils.getDiscountType();
        map.put("userId", userId);
		// Sort field and direction are forwarded as given and are null when absent.
		map.put("sortName", sortField);
		map.put("sortType", sortType);
        if(null != type && type == 1) {
        	map.put("type", type);
		}
		// Page takes the size first, then the page number; the defaults ask for page 1 with 20
		// rows.
		Page<GoodsListVo> page = new Page<GoodsListVo>(pageSize, pageNo);
		return goodsService.findPage(page, map);
	}

    @RequestMapping(value = "detail/{id}", method = RequestMethod.GET)
    public GoodsVo getGoodsDetail(@PathVariable("id") Long id, Integer type) {
        boolean anonymous = AppVersionUtils.isHeadRevision();
        Long userId = UcManager.getLongUserId(anonymous);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("goodsId", id);
        if(null != type && type == 1) {
            map.put("type", type);
        }
        GoodsVo vo = goodsService.findGoodsById(map);
        // An unknown goods id returns null rather than an error, and the evaluation and
        // consultation lookups are skipped.
        if(vo == null) {
            return null;
        }
        // The counts cover the whole goods with no user filter; the lists are fetched with a third
        // argument of 1.
        vo.setEvaluateCount(evaluateService.count(id, null));
        vo.setEvaluateList(evaluateService.findList(id, null, Integer.valueOf(1)));
        vo.setConsultCount(consultService.count(id, null));
        vo.setConsultList(consultService.findList(id, null, Integer.valueOf(1)));
        return vo;
    }

    @RequestMapping(value = "/evaluate/page", method = RequestMethod.GET)
    public Page<EvaluateVo> findEvaluatePage(
                                 @RequestParam(value = "goodsId", required = false) Long goodsId,
                                 @RequestParam(value = "userId", required = false) Long userId,
                                 @RequestParam(value = "page") Integer pageNo,
                                 @RequestParam(value = "size") Integer pageSize) {
        // page and size are required here, with no defaults as in findPage.
        Page<EvaluateVo> page = new Page<EvaluateVo>(pageSize, pageNo);
        return evaluateService.findPage(page, goodsId, userId);
    }

    @RequestMapping(value = "/consult/page", method = RequestMethod.GET)
    public Page<ConsultVo> findConsultPage(
            @RequestParam(value = "goodsId", required = false) Long goodsId,
            @RequestParam(value = "userId", required = false) Long userId,
            @RequestParam(value = "page") Integer pageNo,
            @RequestParam(value = "size") Integer pageSize) {
        Page<ConsultVo> page = new Page<ConsultVo>(pageSize, pageNo);
        return consultService.findPage(page, goodsId, userId);
    }
    @RequestMapping(value = "/evaluates", method = RequestMethod.GET)
    public ItemsVo findEvaluateList(@RequestParam(value = "goodsId", required = false) Long goodsId,
                                    @RequestParam(value = "userId", required = false) Long userId,
                                    @RequestParam(value = "lastId", required = false) Long lastId,
                                    @RequestParam(value = "size", defaultValue = "20") Integer size) {
        // Unlike the paged endpoints, this passes lastId and a size defaulting to 20 to the
        // service and wraps the list in ItemsVo.
        List<EvaluateVo> items = evaluateService.findList(goodsId, userId, lastId, size);
        return new ItemsVo(items);
    }

    @RequestMapping(value = "/consults", method = RequestMethod.GET)
    public ItemsVo findConsultList(@RequestParam(value = "goodsId", required = false) Long goodsId,
                                   @RequestParam(value = "userId", required = false) Long userId,
                                   @RequestParam(value = "lastId", required = false) Long lastId,
                                   @RequestParam(value = "size", defaultValue = "20") Integer size) {
        // Same shape as findEvaluateList, backed by ConsultService.
        List<ConsultVo> items = consultService.findList(goodsId, userId, lastId, size);
        return new ItemsVo(items);
    }

    @RequestMapping(value = "/evaluate/total", method = RequestMethod.GET)
    public SimpleVo countEvaluate(@RequestParam(value = "goodsId", required = false) Long goodsId,
                                  @RequestParam(value = "userId", required = false) Long userId) {
        // Either filter may be null; the int count is wrapped by SimpleVo.from.
        int count = evaluateService.count(goodsId, userId);
        return SimpleVo.from(count);
    }

    @RequestMapping(value = "/consult/total", method = RequestMethod.GET)
    public SimpleVo countConsult(@RequestParam(value = "goodsId", required = false) Long goodsId,
                                 @RequestParam(value = "userId", required = false) Long userId) {
        int count = consultService.count(goodsId, userId);
        return SimpleVo.from(count);
    }
}
