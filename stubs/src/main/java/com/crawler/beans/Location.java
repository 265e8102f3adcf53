// Stand-in for the maker's place bean, as the geocoder fills it.
package com.crawler.beans;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Location {

	private String city;
}
