/*
 * Handles phone-based sign-in for the app. getSmsCode sends a six-digit code to phones that
 * CcsUtil has a record for. login checks that code, may resolve a WeChat mini-program openId, and
 * on first login creates an account from the Ccs points record. autoLogin signs a returning user
 * back in by rebuilding a signature from a cached per-user key and comparing it with the one the
 * client sent. Both login paths end the same way: a token from UCService.appLogin, then a coupon
 * grant whose failure is only logged. getSmsCode must run before login, because login reads the
 * newest stored code for the phone.
 */
package com.crawler.horien.controller;

import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.UserCacheManager;
import com.crawler.horien.common.ccs.CcsUser;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.dto.AutoLoginDto;
import com.crawler.horien.dto.LoginDto;
import com.crawler.horien.dto.RegisterDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.User;
import com.crawler.horien.service.SmsRecordService;
import com.crawler.horien.service.UCService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.sms.SmsUtils;
import com.crawler.horien.vo.SimpleVo;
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

/**
 * 登录
 */
@RestController
@RequestMapping(value = {"/appLogin", "v{version}/appLogin"})
@ApiVersion(value = 1.0F)
@Deprecated
public class AppLoginController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private SmsRecordService smsRecordService;
    @Autowired
    private UserService userService;
    @Autowired
    private UCService ucService;

    @RequestMapping(value = "/sms/{phone}", method = RequestMethod.GET)
    @ResponseBody
    public SimpleVo getSmsCode(@PathVariable("phone") String phone, HttpServletRequest request) {
        // Only phones with a Ccs record may receive a code; login applies the same check before
        // registering a new account.
        CcsUser user = CcsUtil.get(phone);
        if (user == null) {
            throw new SimpleException("该手机号不是Ccs积分用户");
        }
        // The stored count for this phone is compared against the sms.limit property. For example,
        // with a limit of 5 the request is rejected once the count reaches 5. A missing or
        // non-numeric property makes parseInt throw.
        int num = smsRecordService.countByPhone(phone);
        if (num >= Integer.parseInt(WafProperties.getProperty("sms.limit"))) {
            throw new SimpleException("超过每日短信上限");
        }
        /** 六位验证码 */
        int mobile_code = 100000 + new SecureRandom().nextInt(900000);
        // The code is stored before it is sent, so login can find it through getNewCodeByPhone
        // even if the send step then throws.
        smsRecordService.save(phone, mobile_code);
        SmsUtils.sendCode(phone, mobile_code + "");
        return SimpleVo.from(true);
    }

    @RequestMapping(value = "/autoLogin", method = RequestMethod.POST)
    @ResponseBody
    public OauthAccessToken autoLogin(@RequestBody AutoLoginDto autoLoginDto, HttpServletRequest request) {
        String loginName = autoLoginDto.getLoginName();
        if (StringUtils.isNullOrEmpty(autoLoginDto.getCurrentTime()) || StringUtils.isNullOrEmpty(loginName) || StringUtils.isNullOrEmpty(autoLoginDto.getSecretKey())) {
            throw new SimpleException("参数错误");
        }
        // Without a cached key for this login name no signature can be rebuilt, so the request is
        // refused.
        String key = UserCacheManager.getMacKey(loginName);
        if (key == null) {
            throw new SimpleException("没有找到对应的记录");
        }
        // Double quotes are removed from the cached value so that a quoted stored key yields the
        // same checksum as an unquoted one.
        key = key.replaceAll("\"", "");
        // The expected value is md5(md5(prefix + key + loginName)) with the raw currentTime
        // appended. secretKey must equal it, ignoring case, so the client must append the same
        // currentTime it sends.
        String checksum = StringUtils.md5(StringUtils.md5("haimi" + key + autoLoginDto.getLoginName())) + autoLoginDto.getCurrentTime();
        if (!checksum.equalsIgnoreCase(autoLoginDto.getSecretKey())) {
            // Every signature mismatch raises an alert through Warner before the request is
            // rejected.
            Warner.send("签名校验失败：phone:" + autoLoginDto.getLoginName());
            throw new SimpleException("签名校验失败");
        }
        User user = userService.findByLoginName(loginName);
        if (user == null) {
            throw new SimpleException("操作用户不存在或已删除");
        }

        /** 更新最后登录时间 */
        userService.updateLastLogin(user.getUserId());
        /** 返回token */
        OauthAccessToken token = ucService.appLogin(user.getLoginName(), user.getUserId());
        // The coupon grant is isolated, so any exception from it is logged and the already issued
        // token is still returned.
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
        // Assert.notNull throws IllegalArgumentException carrying the given message when the value
        // is null.
        Assert.notNull(loginDto.getLoginName(), "帐号不能为空");
        Assert.notNull(loginDto.getCode(), "验证码不能为空");
        // A null or empty result means no code was stored for this phone, so login stops before
        // comparing codes.
        String sendCode = smsRecordService.getNewCodeByPhone(loginDto.getLoginName());
        if (StringUtils.isNullOrEmpty(sendCode)) {
            throw new SimpleException("还未发送验证码");
        }
        // The test account accepts either the fixed Constant.TEST_CODE or the sent code; every
        // other account needs an exact match with the sent code.
        if (loginDto.getLoginName().equals(Constant.TEST_ACCOUNT)) {
            /** 测试账号可使用固定验证码或发送的验证码登录 */
            if (!loginDto.getCode().equals(Constant.TEST_CODE) && !sendCode.equals(loginDto.getCode())) {
                throw new SimpleException("验证码有误");
            }
        } else {
            if (!sendCode.equals(loginDto.getCode())) {
                throw new SimpleException("验证码有误");
            }
        }
        String openId = null;
        // Resolving the openId is best-effort. Any exception, including one from a null session,
        // is logged and leaves openId null.
        try {
            if (!StringUtils.isNullOrEmpty(loginDto.getAuthCode())) {
                WeappSession session = WeappUtil.getSessionByCode(loginDto.getAuthCode());
                openId = session.getOpenid();
                logger.info("{} {} =>  {}", loginDto.getLoginName(), loginDto.getAuthCode(), openId);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        User user = userService.findByLoginName(loginDto.getLoginName());
        RegisterDto registerDto = new RegisterDto();
        registerDto.setLoginName(loginDto.getLoginName());
        // The registration DTO is built on both paths but is only used when no local user exists;
        // its password is the md5 of the login name.
        registerDto.setPassword(StringUtils.md5(loginDto.getLoginName()));
        if (user == null) {
            /** 验证该账号是Ccs的积分用户 */
            CcsUser ccs = CcsUtil.get(loginDto.getLoginName());
            if (ccs == null) {
                throw new SimpleException("该手机号不是Ccs积分用户");
            }
            //验证会员授权情况
            boolean isSignAgreement = CcsUtil.verifyUserAuthorizedSigning(loginDto.getLoginName());
            registerDto.setPhone(loginDto.getLoginName());
            registerDto.setNickName(loginDto.getLoginName());
            registerDto.setPortrait("");
            registerDto.setGender(0);
            // ucService.register creates the account and returns a User. That User is filled with
            // Ccs points below and then saved locally by userService.register.
            user = ucService.register(registerDto);

            /** 领取积分 */
            user.setCreateTime(new Date());
            // Both winning and points start from the Ccs valid winning; total and converted
            // winning are copied separately.
            user.setWinning(ccs.getVaildWinning());
            user.setPoints(ccs.getVaildWinning());
            user.setTotalWinning(ccs.getWinning());
            user.setConvertWinning(ccs.getConvertWinning());
            user.setLastLoginTime(new Date());
            user.setIsSignAgreement(isSignAgreement);
            userService.register(user);

        } else {
            /** 更新最后登录时间 */
            userService.updateLastLogin(user.getUserId());
        }
        /** 返回token */
        OauthAccessToken token = ucService.appLogin(user.getLoginName(), user.getUserId());
        try {
            userService.sendUserCoupon(user.getUserId());
        } catch (Exception e) {
            logger.info("赠送优惠券失败 \n{}", e.getMessage());
        }
        // The openId is attached after the token is issued; it stays null when no authCode was
        // sent or the lookup failed.
        token.setOpenId(openId);
        return token;
    }

}
