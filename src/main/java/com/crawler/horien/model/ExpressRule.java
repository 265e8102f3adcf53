package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ExpressRule {

}
