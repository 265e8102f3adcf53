/*
 * Serves version-2 lottery endpoints for the signed-in user, whose id each handler reads from
 * UcManager rather than from the request. The home view combines several pieces: the cached
 * lottery, the user's ticket counts, VIP level and default address, and the first page of public
 * and personal draw records. The two draw handlers repeat the same checks before handing the
 * lottery, user and a LotteryDto to LotteryService.run: the lottery exists, the current time lies
 * inside its optional begin/end window, and the user can pay with coins or a ticket. The record
 * endpoints page with a last_id cursor and a fixed page size.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.Constant;
import com.crawler.horien.dto.LotteryDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.lottery.LotteryCache;
import com.crawler.horien.lottery.LotteryCacheManager;
import com.crawler.horien.model.Address;
import com.crawler.horien.model.User;
import com.crawler.horien.service.AddressService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.sys.model.Lottery;
import com.crawler.horien.sys.model.LotteryRecord;
import com.crawler.horien.sys.service.LotteryRecordService;
import com.crawler.horien.sys.service.LotteryService;
import com.crawler.horien.user.model.Vip;
import com.crawler.horien.user.service.VipService;
import com.crawler.horien.vo.lottery.LotteryHomeVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.BeanUtils;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 抽奖
 *
 */
@RestController("v2LotteryController")
@RequestMapping("v{version}/lotteries")
@ApiVersion(2.0f)
public class LotteryController {
    @Autowired
    private LotteryService lotteryService;
    @Autowired
    private UserService userService;
    @Autowired
    private LotteryRecordService lotteryRecordService;
    @Autowired
    private AddressService addressService;
    @Autowired
    private VipService vipService;

    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    public LotteryHomeVo get(@PathVariable("id") String id) {
        // Reads from LotteryCacheManager, not LotteryService, so a lottery absent from the cache
        // yields a null body here; the draw handlers load through LotteryService instead.
        LotteryCache lottery = LotteryCacheManager.get(id);
        if (lottery == null) {
            return null;
        }
        Long userId = UcManager.getLongUserId();
        User user = userService.get(userId);
        Vip vip = vipService.get(user.getVipId());
        // Copies matching properties of the cached lottery, then overlays per-user fields:
        // remaining and total tickets, VIP, and a fixed display name.
        LotteryHomeVo lotteryHome = BeanUtils.convert(lottery, LotteryHomeVo.class);
        lotteryHome.setVip(vip);
        lotteryHome.setName("幸运抽奖");
        lotteryHome.setRemainTicket(user.getLotteryTicket());
        lotteryHome.setTotalTicket(user.getTotalLotteryTicket());
        // Both lists start at the first page because the cursor is null; later pages come from the
        // records and myrecords endpoints with a last_id.
        lotteryHome.setRecords(lotteryRecordService.findList(id, Constant.DEFAULT_PAGE_SIZE, null));
        lotteryHome.setMyRecords(lotteryRecordService.myRecords(id, Constant.DEFAULT_PAGE_SIZE, null, userId));
        lotteryHome.setAddress(addressService.findDefault(userId));
        return lotteryHome;
    }

    /**
     * Takes the payment choice and delivery details in the JSON body and passes that DTO on to the
     * service as received.
     */
    @RequestMapping(value = "/{id}/run", method = RequestMethod.POST)
    public LotteryRecord run(@PathVariable("id") String id, @RequestBody LotteryDto lotteryDto) {
        Long userId = UcManager.getLongUserId();
        Lottery lottery = lotteryService.get(id);
        if (lottery == null) {
            throw new SimpleException("抽奖不存在或已删除");
        }
        Date now = new Date();
        // A null begin or end time leaves that side of the window open; the checks use strict
        // after/before, so a request at exactly the begin or end instant is accepted.
        if (lottery.getBeginTime() != null && lottery.getBeginTime().after(now)) {
            throw new SimpleException("对不起活动暂未开始");
        }
        if (lottery.getEndTime() != null && lottery.getEndTime().before(now)) {
            throw new SimpleException("对不起活动已结束");
        }
        User user = userService.get(userId);
        Integer chipType = lotteryDto.getChipType();
        // chipType 2 needs coins at least equal to the lottery's coin price, and chipType 0 needs
        // one ticket; any other value reaches run without a balance check here.
        if (chipType == 2 && user.getCoin() < lottery.getCoin()) {
            throw new SimpleException("金币不足，请获取更多金币再参与");
        } else if (chipType == 0 && user.getLotteryTicket() < 1) {
            throw new SimpleException("无可用抽奖次数");
        }
        return lotteryService.run(lottery, user, lotteryDto);
    }

