/*
 * Runs shop prize draws and finds which lottery applies to a shop. The consumer-facing run checks
 * the consumer's shop ticket and an optional antifake code. It then draws a prize through the
 * lottery-level run, writes a draw record, grants coupons, and lowers the ticket, code and prize
 * counters in one transaction. Both run methods take a Redis lock and release it through
 * unlockAfterCompletion, so a lock taken during a transaction is freed only when that transaction
 * ends. Lookups go from shop to district, city, province and country level, narrowed by agent and
 * brand filters, and checkMatch decides whether a candidate fits the shop.
 */
package com.crawler.horien.shop.service.impl;

import com.crawler.horien.base.model.Agent;
import com.crawler.horien.base.model.Brand;
import com.crawler.horien.base.service.AgentService;
import com.crawler.horien.base.service.BrandService;
import com.crawler.horien.common.Constant;
import com.crawler.horien.dto.LotteryDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.shop.dao.ShopLotteryDao;
import com.crawler.horien.shop.model.Card;
import com.crawler.horien.shop.model.Consumer;
import com.crawler.horien.shop.model.Shop;
import com.crawler.horien.shop.model.ShopAntifake;
import com.crawler.horien.shop.model.ShopLottery;
import com.crawler.horien.shop.model.ShopLotteryPrize;
import com.crawler.horien.shop.model.ShopLotteryRecord;
import com.crawler.horien.shop.model.ShopLotteryTicket;
import com.crawler.horien.shop.service.CardService;
import com.crawler.horien.shop.service.ShopAntifakeService;
import com.crawler.horien.shop.service.ShopLotteryPrizeService;
import com.crawler.horien.shop.service.ShopLotteryRecordService;
import com.crawler.horien.shop.service.ShopLotteryService;
import com.crawler.horien.shop.service.ShopLotteryTicketService;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.StringUtils;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * <p>Title: 门店抽奖服务</p>
 *
 */
@Service("shopLotteryService")
public class ShopLotteryServiceImpl implements ShopLotteryService {
    private Logger logger = LoggerFactory.getLogger(getClass());


    @Resource
    private ShopLotteryDao shopLotteryDao;

    @Autowired
    private ShopLotteryPrizeService prizeService;

    @Autowired
    private ShopLotteryRecordService lotteryRecordService;

    @Autowired
    private ShopLotteryTicketService ticketService;

    @Autowired
    private ShopAntifakeService shopAntifakeService;

    @Autowired
    private CardService cardService;
    @Autowired
    private AgentService agentService;
    @Autowired
    private BrandService brandService;

    @Override
    public ShopLottery get(Integer id){
        ShopLottery lottery =shopLotteryDao.get(id);
        return lottery;
    }

