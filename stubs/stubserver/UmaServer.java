package stubserver;

import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Bytes;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zennelor.nexsign.spec.uaf.common.Version;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.AuthenticatorSignAssertion;
import com.zennelor.nexsign.spec.uaf.protocol.DeregisterAuthenticator;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.DeregistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.MatchCriteria;
import com.zennelor.nexsign.spec.uaf.protocol.OperationHeader;
import com.zennelor.nexsign.spec.uaf.protocol.Policy;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequest;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponse;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationResponseList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.v1tlv.AuthAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.Krd;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.SignedData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import sealerror.DecodeException;
import sealerror.SealCryptoException;

/**
 * Stand-in for the UMA server (https://ncp-nexsign.zennelor.com/nexsign-server/), written from the
 * client's side of the protocol: for {tenant}/{app}/uma/v2/reg, auth, confirm and dereg (req and
 * res), users/{user}/authenticators and users/{user}/sharedtemplates. It issues UAF requests with a
 * fresh challenge under the policy the app names ("finger", "face", "passcode"), checks the UAF
 * responses (final challenge, attestation and assertion signatures, sign counter), keeps the
 * registrations and the offline keys, and issues ID tokens through the RP stand-in. Bodies of the
 * res steps come sealed (SealServer) and their replies go back sealed. A refusal answers 400 with
 * the UMA status code.
 */
public final class UmaServer implements HttpHandler {

    public static final String HOST = "ncp-nexsign.zennelor.com";

    /** The authenticators each policy name accepts (white-box or key store variant) and their user verification. */
    private static final Map<String, List<String>> POLICIES = Map.of(
            "finger", List.of("53D5#8400", "53D5#8500"),
            "face", List.of("53D5#1422", "53D5#1522"),
            "passcode", List.of("53D5#1450", "53D5#1550"));
    private static final Map<String, Integer> USER_VERIFICATION = Map.of("finger", 2, "face", 16, "passcode", 4);
    /** DER header of an X.509 P-256 public key, put before a raw (X9.62) point. */
    private static final byte[] P256_PREFIX = BaseEncoding.base16().lowerCase().decode("3059301306072a8648ce3d020106082a8648ce3d030107034200");

    private static final class Registration {
        final String policy, aaid, keyId, appId;
        final byte[] publicKey;
        int signCounter;

        Registration(String policy, String aaid, String keyId, String appId, byte[] publicKey, int signCounter) {
            this.policy = policy;
            this.aaid = aaid;
            this.keyId = keyId;
            this.appId = appId;
            this.publicKey = publicKey;
            this.signCounter = signCounter;
        }
    }

    private static final class Context {
        final String id = UUID.randomUUID().toString(), user, op, policy, challenge = random();

        Context(String user, String op, String policy) {
            this.user = user;
            this.op = op;
            this.policy = policy;
        }
    }

    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final RpServer rp;
    private final SealServer seal;
    private final Map<String, List<Registration>> registrations = new ConcurrentHashMap<>();
    private final Map<String, Context> contexts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> offlineKeys = new ConcurrentHashMap<>();
    private final Map<String, String> offlineSeeds = new ConcurrentHashMap<>();
    private volatile boolean offlineEnabled;

    public UmaServer(RpServer rp, SealServer seal) {
        this.rp = rp;
        this.seal = seal;
    }

