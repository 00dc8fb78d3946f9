package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.AccessorySex;

/**
 * A named set of accessories. Its accessories list its id in accessory_set_ids.
 */
public class AccessorySetResponse {

	public long id;
	public String name;
	public AccessorySex accessory_sex;
}
