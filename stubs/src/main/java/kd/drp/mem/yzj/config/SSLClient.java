// Stand-in for the Kingdee platform's SSLClient: the HTTP client used for https addresses (a plain DefaultHttpClient here).
package kd.drp.mem.yzj.config;

import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class SSLClient extends DefaultHttpClient {
}
