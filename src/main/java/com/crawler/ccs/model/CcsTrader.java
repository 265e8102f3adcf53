package com.crawler.ccs.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 零售商 / 零售分销店, parsed from CCS JSON
 */
@Getter
@Setter
public class CcsTrader {
}