    /**
     * Checks and performs one draw for a consumer at a shop while holding a per-consumer Redis
     * lock. A false from RedisManager.lock fails at once with a busy message rather than waiting
     * here. All checks run before any write, so a rejected draw changes nothing. The prize draw,
     * record build, ticket and code decrements, record insert and prize hit count then all happen
     * inside this transaction.
     */
    @Override
    @Transactional
    public ShopLotteryRecord run(ShopLottery lottery, Consumer consumer, Integer shopId, LotteryDto lotteryDto) {

        String lockKey = Constant.APP_ID+":lock:shop:lottery:consumer:"+consumer.getId();

        if(RedisManager.lock(lockKey)) {
            try {
                Long userId = consumer.getId();
                String antifakeCode = lotteryDto.getAntifakeCode();

                int remainTicket = 0;
                ShopAntifake shopAntifake = null;


                //检查门店下抽奖券
                ShopLotteryTicket ticket = ticketService.find(shopId, userId);
                // A missing ticket row rejects the draw even when an antifake code is supplied,
                // because the shop ticket is decremented in every case.
                if (ticket == null) {
                    throw new SimpleException("您没有该门店抽奖券");
                }

                //检查是否有品牌限定

                List<Integer> brandIds = new ArrayList<>();
                if (!StringUtils.isNullOrEmpty(lottery.getBrandCategoryIds())) {
                    // The ids are stored as a comma-wrapped list. One leading and one trailing
                    // comma are stripped before splitting, so ",3,7," becomes "3,7" and then [3,
                    // 7]. An empty list means the lottery has no brand restriction.
                    brandIds = StringUtils.split2Ingeter(lottery.getBrandCategoryIds().replaceAll("^,|,$", ""), ",");
                }

                // A supplied code must exist, belong to this shop and this consumer, fit the brand
                // restriction and fit the lottery's customized flag. Its own remaining count then
                // replaces the shop ticket count in the first half of the check below.
                if (!StringUtils.isNullOrEmpty(antifakeCode)) {
                    //使用防伪码抽奖
                    shopAntifake = shopAntifakeService.get(antifakeCode);
                    if (shopAntifake == null) {
                        throw new SimpleException("该防伪码还未生成抽奖券");
                    }
                    if (!shopAntifake.getShopId().equals(shopId)) {
                        throw new SimpleException("该防伪码不是在该门店生成抽奖券");
                    }
                    if (!shopAntifake.getConsumerId().equals(consumer.getId())) {
                        throw new SimpleException("该防伪码不属于当前账号");
                    }
                    //检查品牌
                    if (brandIds.size() > 0) {
                        // The brand is resolved by the name stored on the code and compared by id
                        // against the allowed list; this lookup runs only when the lottery
                        // restricts brands.
                        Brand brand = brandService.findByName(shopAntifake.getCcsBrandName());
                        if (brand == null) {
                            throw new SimpleException("未找到匹配的品牌信息");
                        }
                        if (!brandIds.contains(brand.getId())) {
                            throw new SimpleException("该防伪码所属品牌不能参与当前抽奖");
                        }
                    }

                    // A customized value of 1 rejects codes flagged non-customizable and 0 rejects
                    // codes flagged customizable. A null flag on either side, or any other lottery
                    // value, lets the code through.
                    if (lottery.getCustomized() != null) {
                        if (lottery.getCustomized() == 1) {
                            if (shopAntifake.getCustomizable() != null && !shopAntifake.getCustomizable()) {
                                throw new SimpleException("该防伪码所属单为非定制单不能参与当前抽奖");
                            }
                        } else if (lottery.getCustomized() == 0) {
                            if (shopAntifake.getCustomizable() != null && shopAntifake.getCustomizable()) {
                                throw new SimpleException("该防伪码所属单为定制单不能参与当前抽奖");
                            }
                        }
                    }

                    remainTicket = shopAntifake.getRemainTicket();
                } else {
                    remainTicket = ticket.getLotteryTicket();
                }
                // With an antifake code, both that code's remaining count and the shop ticket are
                // checked, since both are decremented below.
                if (remainTicket < lottery.getTicket() || ticket.getLotteryTicket() < lottery.getTicket()) {
                    throw new SimpleException("抽奖券数量不足");
                }

                // The prize is drawn under the lottery-wide lock taken by the other run method,
                // and it is chosen before any counter changes.
                ShopLotteryPrize prize = this.run(lottery);
                ShopLotteryRecord record = new ShopLotteryRecord();
                record.setLotteryName(lottery.getName());
                record.setShopId(shopId);
                record.setConsumerId(userId);
                record.setPrizeId(prize.getId());
                record.setPrizeName(prize.getName());
                record.setPrizeIcon(prize.getIcon());

                record.setLotteryTime(new Date());
                record.setLotteryId(lottery.getId());
                record.setCreateTime(new Date());
                record.setDeliveryAddress("");
                record.setIsVirtual(prize.getIsVirtual());
                record.setIsWin(prize.getIsWin());
                record.setPrizeType(prize.getType());
                record.setPrizeValue("");
                record.setAvatar(consumer.getAvatar());
                record.setNickName(consumer.getNickName());
                if (shopAntifake != null) {
                    record.setAntifake(shopAntifake.getId());
                }
                //快递相关信息
                record.setUserName("");
                record.setPhone("");
                record.setProvince("");
                record.setCity("");
                record.setDistrict("");
                record.setAddress("");
                record.setDeliveryAddress("");

                //格式化快递相关信息
                record.setStatus(-1);

                //未中奖
                if (!record.getIsWin()) {
                    record.setStatus(-1);
                }
                //中奖实物
                else if (record.getIsWin() && !record.getIsVirtual() && "goods".equals(record.getPrizeType())) {

                    // A physical prize without a phone or address leaves every delivery field
                    // empty and the status at -1.
                    if (StringUtils.isNullOrEmpty(lotteryDto.getPhone()) || StringUtils.isNullOrEmpty(lotteryDto.getAddress())) {

                    } else {
                        record.setUserName(lotteryDto.getUserName());
                        record.setPhone(lotteryDto.getPhone());
                        record.setProvince(lotteryDto.getProvince());
                        record.setCity(lotteryDto.getCity());
                        record.setDistrict(lotteryDto.getDistrict());
                        if (record.getProvince() != null && !"".equals(record.getProvince()) && lotteryDto.getAddress() != null) {
                            // The address is stored with the province+city+district prefix
                            // removed, so "ZhejiangHangzhouXihu 12 Lake Rd" becomes " 12 Lake Rd",
                            // while deliveryAddress keeps the full text. The strip runs only when
                            // a province is given.
                            record.setAddress(lotteryDto.getAddress().replace(record.getProvince() + record.getCity() + record.getDistrict(), ""));
                        }
                        record.setDeliveryAddress(lotteryDto.getAddress());
                        record.setStatus(0);
                    }
                }
                //红包
                else if ("redpackage".equals(record.getPrizeType())) {
                    record.setStatus(-1);
                } else {
                    record.setStatus(0);
                }
                record.setDelFlag(0);

                /**
                 * 中奖优惠券,直接派发
                 */
                if(record.getIsWin() && "coupon".equals(prize.getType())) {
                    Long cardTemplateId = prize.getUnionId();
                    Card card = cardService.grant(shopId, cardTemplateId, userId, false);
                    record.setPrizeValue(String.valueOf(card.getId()));
                    record.setStatus(1);
                }


                //抽奖券减少
                ticketService.incrment(ticket.getId(), -lottery.getTicket());

                //更新防伪码数据
                if (shopAntifake != null) {
                    // The code's own count is lowered by the same cost. lotteryStatus 1 means some
                    // tickets remain and 2 means none; for example, 2 remaining minus a cost of 2
                    // gives 0 and status 2.
                    shopAntifake.setRemainTicket(shopAntifake.getRemainTicket() - lottery.getTicket());
                    if (shopAntifake.getRemainTicket() > 0) {
                        shopAntifake.setLotteryStatus(1);
                    } else {
                        shopAntifake.setLotteryStatus(2);
                    }
                    shopAntifake.setUpdateTime(new Date());
                    shopAntifake.setLastLotteryTime(new Date());

                    shopAntifakeService.update(shopAntifake);
                }

                lotteryRecordService.insert(record);

                //奖品命中
                boolean decrStock = prize.getStock() > 0 ? true : false;
                prizeService.incrHit(prize.getId(), decrStock);


                return record;
            }finally {
                // This runs on success and on any exception. Inside a transaction the unlock is
                // deferred until commit or rollback.
                unlockAfterCompletion(lockKey);
            }
        }
        else
        {
            throw new SimpleException("当前系统繁忙，请稍后重试");
        }
    }

