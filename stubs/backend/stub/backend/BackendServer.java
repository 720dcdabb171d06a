// Stand-in for the app's backend (tests and the start command): an HTTP server on 127.0.0.1
// that answers the app's form POSTs to /api from an in-memory Store. Run it with
// `java stub.backend.BackendServer [seed.json] [port]` (defaults: stubs/backend/seed.json, 8080).
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class BackendServer {
    /**
     * Services answered without a token: sign-in, the click log (it carries an access key), and
     * the version check the app makes before signing in.
     */
    private static final Set<String> OPEN = Set.of("User.Auth.PasswordLogin", "Log.AddLog", "Tj.App.CheckVersion");

    private final HttpServer http;
    private final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();

    private BackendServer(Store store, int port) throws IOException {
        this.store = store;
        AccountHandlers.register(handlers, store);
        ProjectAuthHandlers.register(handlers, store);
        ChangeHandlers.register(handlers, store);
        SettlementHandlers.register(handlers, store);
        LogHandlers.register(handlers, store);
        ProblemBillHandlers.register(handlers, store);
        // uploads (OSS credentials, file signing)
        UploadHandlers.register(handlers, store);
        // payment requests
        PaymentHandlers.register(handlers, store);
        // penalties
        PunishHandlers.register(handlers, store);
        // deposits, deductions, collections
        DepositHandlers.register(handlers, store);
        // mine: enterprise
        EnterpriseHandlers.register(handlers, store);
        // mine: deposits and points
        MineDepositHandlers.register(handlers, store);
        PointHandlers.register(handlers, store);
        // mine: report, web, letters
        MineHandlers.register(handlers, store);
        // maintenance: list and new orders
        MaintenanceListHandlers.register(handlers, store);
        // maintenance: order detail
        MaintenanceHandlers.register(handlers, store);
        // maintenance: payments and settlements
        MaintenancePayHandlers.register(handlers, store);
        // maintenance: workers and clock-in
        MaintenanceWorkerHandlers.register(handlers, store);
        // launcher, sign-in, main page, push
        StartHandlers.register(handlers, store);
        // to-do, project and mine tabs
        TabsHandlers.register(handlers, store);
        // messages
        MessageHandlers.register(handlers, store);
        // bids
        BidHandlers.register(handlers, store);
        // construction: navigation, attendance, builder
        ConstructionNavHandlers.register(handlers, store);
        // construction: progress, shut dates, start-up, logs, problems
        ConstructionProgressHandlers.register(handlers, store);
        // construction: measurement (harvest square)
        HarvestHandlers.register(handlers, store);
        // construction: survey and materials
        SurveyMaterialHandlers.register(handlers, store);
        // settlement: completion settlements and books
        // settlement: subcontract settlements
        SubcontractSettlementHandlers.register(handlers, store);
        // acceptance: completion acceptance
        CompletionAcceptanceHandlers.register(handlers, store);
        // acceptance: rectification
        RectificationHandlers.register(handlers, store);
        // acceptance: process, quality, repairs
        ProcessRepairHandlers.register(handlers, store);
        // rectification list, project workers
        ProjectWorkerHandlers.register(handlers, store);
        // the project page's list screens: acceptance bills, the log's month, project data
        ModuleListHandlers.register(handlers, store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api", this::serve);
        OssStandIn.register(http, store);
        SurveyMaterialHandlers.registerPage(http, store);
        http.start();
    }

    public static BackendServer start(Path seedJson) throws IOException {
        return start(seedJson, 0);
    }

    public static BackendServer start(Path seedJson, int port) throws IOException {
        try (Reader r = Files.newBufferedReader(seedJson, StandardCharsets.UTF_8)) {
            return start(r, port);
        }
    }

    public static BackendServer start(Reader seedJson, int port) throws IOException {
        return new BackendServer(Store.load(seedJson), port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The files' host (the app's tjhd.files.url): stored files by their key, served by OssStandIn. */
    public String filesUrl() {
        return baseUrl() + OssStandIn.FILES + "/";
    }

    public Store store() {
        return store;
    }

    /** Gives out a token for the account, as a sign-in would. */
    public String tokenFor(String uid) {
        return AccountHandlers.issueToken(store, uid);
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> fields = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), fields);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
            Request r = new Request(fields.getOrDefault("service", ""), fields, ex.getRequestHeaders());
            JsonObject envelope = new JsonObject();
            synchronized (store) {
                try {
                    Handler h = handlers.get(r.service);
                    if (h == null) {
                        throw new ApiError(404, "未知的服务：" + r.service);
                    }
                    if (!OPEN.contains(r.service)) {
                        JsonObject t = store.find("tokens", "token", r.header("token"));
                        r.account = t == null ? null : store.find("accounts", "uid", Store.str(t, "uid"));
                        if (r.account == null) {
                            throw new ApiError(10101, "登录已过期，请重新登录");
                        }
                    }
                    JsonElement data = h.handle(r);
                    r.replyHeaders.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
                    if (r.file != null) {
                        send(ex, "application/octet-stream", r.file);
                        return;
                    }
                    envelope.addProperty("code", 200);
                    envelope.addProperty("msg", "成功");
                    if (data != null) {
                        envelope.add("data", data);
                    }
                } catch (ApiError e) {
                    envelope.addProperty("code", e.code);
                    envelope.addProperty("msg", e.getMessage());
                }
            }
            send(ex, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path seed = Path.of(args.length > 0 ? args[0] : "stubs/backend/seed.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        BackendServer server = start(seed, port);
        System.out.println("backend stand-in at " + server.baseUrl() + " (seed " + seed + ")");
    }
}
