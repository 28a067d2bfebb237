/*
 * Stand-in for the clinic API server, which cannot be had here. It answers the calls the app makes
 * (multipart/form-data POSTs to account.php and patients.php) from a plain data file, and keeps
 * what it is sent in memory for as long as it runs. Its data file, one record a line, '|' between
 * fields, '#' starting a comment:
 *   clinic|<clinic name>
 *   doctor|<dr_id>|<name>|<email>|<password>|<right>,<right>,...
 *   patient|<pt_id>|<name>
 *   folder|<pt_id>|<pfolder_id>|<folder name>|<image count>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ClinicApiServer {

    /** A record that add_record stored: the file's bytes with the date and description sent. */
    public static class Record {
        public final byte[] file;
        public final String date;
        public final String description;

        Record(byte[] file, String date, String description) {
            this.file = file;
            this.date = date;
            this.description = description;
        }
    }

    static class Folder {
        String id;
        String name;
        int imageCount;
        final List<Record> records = new ArrayList<>();
    }

    static class Patient {
        String id;
        String name;
        final List<Folder> folders = new ArrayList<>();
    }

    private String clinicName = "";
    private final List<String[]> doctors = new ArrayList<>();
    private final Map<String, Patient> patients = new LinkedHashMap<>();
    private final Map<String, String[]> doctorsByToken = new HashMap<>();
    private final HttpServer server;

    /** Loads the data file and serves it on 127.0.0.1 at the given port (0: any free port). */
    public ClinicApiServer(File dataFile, int port) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\|", -1);
            switch (line.startsWith("#") ? "" : f[0]) {
                case "clinic":
                    clinicName = f[1];
                    break;
                case "doctor":
                    doctors.add(f);
                    break;
                case "patient":
                    Patient patient = new Patient();
                    patient.id = f[1];
                    patient.name = f[2];
                    patients.put(patient.id, patient);
                    break;
                case "folder":
                    Folder folder = new Folder();
                    folder.id = f[2];
                    folder.name = f[3];
                    folder.imageCount = Integer.parseInt(f[4]);
                    patients.get(f[1]).folders.add(folder);
                    break;
                default:
                    break;
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/mobile/", this::handle);
        server.start();
    }

    /** The base address the app's URLS needs, with its trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/mobile/";
    }

    /** What add_record stored in a folder so far. */
    public synchronized List<Record> records(String folderId) {
        for (Patient patient : patients.values()) {
            for (Folder folder : patient.folders) {
                if (folder.id.equals(folderId)) {
                    return new ArrayList<>(folder.records);
                }
            }
        }
        return new ArrayList<>();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String method = query != null && query.startsWith("method=") ? query.substring(7) : "";
        String call = path.substring(path.lastIndexOf('/') + 1) + "?" + method;
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        JSONObject reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || contentType == null
                    || !contentType.startsWith("multipart/form-data")) {
                throw new ApiError("Only multipart/form-data POST requests are served.");
            }
            parseMultipart(body, contentType, fields, files);
            JSONObject response;
            if (call.equals("account.php?login")) {
                response = login(fields);
            } else {
                if (!doctorsByToken.containsKey(fields.get("user_token"))) {
                    throw new ApiError("Invalid user token. Please log in again.");
                }
                switch (call) {
                    case "patients.php?get_patient_list":
                        response = patientList(fields);
                        break;
                    case "patients.php?get_folders":
                        response = folders(fields);
                        break;
                    case "patients.php?add_record":
                        response = addRecord(fields, files);
                        break;
                    default:
                        throw new ApiError("Unknown call: " + call);
                }
            }
            reply = new JSONObject().put("success", true).put("response", response);
        } catch (ApiError | JSONException e) {
            try {
                reply = new JSONObject().put("success", false)
                        .put("error", new JSONObject().put("message", e.getMessage()));
            } catch (JSONException impossible) {
                throw new IOException(impossible);
            }
        }
        send(exchange, reply.toString());
    }

    private JSONObject login(Map<String, String> fields) throws JSONException, ApiError {
        for (String[] doctor : doctors) {
            if (doctor[3].equals(fields.get("email")) && doctor[4].equals(fields.get("password"))) {
                String token = UUID.randomUUID().toString();
                doctorsByToken.put(token, doctor);
                JSONArray rights = new JSONArray();
                for (String right : doctor[5].split(",")) {
                    if (!right.isEmpty()) {
                        rights.put(right);
                    }
                }
                return new JSONObject().put("usertoken", token)
                        .put("doctor", new JSONObject().put("dr_id", doctor[1]).put("dr_name", doctor[2])
                                .put("dr_email", doctor[3]).put("rights", rights))
                        .put("clinic", new JSONObject().put("clinic_name", clinicName));
            }
        }
        throw new ApiError("Wrong email or password.");
    }

    private JSONObject patientList(Map<String, String> fields) throws JSONException, ApiError {
        String filter = fields.containsKey("filter") ? fields.get("filter").toLowerCase() : "";
        int offset = number(fields, "offset");
        int limit = number(fields, "limit");
        List<Patient> matching = new ArrayList<>();
        for (Patient patient : patients.values()) {
            if (patient.name.toLowerCase().contains(filter)) {
                matching.add(patient);
            }
        }
        matching.sort(Comparator.comparing(patient -> patient.name.toLowerCase()));
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(offset + limit, matching.size()); i++) {
            page.put(new JSONObject().put("pt_id", matching.get(i).id).put("pt_name", matching.get(i).name));
        }
        return new JSONObject().put("patients", page);
    }

    private JSONObject folders(Map<String, String> fields) throws JSONException, ApiError {
        JSONArray folders = new JSONArray();
        for (Folder folder : patient(fields).folders) {
            folders.put(new JSONObject().put("pfolder_id", folder.id).put("pfolder_name", folder.name)
                    .put("pfolder_imagecount", folder.imageCount + folder.records.size()));
        }
        return new JSONObject().put("folders", folders);
    }

    private JSONObject addRecord(Map<String, String> fields, Map<String, byte[]> files) throws JSONException, ApiError {
        for (Folder folder : patient(fields).folders) {
            if (folder.id.equals(fields.get("pfolder_id"))) {
                if (!files.containsKey("Filedata") || !fields.containsKey("date")) {
                    throw new ApiError("The record needs a file and a date.");
                }
                folder.records.add(new Record(files.get("Filedata"), fields.get("date"), fields.get("description")));
                return new JSONObject().put("pfolder_imagecount", folder.imageCount + folder.records.size());
            }
        }
        throw new ApiError("Unknown folder.");
    }

    private Patient patient(Map<String, String> fields) throws ApiError {
        Patient patient = patients.get(fields.get("pt_id"));
        if (patient == null) {
            throw new ApiError("Unknown patient.");
        }
        return patient;
    }

    private static int number(Map<String, String> fields, String name) throws ApiError {
        try {
            return Integer.parseInt(fields.get(name));
        } catch (NumberFormatException e) {
            throw new ApiError("The " + name + " must be a number.");
        }
    }

    /** Splits a multipart/form-data body into its text fields and its file parts. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> fields,
                                       Map<String, byte[]> files) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (!part.startsWith("\r\n") || headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name, bytes);
            } else {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static class ApiError extends Exception {
        ApiError(String message) {
            super(message);
        }
    }
}
