/*
 * Stand-in for the prison back-end server (HTTP API and SIP server) that cannot be had.
 * One program: the HTTP API of the app's Api and PrisonListApi (HttpApi), the SIP registrar and
 * far end (SipServer), and the state they share (prisons, family members, SMS codes, records),
 * seeded from stubs/backend/data.json and kept in memory for the life of the process.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class PrisonBackend {

    /** How long an SMS code can be used. */
    static final long CODE_VALID_MS = 5 * 60 * 1000L;

    private static PrisonBackend running;

    private final JsonObject data;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();        // phone -> code still usable
    private final Map<String, Long> codeExpiry = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();    // phone -> last code sent
    private final SecureRandom random = new SecureRandom();
    private HttpApi http;
    private SipServer sip;

    private PrisonBackend(JsonObject data) {
        this.data = data;
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("phone").getAsString(), user.getAsJsonObject());
        }
    }

    /**
     * Starts the HTTP API (port backend.httpPort, 9528) and the SIP server (backend.sipHost :
     * backend.sipPort, 127.0.0.1:5060) once per JVM; later calls return the running one.
     */
    public static synchronized PrisonBackend start() {
        if (running != null) {
            return running;
        }
        PrisonBackend backend;
        try (Reader in = Files.newBufferedReader(
                new File(System.getProperty("backend.data", "stubs/backend/data.json")).toPath(),
                StandardCharsets.UTF_8)) {
            backend = new PrisonBackend(new JsonParser().parse(in).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the back-end data file", e);
        }
        try {
            backend.http = new HttpApi(backend, Integer.getInteger("backend.httpPort", 9528),
                    new File(System.getProperty("backend.files", "target/backend-files")));
            backend.sip = new SipServer(backend, System.getProperty("backend.sipHost", "127.0.0.1"),
                    Integer.getInteger("backend.sipPort", 5060));
        } catch (Exception e) {
            backend.stop();
            throw new IllegalStateException("cannot start the back-end: " + e, e);
        }
        running = backend;
        return backend;
    }

    public void stop() {
        synchronized (PrisonBackend.class) {
            if (http != null) {
                http.stop();
            }
            if (sip != null) {
                sip.stop();
            }
            if (running == this) {
                running = null;
            }
        }
    }

    /** The last code sent to that phone, or null. */
    public synchronized String smsCode(String phone) {
        return lastCodes.get(phone);
    }

    public SipServer sip() {
        return sip;
    }

    // ---- state shared by the HTTP API and the SIP server ----

    JsonArray prisons() {
        return data.getAsJsonArray("prisons");
    }

    String callerNumber() {
        return data.get("callerNumber").getAsString();
    }

    /** Makes a new 6-digit code for the phone and shows it, as an SMS gateway would send it. */
    synchronized String sendCode(String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        codeExpiry.put(phone, System.currentTimeMillis() + CODE_VALID_MS);
        lastCodes.put(phone, code);
        System.out.println("[SMS] " + phone + " -> " + code);
        return code;
    }

    synchronized boolean codeValid(String phone, String code) {
        Long expiry = codeExpiry.get(phone);
        return code != null && code.equals(codes.get(phone))
                && expiry != null && expiry > System.currentTimeMillis();
    }

    synchronized void consumeCode(String phone) {
        codes.remove(phone);
        codeExpiry.remove(phone);
    }

    synchronized JsonObject user(String phone) {
        return phone == null ? null : users.get(phone);
    }

    /** Adds a family member; false when the phone is taken. */
    synchronized boolean addUser(JsonObject user) {
        String phone = user.get("phone").getAsString();
        if (users.containsKey(phone)) {
            return false;
        }
        user.addProperty("sipPassword", newSipPassword());
        user.add("msgRecords", new JsonArray());
        user.add("rechargeRecords", new JsonArray());
        user.add("callRecords", new JsonArray());
        users.put(phone, user);
        return true;
    }

    private String newSipPassword() {
        StringBuilder sb = new StringBuilder();
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        for (int i = 0; i < 10; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** The user's SIP password, or null for an unknown user. */
    synchronized String sipPassword(String phone) {
        JsonObject user = user(phone);
        return user == null ? null : user.get("sipPassword").getAsString();
    }

    /** Appends a call the SIP server carried: started at startMs, lasted seconds. */
    synchronized void addCallRecord(String phone, long startMs, long seconds) {
        JsonObject user = user(phone);
        if (user == null) {
            return;
        }
        double rate = data.get("ratePerMinute").getAsDouble();
        JsonObject record = new JsonObject();
        record.addProperty("dateOfCall", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(startMs)));
        record.addProperty("callDuration", String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60));
        // Charged by started minute.
        record.addProperty("money", Math.round((seconds + 59) / 60 * rate * 100) / 100.0);
        user.getAsJsonArray("callRecords").add(record);
    }

    /**
     * The README start: both servers, the SMS codes on the console, and the console commands
     * "ring <phone> [video]", "hangup <phone>", "quit".
     */
    public static void main(String[] args) throws Exception {
        PrisonBackend backend = start();
        System.out.println("Prison back-end stand-in running");
        System.out.println("  HTTP API  https://0.0.0.0:" + backend.http.port()
                + "  (prison list /campus/system/app/school/select, API /campus/app/..., files /campus/files/...)");
        System.out.println("  SIP       udp " + backend.sip.address());
        System.out.println("Commands: ring <phone> [video] | hangup <phone> | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if ("quit".equals(words[0])) {
                backend.stop();
                System.exit(0);
            } else if ("ring".equals(words[0]) && words.length >= 2) {
                String callId = backend.sip.ring(words[1], words.length >= 3 && "video".equals(words[2]));
                System.out.println(callId == null ? words[1] + " is not registered" : "ringing " + words[1] + " (" + callId + ")");
            } else if ("hangup".equals(words[0]) && words.length >= 2) {
                System.out.println(backend.sip.hangup(words[1]) ? "hung up " + words[1] : "no call with " + words[1]);
            } else if (!words[0].isEmpty()) {
                System.out.println("Commands: ring <phone> [video] | hangup <phone> | quit");
            }
        }
        // No console (started in the background): keep serving until the process is ended.
        Thread.currentThread().join();
    }
}