    /**
     * Picks a prize for a lottery under a per-lottery Redis lock, so concurrent draws on one
     * lottery are serialized. Probabilities are read as percentages and compared against a random
     * value in [0, 100).
     */
    @Override
    public ShopLotteryPrize run(ShopLottery lottery) {

        String lockKey = Constant.APP_ID+":lock:shop:lottery:id:"+lottery.getId();

        if(RedisManager.lock(lockKey)) {
            try {
                List<ShopLotteryPrize> prizes = prizeService.findByLotteryId(lottery.getId());

                Random random = new SecureRandom();
                // Shuffling with SecureRandom puts the prizes in random order before the
                // cumulative walk and before the fallback list is built.
                Collections.shuffle(prizes, random);
                List<ShopLotteryPrize> emptyPrizes = new ArrayList<ShopLotteryPrize>();
                for (ShopLotteryPrize prize : prizes) {
                    // The fallback pool holds prizes with a stock of -1 and a probability above
                    // zero. It must not be empty whenever no bracket yields a prize, because
                    // nextInt(0) below throws IllegalArgumentException.
                    if (prize.getStock() == -1 && prize.getProbability().compareTo(BigDecimal.ZERO) == 1) {
                        emptyPrizes.add(prize);
                    }
                }

                BigDecimal result = new BigDecimal(random.nextFloat()).multiply(BigDecimal.valueOf(100));
                BigDecimal sum = BigDecimal.ZERO;

                ShopLotteryPrize selectedPrize = null;
                for (ShopLotteryPrize prize : prizes) {
                    BigDecimal afterSum = sum.add(prize.getProbability());

                    // A prize wins when the random value lies strictly inside its cumulative
                    // bracket. With probabilities 30, 50 and 20 in shuffled order and a value of
                    // 42.7, the walk skips (0, 30) and stops in (30, 80) at the second prize. A
                    // bracket hit on a prize with stock 0 ends the walk without selecting it.
                    if (result.compareTo(sum) > 0 && result.compareTo(afterSum) < 0) {
                        //中奖
                        if (prize.getStock() != 0) {
                            selectedPrize = prize;
                        }
                        break;
                    }

                    sum = afterSum;
                }

                // This is reached when the hit prize is out of stock, when the probabilities sum
                // to less than the value, or when the value falls exactly on a bracket edge. A
                // fallback prize is then chosen uniformly.
                if (selectedPrize == null) {
                    int size = emptyPrizes.size();
                    int index = random.nextInt(size);
                    selectedPrize = emptyPrizes.get(index);
                }



                return selectedPrize;

            }finally {
                // When transaction synchronization is active, as inside the consumer draw's
                // transaction, this lottery lock stays held until that transaction completes.
                unlockAfterCompletion(lockKey);
            }
        }
        else{
            throw  new SimpleException("当前系统繁忙，请稍后重试");
        }
    }

