// The older clip list's endpoint of the server replacement (see ApiServer): the app's token servlet,
// which hands the signed-in app an access token on the video platform (OlderApi's replacement).
package server;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class Older2Api {
    private final ApiServer server;

    Older2Api(ApiServer server) {
        this.server = server;
    }

    /**
     * /retoken/YouKuServlet: "command" 1 gives a new token on the platform, in the reply's form the
     * older clip list reads (the text after its first ':', less the last character).
     */
    byte[] youkuToken(Map<String, String> p) {
        String answer = "1".equals(p.get("command"))
                ? "{\"access_token\":" + server.olderApi.newYoukuToken() + "}" : "{\"error\":\"unknown command\"}";
        return answer.getBytes(StandardCharsets.UTF_8);
    }
}
