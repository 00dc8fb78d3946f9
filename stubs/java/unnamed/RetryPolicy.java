// Stand-in for Volley's RetryPolicy, flattened into this package: hands on to com.android.volley.
package unnamed;

public interface RetryPolicy extends com.android.volley.RetryPolicy
{
}