    /**
     * Collects every candidate lottery for a shop, most specific level first. The shop's own list
     * comes first, then the district, city, province and country lists narrowed by the shop's
     * agent, and finally the brand filter is applied. No checkMatch test and no de-duplication
     * happen here.
     */
    @Override
    public List<ShopLottery> findAll(Shop shop, Integer brandId) {
        List<ShopLottery> items = new  ArrayList<>();
        Agent agent = agentService.get(shop.getAgentId());
        items.addAll(findListByShopId(shop.getId()));
        items.addAll(findListByDistrict(shop.getDistrict(),agent));
        items.addAll(findListByCity(shop.getCity(),agent));
        items.addAll(findListByProvince(shop.getProvince(),agent));
        items.addAll(findListByCountry(agent));

        //品牌过滤
        items = filterBrand(items,brandId);

        return items;
    }


    /**
     * Returns the first lottery that passes checkMatch, trying the shop, district, city, province
     * and country levels in that order, each after the brand filter. A level with candidates but
     * no match logs an error and the search moves on, and null is returned when no level matches.
     * Shop-level lotteries are not agent-filtered, and the agent is loaded only after the shop
     * level fails.
     */
    @Override
    public ShopLottery findOne(Shop shop, Integer brandId , Boolean customizable) {
        List<ShopLottery> items = findListByShopId(shop.getId());
        //品牌过滤
        items = filterBrand(items,brandId);
        if(items.size()>0){
            for(ShopLottery item : items){
                boolean checkResult = checkMatch(item,shop,customizable);
                if(checkResult){
                    return item;
                }
            }

            logger.error("门店没有找到匹配项");
        }

        Agent agent = agentService.get(shop.getAgentId());
        items = findListByDistrict(shop.getDistrict(),agent);
        items = filterBrand(items,brandId);
        if(items.size() > 0) {
            for (ShopLottery item : items) {
                boolean checkResult = checkMatch(item, shop,customizable);
                if (checkResult) {
                    return item;
                }
            }

            logger.error("区县没有找到匹配项");
        }

        items = findListByCity(shop.getCity(),agent);
        items = filterBrand(items,brandId);
        if(items.size() > 0) {
            for (ShopLottery item : items) {
                boolean checkResult = checkMatch(item, shop,customizable);
                if (checkResult) {
                    return item;
                }
            }

            logger.error("城市没有找到匹配项");
        }

        items = findListByProvince(shop.getProvince(),agent);
        items = filterBrand(items,brandId);
        if(items.size() > 0) {
            for (ShopLottery item : items) {
                boolean checkResult = checkMatch(item, shop,customizable);
                if (checkResult) {
                    return item;
                }
            }

        logger.error("省份没有找到匹配项");
       }

        items = findListByCountry(agent);
        items = filterBrand(items,brandId);
        if(items.size() > 0) {
            for (ShopLottery item : items) {
                boolean checkResult = checkMatch(item, shop,customizable);
                if (checkResult) {
                    return item;
                }
            }
        logger.error("全国没有找到匹配项");
        }
        return null;
    }

    @Override
    public List<ShopLottery> findListByShopId(Integer shopId) {
        return shopLotteryDao.findListByShopId(shopId);
    }




