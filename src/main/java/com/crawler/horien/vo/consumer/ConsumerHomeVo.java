package com.crawler.horien.vo.consumer;

import com.crawler.horien.shop.model.Consumer;

import lombok.Getter;
import lombok.Setter;

/**
 * 消费者主页：由 Consumer 转换而来
 */
@Getter
@Setter
public class ConsumerHomeVo extends Consumer {
}
