package unnamed;

import com.android.volley.VolleyError;

/**
 * An interface for performing requests.
 */
public interface Network {

    NetworkResponse performRequest(Request request) throws VolleyError;
}
