package com.crawler.horien.dao;

import com.crawler.horien.model.Address;
import com.crawler.horien.vo.AddressVo;

import java.util.List;
import java.util.Map;

/**
 * 地址DAO接口
 */
public interface AddressDao {
	
	/**
	 * Returns the number of rows deleted, so 0 means no address had this id.
	 */
	int deleteByPrimaryKey(Long id);

	int insert(Address record);

	int insertSelective(Address record);

	/**
	 * Returns null when no address has this id.
	 */
	Address selectByPrimaryKey(Long id);

	int updateByPrimaryKeySelective(Address record);
	
	int updateByPrimaryKey(Address record);
	
	/**
	 * 查询用户的地址列表
	 * @param paramsMap 参数
	 * @return 地址列表VO
	 */
	List<AddressVo> findList(Map<String,Object> paramsMap);
	
	/**
	 * 查找默认地址
	 * @param paramsMap 参数
	 * @return 地址VO
	 */
	AddressVo selectDefault(Map<String,Object> paramsMap);
	
	/**
	 * 对所有地址 非指定addressId 进行 is_default 0操作
	 * @param address 参数
	 * @return 更新结果
	 */
	int updateByUseIDSelective(Address address);
	/**
	 * 查找默认地址
	 * @param addressId 参数
	 * @return 地址
	 */
	Address findDefault(Long addressId);
}
