// Stand-in for the app's backend (tests and the start command): one call as a handler sees it —
// its form fields (UTF-8 decoded, query parameters included), headers and signed-in account.
package stub.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final String service;
    public final Map<String, String> fields;
    private final Headers headers;
    JsonObject account;
    byte[] file;
    final Map<String, String> replyHeaders = new LinkedHashMap<>();

    Request(String service, Map<String, String> fields, Headers headers) {
        this.service = service;
        this.fields = fields;
        this.headers = headers;
    }

    /** The field's value, trimmed; "" when it was not sent. */
    public String field(String name) {
        String v = fields.get(name);
        return v == null ? "" : v.trim();
    }

    /** The field's value; a bad-input error when it is missing or empty. */
    public String require(String name) throws ApiError {
        String v = field(name);
        if (v.isEmpty()) {
            throw new ApiError(10002, "缺少参数：" + name);
        }
        return v;
    }

    public String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v;
    }

    /** The signed-in account (from the token), or null for a call without one. */
    public JsonObject account() {
        return account;
    }

    /** Answers the call with these raw bytes instead of an envelope. */
    public void replyFile(byte[] bytes) {
        file = bytes;
    }

    /** Sends this header with the answer. */
    public void replyHeader(String name, String value) {
        replyHeaders.put(name, value);
    }
}
