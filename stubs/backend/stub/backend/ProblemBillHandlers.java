// Stand-in for the app's backend (tests and the start command): completion rectification
// bills (整改单). Collection "problem_bills" {code, global_id, content, status, status_name,
// user:{main:[{uid, username, group_name}]}, deadline, created_at}.
package stub.backend;

import java.util.Map;

final class ProblemBillHandlers {
    static final String[] EXPORT_COLUMNS = {"code", "content", "status_name", "deadline", "created_at"};

    private ProblemBillHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // code (the project's global_id) -> the project's bills as a CSV file (header
        // EXPORT_COLUMNS, one row per bill)
        h.put("V3En.ProblemBills.ExportJg", r -> {
            String globalId = r.require("code");
            r.replyFile(Csv.of(EXPORT_COLUMNS, store.where("problem_bills", b -> Store.str(b, "global_id").equals(globalId))));
            return null;
        });
    }
}
