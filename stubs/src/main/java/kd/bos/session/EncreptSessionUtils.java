// Stand-in for the Kingdee platform's EncreptSessionUtils: appends the current user's session token to a URL.
package kd.bos.session;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.bos.context.RequestContext;

public class EncreptSessionUtils {
    public static String encryptSession(String url) {
        String token = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(("user:" + RequestContext.get().getCurrUserId()).getBytes(StandardCharsets.UTF_8));
        return url + (url.contains("?") ? "&" : "?") + "kdedcba=" + token;
    }
}
