/*
 * Describes an accessory type with its accessories and its male and female exclusion data, stored
 * both as strings and as Long sets. As with AccessoryResponse, equals and hashCode look only at
 * id, so hash sets and maps treat two types with one id as duplicates.
 */
package com.brisaro.common.platform.responses;

import java.util.List;
import java.util.Set;

public class AccessoryTypeResponse {

	public long id;
	public String name, exclude_male_accessory_type_ids, exclude_female_accessory_type_ids;
	public List<AccessoryResponse> accessoriesResponse;
	public int non_removable_male, non_removable_female;
	public Set<Long> client_exclude_male_accessory_type_ids, client_exclude_female_accessory_type_ids;
	
	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		// Uses the same id fold as AccessoryResponse: id 7 gives 31 + 7 = 38.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		AccessoryTypeResponse other = (AccessoryTypeResponse) obj;
		if (id != other.id) return false;
		
		return true;
	}
}
