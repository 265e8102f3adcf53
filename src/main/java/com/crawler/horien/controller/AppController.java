/*
 * Handles the app's entry points: sending SMS login codes, logging in by SMS code, logging in
 * again with a signed key, and serving startup data and agreement texts. A first SMS login
 * registers the user from data held by the Ccs points system. getSmsCode stores each code through
 * SmsRecordService before sending it, and login compares the caller's code with the newest stored
 * one for that phone, so those two calls must come in that order unless the test account is used.
 * Both login paths end by issuing an OauthAccessToken through UCService and then trying to grant a
 * coupon.
 */
package com.crawler.horien.controller;

import com.crawler.horien.common.ActivityNavManager;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.UserCacheManager;
import com.crawler.horien.common.ccs.CcsUser;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.dto.AutoLoginDto;
import com.crawler.horien.dto.LoginDto;
import com.crawler.horien.dto.RegisterDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.User;
import com.crawler.horien.service.BannerService;
import com.crawler.horien.service.SmsRecordService;
import com.crawler.horien.service.UCService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.sms.SmsUtils;
import com.crawler.horien.sys.model.SysAgreement;
import com.crawler.horien.sys.service.SysAgreementService;
import com.crawler.horien.util.ApiCacheUtils;
import com.crawler.horien.util.AppVersionUtils;
import com.crawler.horien.vo.BannerVo;
import com.crawler.horien.vo.InitialVo;
import com.crawler.horien.vo.SimpleVo;
import com.crawler.utils.RequestUtils;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;
import com.crawler.waf.config.WafProperties;
import com.crawler.waf.security.authens.OauthAccessToken;
import com.crawler.webhook.Warner;
import com.crawler.weixin.weapp.model.WeappSession;
import com.crawler.weixin.weapp.util.WeappUtil;

import java.security.SecureRandom;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/app", "v{version}/app"})
@ApiVersion(1.0f)
public class AppController {

    // One shared SecureRandom supplies every verification code; SecureRandom is thread-safe, so
    // concurrent requests can all draw from it.
    private static final SecureRandom RANDOM = new SecureRandom();

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private SmsRecordService smsRecordService;
    @Autowired
    private UserService userService;
    @Autowired
    private UCService ucService;
    @Autowired
    private BannerService bannerService;
    @Autowired
    private SysAgreementService agreementService;

    /**
     * 获取验证码
     *
     * @param phone
     */
    @RequestMapping(value = "/sms/{phone}", method = RequestMethod.GET)
    @ResponseBody
    public SimpleVo getSmsCode(@PathVariable("phone") String phone, HttpServletRequest request) {
        // Only phones known to the Ccs points system may receive a code, and other phones fail
        // before the SMS limit is checked.
        CcsUser user = CcsUtil.get(phone);
        if (user == null) {
            throw new SimpleException("该手机号不是Ccs积分用户");
        }
        int num = smsRecordService.countByPhone(phone);
        // The cap is read from the sms.limit property on each call, and Integer.parseInt throws if
        // it is missing or not numeric. With a limit of 5, a phone whose record count is already 5
        // is refused.
        if (num >= Integer.parseInt(WafProperties.getProperty("sms.limit"))) {
            throw new SimpleException("超过每日短信上限");
        } else {
            // 六位验证码 100000 ~ 999999
            int mobile_code = RANDOM.nextInt(900000) + 100000;
            // The code is saved before it is sent so that login can find it later through
            // getNewCodeByPhone.
            smsRecordService.save(phone, mobile_code);
            SmsUtils.sendCode(phone, mobile_code + "");
        }
        return SimpleVo.from(true);
    }

    /**
     * 自动登录
     */
    @RequestMapping(value = "/autoLogin", method = RequestMethod.POST)
    @ResponseBody
    public OauthAccessToken autoLogin(@RequestBody AutoLoginDto autoLoginDto, HttpServletRequest request) {
        String loginName = autoLoginDto.getLoginName();
        // All three fields must be non-empty, because the expected key cannot be rebuilt without
        // the time and the login name.
        if (StringUtils.isNullOrEmpty(autoLoginDto.getCurrentTime()) || StringUtils.isNullOrEmpty(loginName) || StringUtils.isNullOrEmpty(autoLoginDto.getSecretKey())) {
            throw new SimpleException("参数错误");
        }

        // The mac key comes from the user cache, so a login name with no cached key cannot
        // auto-login.
        String macKey = UserCacheManager.getMacKey(loginName);
        if (macKey == null) {
            throw new SimpleException("没有找到对应的记录");
        }
        // Double quotes are stripped from the cached value so that the hash covers only the bare
        // key characters.
        macKey = macKey.replaceAll("\"", "");
        // The expected key is the double MD5 of a fixed salt, the mac key and the login name, with
        // currentTime appended unhashed. For a currentTime of 12345, the client must send that
        // digest followed by 12345.
        String checksum = StringUtils.md5(StringUtils.md5("CHANGE_ME_SALT" + macKey + autoLoginDto.getLoginName())) + autoLoginDto.getCurrentTime();


        // Case is ignored, so a digest sent in upper-case hex also matches.
        if (!checksum.equalsIgnoreCase(autoLoginDto.getSecretKey())) {
            Warner.send("签名校验失败：phone:" + autoLoginDto.getLoginName());
            throw new SimpleException("签名校验失败");
        }

        User user = userService.findByLoginName(loginName);
        if (user == null) {
            throw new SimpleException("操作用户不存在或已删除");
        }
        // 设置最近登录时间
        userService.updateLastLogin(user.getUserId());

        OauthAccessToken token = ucService.appLogin(user.getLoginName(), user.getUserId());

        // A coupon failure is logged and swallowed, so it never blocks the token that has already
        // been issued.
        try {
            userService.sendUserCoupon(user.getUserId());
        } catch (Exception e) {
            logger.error("赠送优惠券失败: {}", e.getMessage());
        }

        return token;
    }

