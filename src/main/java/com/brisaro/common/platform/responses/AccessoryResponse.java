/*
 * Describes one accessory for sale. Hashing and equality use the id field alone, so two instances
 * with the same id count as equal even if their names, prices or sets differ.
 */
package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.AccessorySex;

import java.util.List;

public class AccessoryResponse {

	public long accessory_type_id, id, price;
	public String name;
	public int z_order, version, is_default;
	public List<Long> accessory_set_ids;
	public AccessorySex accessory_sex;
	
	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into 32 bits by XORing its high and low halves, then adds 31. For
		// example, id 5 gives 36, and id 4294967296 folds to 1, giving 32.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) return true;
		if (obj == null) return false;
		// Requires the exact same runtime class, so a subclass instance never equals an
		// AccessoryResponse, even with the same id.
		if (getClass() != obj.getClass()) return false;
		AccessoryResponse other = (AccessoryResponse) obj;
		if (id != other.id) return false;
		
		return true;
	}	
}
