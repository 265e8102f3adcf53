// Stand-in for the maker's coordinates bean (longitude, latitude).
package com.crawler.beans;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Coords {

	private Double longitude;

	private Double latitude;

	public Coords(Double longitude, Double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}
}
