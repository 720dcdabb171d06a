// Stand-in for the app's backend (tests and the start command): one service. It answers the
// envelope's data, or sends a file through Request.replyFile and answers null.
package stub.backend;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Handler {
    JsonElement handle(Request r) throws ApiError;
}
