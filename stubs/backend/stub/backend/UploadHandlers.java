// Stand-in for the app's backend (tests and the start command): the upload credentials (STS).
// Each call gives out new keys for the signed-in account and records them in "oss_keys"
// {access_key_id, access_key_secret, security_token, bucket, uid}; OssStandIn takes uploads
// signed with them. The endpoint named is the OSS stand-in on this same server. Also the
// projects' stored files, "project_files" {project_id, id, draw_name, address, file_size,
// uploader, create_time} (address: the object key at the file host).
package stub.backend;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class UploadHandlers {
    /** The buckets: the app's own files and the projects' files. */
    static final String APP_BUCKET = "tjhd-app";
    static final String PROJECT_BUCKET = "tjhd-project";

    private UploadHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // (no fields) -> {access_key_id, access_key_secret, security_token, endpoint, bucket}
        h.put("Sts.Oss.GetAccredit", r -> issue(r, store, APP_BUCKET));
        h.put("Sts.Oss.GetAccreditConstruction", r -> issue(r, store, PROJECT_BUCKET));

        // project_id -> the project's files, newest first
        h.put("V3En.ProjectFile.List", r -> {
            String projectId = r.require("project_id");
            List<JsonObject> files = store.where("project_files", f -> Store.str(f, "project_id").equals(projectId));
            files.sort(Comparator.comparing((JsonObject f) -> Store.str(f, "create_time")).reversed());
            return Store.copies(files);
        });
    }

    private static JsonObject issue(Request r, Store store, String bucket) {
        JsonObject key = new JsonObject();
        key.addProperty("access_key_id", "STS." + random());
        key.addProperty("access_key_secret", random());
        key.addProperty("security_token", random() + random());
        key.addProperty("bucket", bucket);
        JsonObject data = key.deepCopy();
        // The endpoint is this server as the app reached it (OssStandIn serves the buckets there).
        data.addProperty("endpoint", "http://" + r.header("Host"));
        key.addProperty("uid", Store.str(r.account(), "uid"));
        store.insert("oss_keys", key);
        return data;
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
