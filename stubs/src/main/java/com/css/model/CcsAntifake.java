// Stand-in for the maker's CCS anti-fake query result, as CcsUtil fills it.
package com.css.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CcsAntifake {

	private String code;

	private boolean success;

	private String message;

	private String agentId;

	private String agentName;

	private String proviceName;

	private String cityName;

	private String traderId;

	private String traderName;

	private String brandName;

	private String modelm;

	private String colors;

	private Integer lookNum;

	private boolean customizable;
}
