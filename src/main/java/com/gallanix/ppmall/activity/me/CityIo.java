package com.gallanix.ppmall.activity.me;

/**
 * One region of the region list (a province, or a city of a province): its id, sent back as
 * parent_region or as the new region, and its name.
 */
public class CityIo {
	/**
	 * Ids and names are text; CityListAdapter marks the chosen region by name, not by id.
	 */
	private String cityId;
	private String cityName;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
