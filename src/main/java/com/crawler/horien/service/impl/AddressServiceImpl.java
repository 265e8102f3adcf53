/*
 * Manages user delivery addresses through AddressDao and keeps the default address of each user
 * under the cache key prefix plus the user id. Adding or updating with isDefault 1 first sets
 * isDefault 0 on the user's rows, so the new or edited address becomes the only default. Add then
 * stores a new default in the cache, while update and delete evict that key from the api-ehcache
 * cache. getDefaultFromCache reads the cache and on a miss loads the default from the DAO and
 * caches it. Add and update run in transactions that roll back on any exception.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.AddressDao;
import com.crawler.horien.model.Address;
import com.crawler.horien.service.AddressService;
import com.crawler.horien.util.ApiCacheUtils;
import com.crawler.horien.vo.AddressVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * 收货地址实现
 * Title: AddressServiceImpl.java
 */
@Service
public class AddressServiceImpl implements AddressService {

	//缓存 key 前缀
	private static final String CACHE_KEY_PREFIX="user.adddress.";

	@Resource
	private AddressDao addressDao;

	/**
	 * Used only to evict cached defaults after an update or delete.
	 */
	@Resource
	private CacheManager cacheManager;

	@Override
	public List<AddressVo> findList(Map<String, Object> searchDto){
		return addressDao.findList(searchDto);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public AddressVo addAddress(AddressVo addressVo) {
		// Every field is copied as given, including nulls, so the insert takes exactly what the VO
		// carries.
		Address address=new Address();
		address.setCreateTime(new Date());
		address.setPhone(addressVo.getPhone());
		address.setReceiveName(addressVo.getReceiveName());
		address.setIsDefault(addressVo.getIsDefault());
		address.setProvince(addressVo.getProvince());
		address.setProvinceCode(addressVo.getProvinceCode());
		address.setCountry(addressVo.getCountry());
		address.setCountryCode(addressVo.getCountryCode());
		address.setCity(addressVo.getCity());
		address.setCityCode(addressVo.getCityCode());
		address.setUserId(addressVo.getUserId());
		address.setAddress(addressVo.getAddress());
		// isDefault is unboxed here, so the VO must carry a non-null value; 1 marks the address as
		// the default.
		if(address.getIsDefault()==1){
			//设置默认地址时，需要把原默认改为非默认
			Address updater=new Address();
			updater.setUserId(addressVo.getUserId());
			updater.setIsDefault(0);
			// Sets isDefault 0 through the user-keyed update before the insert, inside the same
			// transaction, so after the insert only the new address is flagged.
			addressDao.updateByUseIDSelective(updater);
		}
		addressDao.insertSelective(address);
		if(address.getIsDefault()==1){
			// Only a new default is cached; inserting a non-default address leaves the cached
			// default as it was.
			String cacheKey=CACHE_KEY_PREFIX+ address.getUserId();
			ApiCacheUtils.set(cacheKey,address);
		}
		// The id read from the model after the insert is handed back to the caller through the VO.
		addressVo.setAddressId(address.getAddressId());
		return addressVo;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public AddressVo updateAddress(AddressVo addressVo) {
		Address address = new Address();
		// Only non-null VO fields are copied, so the selective update changes just those columns;
		// for example a VO with only addressId, userId and phone changes the phone and the update
		// time.
		address.setUpdateTime(new Date());
		if(addressVo.getPhone() !=null ){
			address.setPhone(addressVo.getPhone());
		}
		if(addressVo.getReceiveName() !=null ){
			address.setReceiveName(addressVo.getReceiveName());
		}
		if(addressVo.getIsDefault() !=null ){
			address.setIsDefault(addressVo.getIsDefault());
		}
		if(addressVo.getProvince() !=null ){
			address.setProvince(addressVo.getProvince());
		}
		if(addressVo.getProvinceCode() !=null ){
			address.setProvinceCode(addressVo.getProvinceCode());
		}
		if(addressVo.getCountry() !=null ){
			address.setCountry(addressVo.getCountry());
		}
		if(addressVo.getCountryCode() !=null ){
			address.setCountryCode(addressVo.getCountryCode());
		}
		if(addressVo.getCity() !=null ){
			address.setCity(addressVo.getCity());
		}
		if(addressVo.getCityCode() !=null ){
			address.setCityCode(addressVo.getCityCode());
		}
		if(addressVo.getAddress() !=null ){
			address.setAddress(addressVo.getAddress());
		}
		// userId and addressId are set even when null; addressId selects the row and userId forms
		// the cache key.
		address.setUserId(addressVo.getUserId());
		address.setAddressId(addressVo.getAddressId());
		// On update isDefault may be null, so it is checked before unboxing, and only an explicit
		// 1 clears the other defaults.
		if(address.getIsDefault()!=null && address.getIsDefault()==1){
			//设置默认地址时，需要把原默认改为非默认
			Address updater=new Address();
			updater.setUserId(addressVo.getUserId());
			updater.setIsDefault(0);
			addressDao.updateByUseIDSelective(updater);
		}
		addressDao.updateByPrimaryKeySelective(address);
		// The key is evicted on every update, even when the address is not the default, because
		// the edit may have set or changed the default.
		cacheManager.getCache("api-ehcache").evict(CACHE_KEY_PREFIX+ address.getUserId());
		return addressVo;
	}

	@Override
	public void deleteAddressById(String addressId) {
		// The row is read before the delete so its userId is still known for eviction; parseLong
		// throws NumberFormatException on a non-numeric id.
		Address deleted=addressDao.selectByPrimaryKey(Long.parseLong(addressId));
		addressDao.deleteByPrimaryKey(Long.parseLong(addressId));
		// When no row matched, nothing is evicted.
		if(deleted!=null){
			cacheManager.getCache("api-ehcache").evict(CACHE_KEY_PREFIX+deleted.getUserId());
		}
	}

	@Override
	public Address findById(String addressId) {
		return addressDao.selectByPrimaryKey(Long.parseLong(addressId));
	}

	@Override
	public AddressVo findDefault(Map<String, Object> map){
		return addressDao.selectDefault(map);
	}

	/**
	 * Returns the model from the userId overload, while the map overload above returns a view
	 * object.
	 */
	@Override
	public Address findDefault(Long userId) {
		return addressDao.findDefault(userId);
	}

	@Override
	public Address getDefaultFromCache(Long userId) {
		String cacheKey=CACHE_KEY_PREFIX+userId;
		Address address=ApiCacheUtils.get(cacheKey,Address.class);
		// Cache-aside read: a miss loads through findDefault(userId) and stores the result under
		// the same key, even when that result is null.
		if(address==null){
			address=findDefault(userId);
			ApiCacheUtils.set(cacheKey,address);
		}
		return address;
	}
}