    @Override
    public List<ShopLottery> findListByDistrict(String district , Agent agent) {
        List<ShopLottery> items = shopLotteryDao.findListByDistrict(district);
        return filterAgent(items,agent);
    }

    @Override
    public List<ShopLottery> findListByCity(String city , Agent agent) {
        List<ShopLottery> items = shopLotteryDao.findListByCity(city);
        return filterAgent(items,agent);
    }

    @Override
    public List<ShopLottery> findListByProvince(String province , Agent agent) {
        List<ShopLottery> items = shopLotteryDao.findListByProvince(province);
        return filterAgent(items,agent);
    }

    @Override
    public List<ShopLottery> findListByCountry(Agent agent) {
        List<ShopLottery> items = shopLotteryDao.findListByCountry();
        return filterAgent(items,agent);
    }



    /**
     * 检查门店是否有匹配项
     * @param lottery
     * @param shop
     * @param customizable
     * @return
     */
    @Override
    public boolean checkMatch(ShopLottery lottery,Shop shop ,Boolean customizable){
        // The customized check applies only when both values are set. A lottery value of 1 needs a
        // customizable order, 0 needs a non-customizable one, and any other value accepts both.
        if(lottery.getCustomized() != null && customizable != null){
            if(lottery.getCustomized() == 1  && !customizable){
                logger.info("该防伪码所属单为非定制单不能参与当前抽奖");
                return false;
            }
            else if(lottery.getCustomized() == 0  && customizable){
                logger.info("该防伪码所属单为定制单不能参与当前抽奖");
                return false;
            }
        }


        //指定门店
        if(!StringUtils.isNullOrEmpty(lottery.getShopIds())){
            if (!lottery.getShopIds().contains("," + shop.getId() + ",")) {
                return false;
            }
        }
        //指定区县
        else if(!StringUtils.isNullOrEmpty(lottery.getDistrict())){
            if (!lottery.getDistrict().contains("," + shop.getDistrict() + ",")) {
                return false;
            }
        }
        //指定城市
        else if(!StringUtils.isNullOrEmpty(lottery.getCity())){
            if (!lottery.getCity().contains("," +  shop.getCity() +",")){
                return  false;
            }
        }
        //指定省份
        else if(!StringUtils.isNullOrEmpty(lottery.getProvince())){
            if (!lottery.getProvince().contains("," +  shop.getProvince() +",")){
                return  false;
            }
        }

        //检查经销商
        if(!StringUtils.isNullOrEmpty(lottery.getAgentIds())){
            Agent agent = agentService.get(shop.getAgentId());
            if(agent == null || !lottery.getAgentIds().contains(","+agent.getId() + ",")){
                return false;
            }

        }

        return  true;
    }

    /**
     * Releases a Redis lock either at once or, when transaction synchronization is active, in
     * afterCompletion. That callback runs after commit or rollback, so another request cannot take
     * the lock before the writes made under it are settled.
     */
    private void unlockAfterCompletion(final String lockKey) {
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCompletion(int status) {
                    RedisManager.unlock(lockKey);
                }
            });
        } else {
            RedisManager.unlock(lockKey);
        }
    }

    /**
     * A null agent returns the list unchanged. Otherwise, lotteries with no agent list are kept,
     * and those with one are kept only if it contains the agent id wrapped in commas.
     */
    private List<ShopLottery> filterAgent(List<ShopLottery>  items , Agent agent){
        if(agent == null){
            return items;
        }

        List<ShopLottery> result = new ArrayList<>();
        for(ShopLottery item : items) {
            //忽略非指定经销商
            if (!StringUtils.isNullOrEmpty(item.getAgentIds())) {
                if (!item.getAgentIds().contains(","+agent.getId() + ",")){
                    continue;
                }
            }

            result.add(item);
        }
        return  result;
    }

    /**
     * A null brandId returns the list unchanged. Otherwise a lottery is kept when its brand id
     * list is empty or contains brandId, so each item's brand id list must be non-null.
     */
    private List<ShopLottery>  filterBrand(List<ShopLottery> shopLotteries,Integer brandId){
        if(brandId == null){
            return  shopLotteries;
        }
        List<ShopLottery> result = new ArrayList<>();
        for(ShopLottery item : shopLotteries){
            List<Integer> brandIdList =item.getBrandIdList();
            if(brandIdList.size()>0){
                if(!brandIdList.contains(brandId)){
                    continue;
                }
            }
            result.add(item);
        }
        return result;
    }
}
