/*
 * Gives the base REST URLs, each formed by appending "/rest" to a Constants URL once, when this
 * enum initializes; Constants URLs changed after that are not reflected here.
 */
package com.brisaro.common.platform;

public enum RestServer {
	
	RELEASE_PLATFORM_LOAD_BALANCER_SERVER (Constants.PLATFORM_RELEASE_LOAD_BALANCER_URL + "/rest"), 
	DEVELOPMENT_PLATFORM_TASOSLOCAL_SERVER (Constants.PLATFORM_DEVELOPMENT_TASOSLOCAL_URL + "/rest"),
	DEVELOPMENT_PLATFORM_SERVER (Constants.PLATFORM_DEVELOPMENT_URL + "/rest");
	
	private final String url;

	RestServer(String url) {
		this.url = url;
	}
	
	public String getUrl(){
    	return url;
    }
}
