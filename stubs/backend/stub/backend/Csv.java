// Stand-in for the app's backend (tests and the start command): writes the export files as
// UTF-8 CSV, one header row of field names, then one row per record.
package stub.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

final class Csv {
    private Csv() {
    }

    static byte[] of(String[] columns, List<JsonObject> rows) {
        StringBuilder sb = new StringBuilder(String.join(",", columns)).append("\r\n");
        for (JsonObject row : rows) {
            for (int i = 0; i < columns.length; i++) {
                String v = Store.str(row, columns[i]);
                if (v.contains(",") || v.contains("\"") || v.contains("\n")) {
                    v = "\"" + v.replace("\"", "\"\"") + "\"";
                }
                sb.append(i == 0 ? "" : ",").append(v);
            }
            sb.append("\r\n");
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
