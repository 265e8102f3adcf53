/*
 * Registers a new account through the UC service. It then fills the returned user with CCS winning
 * figures and agreement-signing status and saves it through the local user service, all within one
 * transactional method. Optional fields left empty get defaults before the remote call.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.common.Constant;
import com.crawler.horien.common.ccs.CcsUser;
import com.crawler.horien.common.ccs.CcsUtil;
import com.crawler.horien.dto.RegisterDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.User;
import com.crawler.horien.service.RegisterService;
import com.crawler.horien.service.UCService;
import com.crawler.horien.service.UserService;
import com.crawler.utils.StringUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Service
public class RegisterServiceImpl implements RegisterService {
	@Autowired
    private UCService ucService;
	@Autowired
	private UserService userService;

	
	@Override
	@Transactional
	public User syncRegister(RegisterDto registerDto) {
		// These asserts sit outside the try, so a null login name or password surfaces as Spring's
		// IllegalArgumentException rather than as a SimpleException.
		Assert.notNull(registerDto.getLoginName(), "帐号不能为空");
		Assert.notNull(registerDto.getPassword(), "用户密码不能为空");
		User user = null;
		
		if(registerDto.getGender()==null){
			registerDto.setGender(0);
		}
		
		if(StringUtils.isNullOrEmpty(registerDto.getPortrait())){
			registerDto.setPortrait(Constant.DEFAULT_PORTRAIT);
		}
		
		// The real name falls back to the nick name, which may itself be null.
		if(registerDto.getRealName()==null){
			registerDto.setRealName(registerDto.getNickName());
		}
		
		try {
			user = ucService.register(registerDto);
			
			
			//同步CCS用户信息
			CcsUser ccsUser = CcsUtil.get(user.getLoginName());
			boolean isSignAgreement = CcsUtil.verifyUserAuthorizedSigning(user.getLoginName());
			user.setWinning(ccsUser.getVaildWinning());
			user.setPoints(ccsUser.getVaildWinning());
			user.setTotalWinning(ccsUser.getWinning());
			user.setConvertWinning(ccsUser.getConvertWinning());
			user.setIsSignAgreement(isSignAgreement);
			userService.register(user);
		} catch (RuntimeException ex) {
			// Any runtime failure from the remote registration, the CCS lookups or the local save
			// is rethrown as a SimpleException that keeps only the original message.
			throw new SimpleException(ex.getMessage());
		}
		return user;
	}
}