    /**
     * 抽奖 (使用收货地址，验证金币或抽奖次数)
     *
     * @param id       抽奖id
     * @param addressId 收货地址id
     * @param chipType 抽奖类型, 0-抽奖次数, 2-金币抽奖
     */
    @RequestMapping(value = "/run", method = RequestMethod.POST)
    public LotteryRecord run(@RequestParam(value = "id") String id,
                             @RequestParam(value = "addressId") String addressId,
                             @RequestParam(value = "chipType", required = false) Integer chipType) {
        // An omitted chipType defaults to ticket payment.
        if (chipType == null) {
            chipType = 0;
        }
        Long userId = UcManager.getLongUserId();
        Lottery lottery = lotteryService.get(id);
        if (lottery == null) {
            throw new SimpleException("抽奖不存在或已删除");
        }
        Date now = new Date();
        if (lottery.getBeginTime() != null && lottery.getBeginTime().after(now)) {
            throw new SimpleException("对不起活动暂未开始");
        }
        if (lottery.getEndTime() != null && lottery.getEndTime().before(now)) {
            throw new SimpleException("对不起活动已结束");
        }
        User user = userService.get(userId);
        if (chipType == 2) {
            if (user.getCoin() < lottery.getCoin()) {
                throw new SimpleException("金币不足，请获取更多金币再参与");
            }
        } else if (chipType == 0) {
            if (user.getLotteryTicket() < 1) {
                throw new SimpleException("无可用抽奖次数");
            }
        }
        // The address must exist and belong to the caller; both failures raise the same error.
        Address address = addressService.findById(addressId);
        if (address == null || !address.getUserId().equals(userId)) {
            throw new SimpleException("收货地址有误");
        }
        // Builds the DTO from the stored address rather than from client input. District takes the
        // address's country field, and the full address is province, city, that field and street
        // joined with no separator.
        LotteryDto lotteryDto = new LotteryDto();
        lotteryDto.setUserName(address.getReceiveName());
        lotteryDto.setPhone(address.getPhone());
        lotteryDto.setProvince(address.getProvince());
        lotteryDto.setCity(address.getCity());
        lotteryDto.setDistrict(address.getCountry());
        lotteryDto.setAddress(address.getProvince() + address.getCity() + address.getCountry() + address.getAddress());
        lotteryDto.setChipType(chipType);
        return lotteryService.run(lottery, user, lotteryDto);
    }

    /**
     * last_id is passed to the service as a paging cursor along with the default page size; the
     * list is wrapped in ItemsVo.
     */
    @RequestMapping(value = "/{id}/records", method = RequestMethod.GET)
    public ItemsVo findRecords(@PathVariable("id") String id,
                               @RequestParam(value = "last_id", required = false) Long lastId) {
        List<LotteryRecord> items = lotteryRecordService.findList(id, Constant.DEFAULT_PAGE_SIZE, lastId);
        return new ItemsVo(items);
    }

    @RequestMapping(value = "/{id}/myrecords", method = RequestMethod.GET)
    public ItemsVo findMyRecords(@PathVariable("id") String id,
                                 @RequestParam(value = "last_id", required = false) Long lastId) {
        // Same paging as findRecords, limited to records of the signed-in user.
        List<LotteryRecord> items = lotteryRecordService.myRecords(id, Constant.DEFAULT_PAGE_SIZE, lastId, UcManager.getLongUserId());
        return new ItemsVo(items);
    }
}
