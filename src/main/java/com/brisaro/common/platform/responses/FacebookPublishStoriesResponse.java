/*
 * Holds a status code and a list of story strings.
 */
package com.brisaro.common.platform.responses;

import java.util.List;

public class FacebookPublishStoriesResponse {
	
	public int code;
	public List<String> stories;
	
	public enum FacebookPublishStoriesResponseCode {
		SUCCESS, AUTHENTICATION_FAILED, MISSING_FIELDS, UNRECOGNIZED;
		
	    /**
	     * Maps 200, 102 and 201 to their names, so a value such as 500 yields UNRECOGNIZED.
	     */
	    public static FacebookPublishStoriesResponseCode valueOf (int responseCode)
	    {
	    	FacebookPublishStoriesResponseCode returnValue = UNRECOGNIZED;
	    	
	    	switch (responseCode)
	    	{
	    		case 200: returnValue = SUCCESS; break;
	    		case 102: returnValue = AUTHENTICATION_FAILED; break;
	    		case 201: returnValue = MISSING_FIELDS; break;
	    	}
	    	
	    	return (returnValue);
	    }		    
	}
}