    /**
     * Serves the RP stand-in (auth.example), knowing the given users (ids as the app sends them), and
     * this server, sealing with the profile asset's server id nexsign-uma-s1.
     */
    public static UmaServer start(String... users) {
        RpServer rp = new RpServer();
        for (String user : users) {
            rp.addUser(user);
        }
        try {
            UmaServer uma = new UmaServer(rp, new SealServer("src/main/assets/nexsign-uma-s1.bin", "nexsign-uma-s1"));
            StubServer.handle(RpServer.HOST, rp);
            StubServer.handle(HOST, uma);
            return uma;
        } catch (SealCryptoException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes one more user known to the RP stand-in (id as the app sends it). */
    public void addUser(String user) {
        rp.addUser(user);
    }

    /** Whether the tenant lets its users authenticate offline (keys and seeds handed out at registration). */
    public void setOfflineEnabled(boolean offlineEnabled) {
        this.offlineEnabled = offlineEnabled;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = StubServer.body(exchange);
        SealServer.Exchange sealed = null;
        JsonObject reply = new JsonObject();
        int status = 200;
        try {
            if (path.endsWith("/res")) {
                sealed = seal.open(body);
                body = sealed.clientInfo;
            }
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                throw new Refusal(102002, "Authorization header is missing");
            }
            dispatch(path.substring(path.indexOf("/uma/v2/") + 8),
                    body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject(), reply);
            reply.addProperty("umaStatusCode", 102200);
        } catch (DecodeException e) {
            StubServer.respond(exchange, 400, "not sealed: " + e.getMessage());
            return;
        } catch (Refusal e) {
            status = 400;
            reply = new JsonObject();
            reply.addProperty("umaStatusCode", e.code);
            reply.addProperty("errorMessage", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            reply = new JsonObject();
            reply.addProperty("umaStatusCode", 101001);
            reply.addProperty("errorMessage", String.valueOf(e));
        }
        StubServer.respond(exchange, status, sealed == null ? reply.toString() : sealed.seal(reply.toString()));
    }

    private void dispatch(String step, JsonObject request, JsonObject reply) throws Refusal {
        String[] parts = step.split("/");
        switch (step) {
            case "reg/req":
                registrationRequest(request, reply);
                break;
            case "reg/res":
                registrationResponse(request, reply);
                break;
            case "auth/req":
            case "confirm/req":
            case "dereg/req":
                authenticationRequest(request, reply, parts[0]);
                break;
            case "auth/res":
            case "confirm/res": {
                Context context = context(request, parts[0]);
                verifyAuthentication(context, request.getAsJsonArray("assertions").get(0).getAsJsonObject());
                JsonObject ssoToken = new JsonObject();
                ssoToken.addProperty("ID_TOKEN", rp.issueIdToken(context.user));
                reply.add("ssoToken", ssoToken);
                break;
            }
            case "dereg/res":
                deregistrationResponse(request, reply);
                break;
            default:
                if (parts.length == 3 && parts[0].equals("users")
                        && (parts[2].equals("authenticators") || parts[2].equals("sharedtemplates"))) {
                    authenticators(URLDecoder.decode(parts[1], StandardCharsets.UTF_8), request, reply);
                    break;
                }
                throw new Refusal(211404, "no such step: " + step);
        }
    }

    private static String random() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return BaseEncoding.base64Url().omitPadding().encode(bytes);
    }

    private static byte[] decode(String base64) {
        return Base64.getUrlDecoder().decode(base64.replace('+', '-').replace('/', '_').trim());
    }

    private static String policy(JsonObject request) throws Refusal {
        JsonArray targets = request.getAsJsonArray("targetAuthenticators");
        String policy = targets == null || targets.size() == 0 ? null : targets.get(0).getAsString();
        if (!POLICIES.containsKey(policy)) {
            throw new Refusal(101001, "unknown authenticator policy: " + policy);
        }
        return policy;
    }

    private Context newContext(String user, String op, String policy) {
        Context context = new Context(user, op, policy);
        contexts.put(context.id, context);
        return context;
    }

    /** The pending step the request continues; each is answered once. */
    private Context context(JsonObject request, String op) throws Refusal {
        Context context = contexts.remove(request.get("contextId").getAsString());
        if (context == null || !context.op.equals(op) || !context.user.equals(request.get("username").getAsString())) {
            throw new Refusal(151006, "invalid context id");
        }
        return context;
    }

    private List<Registration> registrations(String user) {
        return registrations.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>());
    }

    private static OperationHeader header(String op, String contextId) {
        return OperationHeader.newBuilder(Version.UPV10, op).setServerData(contextId).build();
    }

