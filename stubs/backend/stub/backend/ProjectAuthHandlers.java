// Stand-in for the app's backend (tests and the start command): the people of a project that a
// bill can be handed to. Collection "project_users" {xmid, uid, eid, name, nickname, phone,
// duty:[duty ids], position:[duty names], e_role, enterprise_name, mall_group}.
package stub.backend;

import java.util.Map;

final class ProjectAuthHandlers {
    private ProjectAuthHandlers() {
    }

    static void register(Map<String, Handler> h, Store store) {
        // xmid, optional code (the bill being audited; accepted, not used to filter), optional
        // duty (a duty id, "5" = 生产经理) -> [person, ...]
        h.put("V3En.ProjectAuth.GetCanSelectUser", r -> {
            String xmid = r.require("xmid");
            String duty = r.field("duty");
            return Store.copies(store.where("project_users", u -> Store.str(u, "xmid").equals(xmid)
                    && (duty.isEmpty() || Store.arrayHas(u, "duty", duty))));
        });
    }
}
