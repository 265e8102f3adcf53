/*
 * Manages the current user's saved goods and saved activity works as rows soft-deleted through an
 * isDel flag instead of being removed. Saving revives a deleted row or inserts a new one, and
 * deleting by an id list sets isDel to 1. Listing saved goods also works out display prices from
 * the app discount and the user's VIP discount.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.CollectDao;
import com.crawler.horien.model.Collect;
import com.crawler.horien.model.CommunityActivityUser;
import com.crawler.horien.model.GoodsPropItem;
import com.crawler.horien.service.CollectService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.sys.service.SysConfigService;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.uc.utils.UcManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CollectServiceImpl implements CollectService {
    @Resource
    private CollectDao collectDao;

    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private UserService userService;

    /**
     * Total for the current user: the goods count plus the works count, from two separate queries.
     */
    @Override
    public Integer countNumByUser() {
        Integer goodsNum = collectDao.countNumByUser(UcManager.getLongUserId());
        Integer worksNum = collectDao.countWorksNum(UcManager.getLongUserId());
        return goodsNum + worksNum;
    }

    @Override
    public List<GoodsVo> findList(Map<String, Object> map) {
        List<GoodsVo> list = collectDao.findList(map);
        BigDecimal appDiscount = sysConfigService.getAppDiscount();
        BigDecimal vipDiscount = userService.getVipDiscount(UcManager.getLongUserId());

        // Goods without prop items get one discount price; goods with items get a price per item
        // instead. Price 12.35 at an app discount of 9 gives 111.15 / 10 = 11.115, which HALF_UP
        // makes 11.1. Dividing by 10 always terminates, so divide needs no scale.
        for (GoodsVo gv : list) {
            if (gv.getGoodsPropItemList() == null) {
                gv.setDiscountPrice(gv.getRealPrice().multiply(appDiscount).divide(BigDecimal.valueOf(10)).setScale(1, BigDecimal.ROUND_HALF_UP));
            } else {
                for (GoodsPropItem goodsPropItem : gv.getGoodsPropItemList()) {
                    goodsPropItem.setDiscountPrice(goodsPropItem.getPrice().multiply(appDiscount).divide(BigDecimal.valueOf(10)).setScale(1, BigDecimal.ROUND_HALF_UP));
                }
            }
            // Points take the VIP discount and round to a whole number: 125 points at a discount
            // of 9 is 125 * 0.9 = 112.5, which Math.round makes 113. intValue drops any fraction
            // of realPoints first.
            gv.setDiscountPoint((int) Math.round(gv.getRealPoints().intValue() * vipDiscount.divide(BigDecimal.TEN).doubleValue()));
        }
        return list;
    }

    /**
     * Passes the caller's map to updateIsDel unchanged; nothing here sets isDel.
     */
    @Override
    public void deleteById(Map<String,Object> map) {
        collectDao.updateIsDel(map);
    }

    @Override
    public void saveCollect(Map<String, Object> map) {
        Collect collect = collectDao.selectByGoodsIdAndUserId(map);
        // Only a soft-deleted row is revived. An existing active row is left as it is; with no row,
        // a new one is inserted.
        if (collect != null && collect.getIsDel() == 1) {
            collect.setIsDel(0);
            // updateIsDel receives only the map, so isDel is set there as the string "0"; setIsDel
            // on the entity changes just the local object.
            map.put("isDel", "0");
            collectDao.updateIsDel(map);
        } else if (collect == null) {
            collect = new Collect();
            collect.setCreateTime(new Date());
            // The map must hold an id and a userId whose text parses as a long, and a type that is
            // an Integer, or the parse or the cast throws.
            collect.setGoodsId(Long.parseLong(map.get("id").toString()));
            collect.setUserId(Long.parseLong(map.get("userId").toString()));
            collect.setIsDel(0);
            collect.setCollectType((Integer) map.get("type"));
            collectDao.insertSelective(collect);
        }
    }

    @Transactional
    @Override
    public void updateDelByIds(String content, Integer type) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", UcManager.getLongUserId());
        map.put("isDel", "1");
        map.put("type", type);
        for (String id : content.split(",")) {
            map.put("id", id);
            collectDao.updateIsDel(map);
        }
    }

    /**
     * For works of type 0, the comma-separated works text becomes picList, one entry per piece;
     * other types keep whatever picList the query returned.
     */
    @Override
    public List<CommunityActivityUser> getWorksList(Map<String, Object> map) {
        List<CommunityActivityUser> list = collectDao.getWorksList(map);
        for (CommunityActivityUser ca : list) {
            if (ca.getWorksType().equals(0)) {
                ca.setPicList(new ArrayList<>());
                String[] arr = ca.getWorks().split(",");
                for (String string : arr) {
                    ca.getPicList().add(string);
                }
            }
        }
        return list;
    }
}