    /** A UMA request item carrying a UAF message. */
    private static JsonArray uafRequest(String protocolMessage) {
        JsonObject request = new JsonObject();
        request.addProperty("type", "UAF");
        request.addProperty("value", UafMessage.newBuilder(protocolMessage).build().toJson());
        JsonArray requests = new JsonArray();
        requests.add(request);
        return requests;
    }

    private static String uafResponse(JsonObject assertion) {
        return UafMessage.fromJson(assertion.get("value").getAsString()).getUafProtocolMessage();
    }

    private void registrationRequest(JsonObject request, JsonObject reply) throws Refusal {
        String user = request.get("username").getAsString();
        String policy = policy(request);
        JsonElement code = request.get("authorizationCode");
        if (!user.equals(rp.redeemAuthorizationCode(code == null || code.isJsonNull() ? null : code.getAsString()))) {
            throw new Refusal(113005, "invalid authorization code");
        }
        Context context = newContext(user, "reg", policy);
        MatchCriteria criteria = MatchCriteria.newBuilder().setAaidList(POLICIES.get(policy)).build();
        RegistrationRequest uaf = RegistrationRequest.newBuilder(header("Reg", context.id), context.challenge, user,
                Policy.newBuilder(List.of(List.of(criteria))).build()).build();
        reply.addProperty("contextId", context.id);
        reply.add("requests", uafRequest(RegistrationRequestList.newBuilder(List.of(uaf)).build().toJson()));
        JsonObject extension = new JsonObject();
        extension.addProperty("offlineAuthenticationEnabled", String.valueOf(offlineEnabled));
        extension.addProperty("offlineAuthenticationKeyRegistered", String.valueOf(offlineKeys.containsKey(user)));
        reply.add("extension", extension);
    }

