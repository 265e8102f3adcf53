/*
 * Serves the signed-in user's delivery addresses over REST: listing them, fetching the default
 * one, fetching by id, adding, updating and deleting. Every handler takes the user id from
 * UcManager rather than from the request. Reads by id and deletes act only when the stored address
 * belongs to that user.
 */
package com.crawler.horien.controller;

import com.crawler.horien.model.Address;
import com.crawler.horien.service.AddressService;
import com.crawler.horien.vo.AddressVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = { "/address", "v{version}/address" })
@ApiVersion(1.0f)
public class AddressController {
	
	@Autowired
	private AddressService addressService;
	
	@RequestMapping(value="/list",method=RequestMethod.GET)
    @ResponseBody
    public List<AddressVo> getList(){
		// The only filter handed to findList is the current user's id, under the key userId.
		Map<String,Object> map = new HashMap<String,Object>();
		Long userId = UcManager.getLongUserId();
		map.put("userId", userId);
		List<AddressVo> list = addressService.findList(map);
    	return list;
    }
	
	@RequestMapping(method=RequestMethod.GET)
    @ResponseBody
    public Map<String,Object> get() {
		Map<String,Object> map = new HashMap<String,Object>();
    	Long userId = UcManager.getLongUserId();
    	Address vo = addressService.getDefaultFromCache(userId);
    	// A missing default is not an error: the reply carries code 0 and a message, while code 1
    	// means data holds the address.
    	if(vo == null){
    		map.put("code", 0);
    		map.put("msg", "未设置收货地址");
    	}else{
    		map.put("code", 1);
    		map.put("msg", "成功");
    		map.put("data", vo);
    	}
    	return map;
    }
    
	// The \\d+ pattern limits this route to numeric ids, so non-numeric path segments never reach
	// it.
	@RequestMapping(value = "/{id:\\d+}",method=RequestMethod.GET)
    @ResponseBody
	public Address get(@PathVariable("id")String id) {
		Long userId = UcManager.getLongUserId();
		Address address = addressService.findById(id);
		// An address owned by someone else comes back as null, the same as a missing one, so the
		// caller cannot tell the two apart.
		if (address != null && !address.getUserId().equals(userId)) {
			address = null;
		}
		return address;
	}
	
	@RequestMapping(value="/add",method=RequestMethod.POST)
    @ResponseBody
    public AddressVo add(@RequestBody AddressVo addressVo){
    	// Only null is rejected here; an empty string passes these checks.
    	Assert.notNull(addressVo.getReceiveName(),"收件人不能为空");
    	Assert.notNull(addressVo.getPhone(),"手机号不能为空");
    	Assert.notNull(addressVo.getAddress(),"详细地址不能为空");
    	// The owner is always overwritten with the session user, so any userId sent in the body is
    	// ignored.
    	addressVo.setUserId(UcManager.getLongUserId());
    	return addressService.addAddress(addressVo);
    }
    
	@RequestMapping(value="/update",method=RequestMethod.PUT)
	@ResponseBody
	public AddressVo update(@RequestBody AddressVo addressVo,HttpServletRequest request) {
		Assert.notNull(addressVo.getAddressId(),"缺少参数");
		Long userId = UcManager.getLongUserId();
		// As in add, the session user id replaces whatever userId the body carried before the
		// update goes to the service.
		addressVo.setUserId(userId);
		return addressService.updateAddress(addressVo);
	}
	
	
	@RequestMapping(value = "/delete/{id}",method=RequestMethod.DELETE)
    @ResponseBody
	public void delete(@PathVariable("id")String id){
		Long userId = UcManager.getLongUserId();
		Address address = addressService.findById(id);
		// Deleting a missing or foreign address does nothing and still returns normally, with no
		// error to the caller.
		if (address != null && address.getUserId().equals(userId)) {
			addressService.deleteAddressById(id);
		}
	}

}
