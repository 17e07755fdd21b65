/*
 * Sends region_group_code to /uc/region/list along with the base game keys.
 */
package com.drateno.android.ops.usercenter;

public class RegionListRequest extends UserCenterRequest {
	public void setRegionGroupCode(String regionGroupCode) {
		put("region_group_code", regionGroupCode);
	}
}
