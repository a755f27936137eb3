package stubserver;

import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for the identity server at https://api.example (phone ID check by SMS). Its real paths
 * aren't known; api.ApiProvider and this use identity/rsa-key, identity/sms and identity/ci. It hands
 * out its RSA public key, decrypts each request with its private key, "sends" a 6-digit code to the
 * phone number by SMS through the SMS Retriever stand-in (SmsRetrieverClient.sendSms), checks the code
 * within three minutes, and answers with the CI and DI derived from the person's data (ci(), di()).
 */
public class IdentityServer implements HttpHandler {
    private static final long CODE_MS = 3 * 60 * 1000;
    private static final String JUMIN = "\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])[1-8]";

    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> pending = new ConcurrentHashMap<>();

    private IdentityServer() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    /** Serves https://api.example with a new key pair and no pending codes. */
    public static void start() {
        try {
            StubServer.handle("api.example", new IdentityServer());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The CI of a person: the same for every site. */
    public static String ci(String name, String jumin, String phone) {
        return hash("SHA-512", "CI|" + name + "|" + jumin + "|" + phone);
    }

    /** The DI of a person: one per site (hospital). */
    public static String di(String name, String jumin, String phone, String hospitalCd) {
        return hash("SHA-384", "DI|" + hospitalCd + "|" + name + "|" + jumin + "|" + phone);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/identity/rsa-key")) {
            answer.addProperty("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        } else if (path.equals("/identity/sms")) {
            sendCode(JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject(), answer);
        } else if (path.equals("/identity/ci")) {
            checkCode(JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject(), answer);
        } else {
            StubServer.respond(exchange, 404, "");
            return;
        }
        StubServer.respond(exchange, 200, answer.toString());
    }

    private void sendCode(JsonObject request, JsonObject answer) {
        String jumin = decrypt(request.get("jumin"));
        String name = decrypt(request.get("name"));
        String telecom = decrypt(request.get("telecom"));
        String phone = decrypt(request.get("phone"));
        JsonObject data = new JsonObject();
        answer.add("data", data);
        if (jumin == null || !jumin.matches(JUMIN) || name == null || name.trim().isEmpty()
                || telecom == null || !telecom.matches("[123567]") || phone == null || !phone.matches("01\\d{8,9}")) {
            answer.addProperty("resultCode", "0001");
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String requestSeq = UUID.randomUUID().toString();
        String responseSeq = UUID.randomUUID().toString();
        String hospitalCd = request.has("hospitalCd") ? request.get("hospitalCd").getAsString() : "";
        pending.put(requestSeq + responseSeq, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_MS),
                name, jumin, phone, hospitalCd});
        SmsRetrieverClient.sendSms("[Web발신]\n[MCare] 본인확인 인증번호[" + code + "]를 입력해 주세요.");
        answer.addProperty("resultCode", "0000");
        data.addProperty("smsRequestSeq", requestSeq);
        data.addProperty("smsResponseSeq", responseSeq);
    }

    private void checkCode(JsonObject request, JsonObject answer) {
        String key = decrypt(request.get("smsRequestSeq")) + decrypt(request.get("smsResponseSeq"));
        String[] person = pending.get(key);
        if (person == null || System.currentTimeMillis() > Long.parseLong(person[1])) {
            answer.addProperty("code", "0002");
        } else if (!person[0].equals(decrypt(request.get("authNumber")))) {
            answer.addProperty("code", "0001");
        } else {
            pending.remove(key);
            JsonObject data = new JsonObject();
            data.addProperty("ciValue", ci(person[2], person[3], person[4]));
            data.addProperty("diValue", di(person[2], person[3], person[4], person[5]));
            answer.addProperty("code", "0000");
            answer.add("data", data);
        }
    }

    private String decrypt(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getAsString())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
