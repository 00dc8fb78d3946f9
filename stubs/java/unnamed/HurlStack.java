// Stand-in for Volley's HurlStack, flattened into this package: hands on to com.android.volley.
package unnamed;

public class HurlStack extends com.android.volley.toolbox.HurlStack
{
}