    @RequestMapping(value = "/login", method = RequestMethod.POST)
    @ResponseBody
    public OauthAccessToken login(@RequestBody LoginDto loginDto, HttpServletRequest request) {
        Assert.notNull(loginDto.getLoginName(), "帐号不能为空");
        Assert.notNull(loginDto.getCode(), "验证码不能为空");
        // The test account skips the SMS record check and must present the fixed TEST_CODE
        // instead.
        if (loginDto.getLoginName().trim().equals(Constant.TEST_ACCOUNT)) {
            if (!loginDto.getCode().trim().equals(Constant.TEST_CODE)) {
                throw new SimpleException("验证码有误");
            }
        } else {
            // Only the newest stored code counts, so an older code stops working once another one
            // is requested.
            String sendCode = smsRecordService.getNewCodeByPhone(loginDto.getLoginName());
            if (StringUtils.isNullOrEmpty(sendCode)) {
                throw new SimpleException("还未发送验证码");
            }
            if (!sendCode.equals(loginDto.getCode())) {
                throw new SimpleException("验证码有误");
            }
        }

        User user = userService.findByLoginName(loginDto.getLoginName());
        RegisterDto registerDto = new RegisterDto();
        registerDto.setLoginName(loginDto.getLoginName());
        // A new account gets the MD5 of the login name as its password. The DTO is built in both
        // branches but is only used when the user is new.
        registerDto.setPassword(StringUtils.md5(loginDto.getLoginName()));
        if (user == null) {
            // On first login the phone must exist in Ccs. The account is then created in UC, and
            // the local user is filled with the Ccs balances and saved.
            CcsUser ccsUser = CcsUtil.get(loginDto.getLoginName());
            if (ccsUser == null) {
                throw new SimpleException("该手机号不是Ccs积分用户");
            }
            boolean isSignAgreement = CcsUtil.verifyUserAuthorizedSigning(loginDto.getLoginName());
            registerDto.setPhone(loginDto.getLoginName());
            registerDto.setNickName(loginDto.getLoginName());
            registerDto.setPortrait("");
            registerDto.setGender(0);

            user = ucService.register(registerDto);
            user.setCreateTime(new Date());
            // Winning and points both start from the Ccs valid balance, while totalWinning takes
            // the overall figure.
            user.setWinning(ccsUser.getVaildWinning());
            user.setPoints(ccsUser.getVaildWinning());
            user.setTotalWinning(ccsUser.getWinning());
            user.setConvertWinning(ccsUser.getConvertWinning());
            user.setLastLoginTime(new Date());
            user.setIsSignAgreement(isSignAgreement);

            userService.register(user);
        } else {
            // 设置最近登录时间
            userService.updateLastLogin(user.getUserId());
        }

        // 写入openId
        String openId = null;
        // The openId is fetched only on a best-effort basis. With no authCode, or if the session
        // lookup fails, login still succeeds and openId stays null.
        try {
            if (!StringUtils.isNullOrEmpty(loginDto.getAuthCode())) {
                WeappSession session = WeappUtil.getSessionByCode(loginDto.getAuthCode());
                openId = session.getOpenid();
                logger.info("{} {} =>  {}", loginDto.getLoginName(), loginDto.getAuthCode(), openId);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        OauthAccessToken token = ucService.appLogin(user.getLoginName(), user.getUserId());
        token.setOpenId(openId);
        try {
            // 是否赠送优惠券如果异常,登录照样进行
            userService.sendUserCoupon(user.getUserId());
        } catch (Exception e) {
            logger.info("赠送优惠券失败 \n{}", e.getMessage());
        }
        return token;
    }

    @RequestMapping(value = "/initial", method = RequestMethod.GET)
    @ResponseBody
    public InitialVo initial() {
        Integer type = RequestUtils.getDiscountType();
        // The welcome banner is cached under one fixed key. A null result is not stored, so the
        // service is queried again on every call while no banner exists.
        String cacheKey = "app:banner:welcome";
        BannerVo bannerVo = ApiCacheUtils.get(cacheKey, BannerVo.class);
        if (bannerVo == null) {
            bannerVo = bannerService.findWelcome();
            if (bannerVo != null) {
                ApiCacheUtils.set(cacheKey, bannerVo);
            }
        }

        InitialVo initialVo = new InitialVo();
        // Discount support is reported only when the request's discount type equals 1.
        initialVo.setSupportDiscount(type == 1);
        initialVo.setWelcome(bannerVo);
        initialVo.setActivityNavs(ActivityNavManager.get());
        initialVo.setVersion(AppVersionUtils.getLastVersion());
        // SUBSCRIBE_TEMPLATE_IDS is a comma-separated string, split into an array for the client.
        initialVo.setSubscribeTemplateIds(Constant.SUBSCRIBE_TEMPLATE_IDS.split(","));
        return initialVo;
    }

    /**
     * 关于我们
     *
     * @param request
     */
    @RequestMapping(value = "/aboutus", method = RequestMethod.GET)
    public SysAgreement aboutus(HttpServletRequest request) {
        // The text is looked up by the fixed key aboutus; agreement below does the same with the
        // key agreement.
        return agreementService.get("aboutus");
    }

    /**
     * 服务协议
     *
     * @param request
     */
    @RequestMapping(value = "/agreement", method = RequestMethod.GET)
    public SysAgreement agreement(HttpServletRequest request) {
        return agreementService.get("agreement");
    }

}
