// Stand-in for the Branch SDK (obfuscated names as called): the content of an opened deep link.
package io.branch.indexing;

import org.json.JSONObject;

public class BranchUniversalObject
{
	private final JSONObject metadata = new JSONObject();

	public JSONObject c()
	{
		return metadata;
	}
}
