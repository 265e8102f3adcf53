package com.crawler.ccs.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 直营客户, parsed from CCS JSON
 */
@Getter
@Setter
public class CcsDirectCustomer {
}
