package com.crawler.horien.dao;

import com.crawler.horien.model.CouponEntity;
import com.crawler.horien.vo.CouponEntityVo;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 优惠券实体数据访问层AO接口
 *
 */
public interface CouponEntityDao {
    /**
     * 根据主键删除数据库的记录,coupon_entity
     *
     * @param id
     */
    int deleteByPrimaryKey(Long id);


    /**
     * 新写入数据库记录
     *
     * @param couponEntity
     */
    int insert(CouponEntity couponEntity);

    /**
     * 动态字段,写入数据库记录 
     *
     * @param couponEntity 优惠券实体
     */
    int insertSelective(CouponEntity couponEntity);


    /**
     * 查询 一条优惠券数据库记录
     *
     * @param couponNumber 优惠券实体id
     */
    CouponEntity selectByPrimaryKey(Long couponNumber);


    /**
     * 动态字段,根据主键来更新符合条件的数据库记录 优惠券实体
     *
     * @param couponEntity 优惠券实体
     */
    int updateByPrimaryKeySelective(CouponEntity couponEntity);


    /**
     * 根据主键来更新符合条件的数据库记录
     *
     * @param couponEntity 优惠券实体
     */
    int updateByPrimaryKey(CouponEntity couponEntity);

    /**
     * 查询用户优惠券总数
     * @param userId 用户ID
     * @return
     */
    Integer countNumByUser(@Param("userId")Long userId);
    
    /**
     * 查询用户优惠券列表
     * @param userId 用户ID
     * @param status 使用状态
     * @param havePrice 使用金额
     * @return 优惠券列表
     */
    List<CouponEntityVo> findList(@Param("userId") Long userId,@Param("status")Integer status,@Param("price")BigDecimal havePrice,@Param("isPush")Integer isPush);
    
    /**
     * 查询用户优惠券
     * @param id 优惠券ID
     * @param userId 用户ID
     * @param price 使用金额
     * @return
     */
    CouponEntityVo findByCouponListId(@Param("id")String id,@Param("userId")Long userId,@Param("price")BigDecimal price);

    /**
     * 修改过期优惠券的状态
     */
    void updateStateByTime();

    /**
     * Takes no arguments, so the selection rule lives entirely in the mapper statement; an empty
     * list, never null, comes back when nothing matches. updateStateByTime above is a separate
     * call.
     */
    List<CouponEntityVo> findExpired();
}
