/*
 * Maps each kind of order activity to the fixed int stored in an order, from 1 through 8.
 */
package com.crawler.horien.model;

/**
 * 订单的活动类型，index 存于订单的 actType
 */
public enum IndentType {
	ONE_SCORE(1),
	CROWD(2),
	ZHULI(3),
	SECKILL(4),
	GOODS(5),
	PING(6),
	WISH(7),
	LOTTERY(8);

	private final int index;

	IndentType(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
