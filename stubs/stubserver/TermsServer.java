package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

/**
 * Stand-in for the terms server at https://admin-api.example: GET /admin-api/api/terms/v4/MCAREH01
 * ?type=<carrier> with the header hospitalCd answers the carrier terms that the phone ID check asks the
 * user to accept (three required, one optional), or an error body (telecom.agree.LHErrorMagRes).
 */
public class TermsServer implements HttpHandler {
    private static final String[][] TERMS = {
            {"개인정보 수집·이용 동의", "true"},
            {"고유식별정보 처리 동의", "true"},
            {"통신사 이용약관 동의", "true"},
            {"본인확인 결과 알림 수신 동의", "false"},
    };

    public static void start() {
        StubServer.handle("admin-api.example", new TermsServer());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        long start = System.currentTimeMillis();
        String hospitalCd = exchange.getRequestHeaders().getFirst("hospitalCd");
        String query = exchange.getRequestURI().getRawQuery();
        String type = query != null && query.startsWith("type=")
                ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : null;
        if (!exchange.getRequestURI().getPath().equals("/admin-api/api/terms/v4/MCAREH01")) {
            StubServer.respond(exchange, 404, error(404, "NOT_FOUND"));
        } else if (!"11100800".equals(hospitalCd) || type == null || type.isEmpty()) {
            StubServer.respond(exchange, 400, error(400, hospitalCd == null ? "HOSPITAL_CD_REQUIRED" : "BAD_REQUEST"));
        } else {
            JsonArray body = new JsonArray();
            for (int i = 0; i < TERMS.length; i++) {
                JsonObject term = new JsonObject();
                term.addProperty("id", i + 1);
                term.addProperty("name", TERMS[i][0]);
                term.addProperty("contents", "<p>" + type + " " + TERMS[i][0] + "</p><p>본인확인을 위해 이름, 생년월일, 성별, "
                        + "휴대폰 번호를 " + type + " 및 본인확인기관에 제공합니다.</p>");
                term.addProperty("required", Boolean.parseBoolean(TERMS[i][1]));
                term.addProperty("order", i + 1);
                term.addProperty("type", type);
                term.addProperty("version", 1);
                term.addProperty("hospitalCd", hospitalCd);
                term.addProperty("hospitalName", "MCare 병원");
                body.add(term);
            }
            JsonObject answer = new JsonObject();
            answer.add("body", body);
            answer.addProperty("bodyType", "LIST");
            answer.add("errors", new JsonArray());
            answer.addProperty("message", "OK");
            answer.addProperty("status", "OK");
            answer.addProperty("timestamp", Instant.now().toString());
            answer.addProperty("elapsedTime", System.currentTimeMillis() - start);
            StubServer.respond(exchange, 200, answer.toString());
        }
    }

    private static String error(int status, String code) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("code", code);
        JsonArray errors = new JsonArray();
        errors.add(code);
        error.add("errors", errors);
        return error.toString();
    }
}