    private static void checkFinalChallenge(String fcParams, byte[] finalChallenge) throws Refusal {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(fcParams.getBytes(StandardCharsets.UTF_8));
            if (!Arrays.equals(hash, finalChallenge)) {
                throw new Refusal(211491, "final challenge does not match");
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean verify(PublicKey key, byte[] data, byte[] signature) {
        try {
            Signature verifier = Signature.getInstance(signature.length == 64 ? "SHA256withECDSAinP1363Format" : "SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static PublicKey publicKey(byte[] encoded) {
        try {
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(
                    encoded.length == 65 ? Bytes.concat(P256_PREFIX, encoded) : encoded));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private void registrationResponse(JsonObject request, JsonObject reply) throws Refusal {
        Context context = context(request, "reg");
        RegistrationResponse response = RegistrationResponseList.fromJson(
                uafResponse(request.getAsJsonArray("assertions").get(0).getAsJsonObject())).getRegistrationResponseList().get(0);
        if (!context.challenge.equals(response.getDecodedFcParams().getServerChallenge())) {
            throw new Refusal(211491, "challenge does not match");
        }
        List<Registration> added = new ArrayList<>();
        for (AuthenticatorRegistrationAssertion assertion : response.getAuthRegAssertionList()) {
            RegAssertion registration = new RegAssertion(decode(assertion.getAssertion()));
            Krd krd = registration.getKrd();
            if (!POLICIES.get(context.policy).contains(krd.getAaid())) {
                throw new Refusal(211492, "authenticator not accepted: " + krd.getAaid());
            }
            checkFinalChallenge(response.getFcParams(), krd.getFinalChallenge());
            PublicKey attestationKey;
            byte[] signature;
            if (registration.getAttestationBasicFull() != null) {
                try {
                    attestationKey = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(
                            registration.getAttestationBasicFull().getAttestationCert())).getPublicKey();
                } catch (GeneralSecurityException e) {
                    throw new Refusal(211496, "attestation certificate: " + e.getMessage());
                }
                signature = registration.getAttestationBasicFull().getSignature();
            } else {
                attestationKey = publicKey(krd.getPublicKey());
                signature = registration.getAttestationBasicSurrogate().getSignature();
            }
            if (attestationKey == null || publicKey(krd.getPublicKey()) == null || !verify(attestationKey, krd.encode(), signature)) {
                throw new Refusal(211496, "attestation signature does not verify");
            }
            added.add(new Registration(context.policy, krd.getAaid(), krd.getEncodedKeyId(),
                    response.getDecodedFcParams().getAppID(), krd.getPublicKey(), krd.getSignCounter()));
        }
        JsonObject extension = request.getAsJsonObject("extension");
        if (extension != null && extension.has("offlinePubKey")) {
            byte[] offlineKey = decode(extension.get("offlinePubKey").getAsString());
            PublicKey key = publicKey(offlineKey);
            if (key == null || !verify(key, context.id.getBytes(StandardCharsets.UTF_8), decode(extension.get("regAssertion").getAsString()))) {
                throw new Refusal(211494, "offline key does not verify");
            }
            offlineKeys.put(context.user, offlineKey);
        }
        List<Registration> userRegistrations = registrations(context.user);
        userRegistrations.removeIf(r -> added.stream().anyMatch(a -> a.keyId.equals(r.keyId)));
        userRegistrations.addAll(added);
        if (offlineEnabled) {
            JsonObject result = new JsonObject();
            String seed = offlineSeeds.computeIfAbsent(context.user, u -> random());
            result.addProperty("offlineSeed", seed);
            result.addProperty("uafRegInfo", regInfo(added));
            reply.add("extension", result);
        }
    }

    private static String regInfo(List<Registration> list) {
        JsonArray info = new JsonArray();
        for (Registration registration : list) {
            JsonObject item = new JsonObject();
            item.addProperty("uafAppId", registration.appId);
            // the key id as the authenticator names it to its user verification (padded base64url)
            item.addProperty("uafKeyId", BaseEncoding.base64Url().encode(decode(registration.keyId)));
            item.addProperty("uafUsrVrfCd", String.valueOf(USER_VERIFICATION.get(registration.policy)));
            item.addProperty("uafAaid", registration.aaid);
            info.add(item);
        }
        return new Gson().toJson(info);
    }

    /** A UAF authentication for the user's keys under the policy (for auth, confirm and before a dereg). */
    private void authenticationRequest(JsonObject request, JsonObject reply, String op) throws Refusal {
        String user = request.get("username").getAsString();
        String policy = policy(request);
        List<List<MatchCriteria>> accepted = new ArrayList<>();
        for (Registration registration : registrations(user)) {
            if (registration.policy.equals(policy)) {
                accepted.add(List.of(MatchCriteria.newBuilder().setAaidList(List.of(registration.aaid))
                        .setKeyIDList(List.of(registration.keyId)).build()));
            }
        }
        if (accepted.isEmpty()) {
            throw new Refusal(151009, "no registered authenticator");
        }
        Context context = newContext(user, op, policy);
        AuthenticationRequest uaf = AuthenticationRequest.newBuilder(header("Auth", context.id), context.challenge,
                Policy.newBuilder(accepted).build()).build();
        reply.addProperty("contextId", context.id);
        reply.addProperty("noAuthentication", false);
        reply.add("nestedRequests", uafRequest(AuthenticationRequestList.newBuilder(List.of(uaf)).build().toJson()));
    }

    private void verifyAuthentication(Context context, JsonObject assertion) throws Refusal {
        AuthenticationResponse response = AuthenticationResponseList.fromJson(uafResponse(assertion))
                .getAuthenticationResponseList().get(0);
        if (!context.challenge.equals(response.getDecodedFcParams().getServerChallenge())) {
            throw new Refusal(211491, "challenge does not match");
        }
        for (AuthenticatorSignAssertion signAssertion : response.getAuthSignAssertionList()) {
            AuthAssertion authentication = new AuthAssertion(decode(signAssertion.getAssertion()));
            SignedData signed = authentication.getSignedData();
            Registration registration = null;
            for (Registration candidate : registrations(context.user)) {
                if (candidate.keyId.equals(signed.getEncodedKeyId()) && candidate.policy.equals(context.policy)) {
                    registration = candidate;
                }
            }
            if (registration == null) {
                throw new Refusal(211481, "unknown key id");
            }
            checkFinalChallenge(response.getFcParams(), signed.getFinalChallenge());
            if (!verify(publicKey(registration.publicKey), signed.encode(), authentication.getSignature())) {
                throw new Refusal(211401, "signature does not verify");
            }
            if (signed.getSignCounter() != 0 && signed.getSignCounter() <= registration.signCounter) {
                throw new Refusal(211401, "sign counter did not advance");
            }
            registration.signCounter = signed.getSignCounter();
        }
    }

    private void deregistrationResponse(JsonObject request, JsonObject reply) throws Refusal {
        Context context = context(request, "dereg");
        verifyAuthentication(context, request.getAsJsonObject("assertion"));
        List<Registration> removed = new ArrayList<>();
        List<DeregisterAuthenticator> authenticators = new ArrayList<>();
        for (Registration registration : registrations(context.user)) {
            if (registration.policy.equals(context.policy)) {
                removed.add(registration);
                authenticators.add(DeregisterAuthenticator.newBuilder(registration.aaid, registration.keyId).build());
            }
        }
        registrations(context.user).removeAll(removed);
        DeregistrationRequest uaf = DeregistrationRequest.newBuilder(header("Dereg", null), authenticators).build();
        reply.add("nestedRequests", uafRequest(DeregistrationRequestList.newBuilder(List.of(uaf)).build().toJson()));
        JsonObject extension = new JsonObject();
        extension.addProperty("uafRegInfo", regInfo(removed));
        if (registrations(context.user).isEmpty() && offlineKeys.remove(context.user) != null) {
            offlineSeeds.remove(context.user);
            extension.addProperty("deleteOfflineKey", "true");
        }
        reply.add("extension", extension);
    }

    /** The user's registered authenticators (among those the device reports, if it reports any). */
    private void authenticators(String user, JsonObject request, JsonObject reply) {
        List<String> discovered = new ArrayList<>();
        JsonArray datas = request.getAsJsonArray("umaAuthenticatorDatas");
        for (JsonElement data : datas == null ? new JsonArray() : datas) {
            discovered.add(data.getAsJsonObject().get("aaid").getAsString());
        }
        JsonArray authenticators = new JsonArray();
        for (Registration registration : registrations(user)) {
            if (datas == null || discovered.contains(registration.aaid)) {
                JsonObject authenticator = new JsonObject();
                authenticator.addProperty("aaid", registration.aaid);
                authenticator.addProperty("userVerification", USER_VERIFICATION.get(registration.policy));
                authenticator.addProperty("policyName", registration.policy);
                authenticator.addProperty("registered", true);
                authenticators.add(authenticator);
            }
        }
        reply.add("authenticators", authenticators);
    }

    /**
     * Checks an offline assertion (the app's OFFLINE_SIGNING_MESSAGE) against the user's offline key and
     * seed: the signature over HMAC(seed, timeStamp + transactionIdHash) + userId + signCount.
     */
    public boolean verifyOfflineAssertion(String user, String signingMessage) {
        byte[] key = offlineKeys.get(user);
        String seed = offlineSeeds.get(user);
        if (key == null || seed == null) {
            return false;
        }
        JsonObject assertion = JsonParser.parseString(new String(Base64.getDecoder().decode(
                URLDecoder.decode(signingMessage, StandardCharsets.UTF_8)), StandardCharsets.UTF_8)).getAsJsonObject();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(seed.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hmac = mac.doFinal((assertion.get("timeStamp").getAsString()
                    + assertion.get("transactionIdHash").getAsString()).getBytes(StandardCharsets.UTF_8));
            byte[] message = Bytes.concat(hmac, user.getBytes(StandardCharsets.UTF_8),
                    assertion.get("signCount").getAsString().getBytes(StandardCharsets.UTF_8));
            return user.equals(assertion.get("userId").getAsString())
                    && verify(publicKey(key), message, Base64.getDecoder().decode(assertion.get("signature").getAsString()));
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
