/*
 * Stand-in for the servers the app calls, which can't be had here: its web API
 * (GetVersionCode, GetTimeStamp2, UserLoginAll), the update file click.apk, and the IP location
 * service. Written from the app's calls alone; plain JDK, port 8089 on 127.0.0.1.
 *
 * Run from the project folder: java stubs/webapi/WebApiStub.java [versionCode [apkFile]]
 * Users come from stubs/users.txt (name password shengfen shengfenCode), caller addresses from
 * stubs/locations.txt (address province city).
 */
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebApiStub
{
    public static final int PORT = 8089;
    static final String SALT = "YOUR_SIGNING_SALT";

    public volatile int versionCode;
    public volatile Path apkFile;
    /** name -> {password, shengfen, shengfenCode} */
    public final Map<String, String[]> users;
    /** caller address -> {province, city} */
    public final Map<String, String[]> locations;
    /** the body of the last login that reached the user check */
    public volatile Map<String, String> lastLogin;

    public WebApiStub(int versionCode, Path apkFile, Path usersFile, Path locationsFile) throws IOException
    {
        this.versionCode = versionCode;
        this.apkFile = apkFile;
        this.users = readTable(usersFile);
        this.locations = readTable(locationsFile);
    }

    public static void main(String[] args) throws IOException
    {
        int versionCode = args.length > 0 ? Integer.parseInt(args[0]) : 1;
        Path apk = args.length > 1 ? Path.of(args[1]) : null;
        new WebApiStub(versionCode, apk, Path.of("stubs/users.txt"), Path.of("stubs/locations.txt")).start();
        System.out.println("web API stand-in on http://127.0.0.1:" + PORT + "/ (version code " + versionCode + ")");
    }

    /** Each line: a key and its values, split on white space; # starts a comment. */
    public static Map<String, String[]> readTable(Path file) throws IOException
    {
        Map<String, String[]> table = new ConcurrentHashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
        {
            String[] parts = line.trim().split("\\s+");
            if (parts.length > 1 && !parts[0].startsWith("#"))
            {
                String[] values = new String[parts.length - 1];
                System.arraycopy(parts, 1, values, 0, values.length);
                table.put(parts[0], values);
            }
        }
        return table;
    }

    public void start() throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/api/webapi/GetVersionCode", ex -> send(ex, 200, String.valueOf(versionCode)));
        server.createContext("/api/webapi/GetTimeStamp2", ex -> send(ex, 200, String.valueOf(System.currentTimeMillis() / 1000)));
        server.createContext("/api/webapi/UserLoginAll", this::login);
        server.createContext("/click.apk", this::apk);
        server.createContext("/ws/location/v1/ip", this::location);
        server.start();
    }

    private void login(HttpExchange ex) throws IOException
    {
        Map<String, String> body = jsonStrings(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String signed = body.get("userName") + body.get("pwd") + body.get("Dip") + body.get("DcomputerName")
                + body.get("DSystemUserName") + body.get("DIsAdministrator") + body.get("timeStamp") + SALT;
        if (!sha512(signed).equals(ex.getRequestHeaders().getFirst("gen")))
        {
            send(ex, 403, "GenWrong");
            return;
        }
        lastLogin = body;
        String[] user = users.get(body.get("userName"));
        if (user == null)
        {
            send(ex, 200, "UserNameWrong");
        }
        else if (!user[0].equals(body.get("pwd")))
        {
            send(ex, 200, "PWDWrong");
        }
        else
        {
            send(ex, 200, "{\"result\":\"LoginSuccess\",\"shengfen\":\"" + user[1] + "\",\"shengfenCode\":\"" + user[2] + "\"}");
        }
    }

    private void apk(HttpExchange ex) throws IOException
    {
        Path file = apkFile;
        if (file == null || !Files.isRegularFile(file))
        {
            send(ex, 404, "no update file");
            return;
        }
        send(ex, 200, Files.readAllBytes(file));
    }

    private void location(HttpExchange ex) throws IOException
    {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        String[] place = locations.get(ip);
        if (place == null)
        {
            send(ex, 200, "{\"status\":375,\"message\":\"unknown address " + ip + "\"}");
            return;
        }
        send(ex, 200, "{\"status\":0,\"message\":\"query ok\",\"result\":{\"ip\":\"" + ip
                + "\",\"ad_info\":{\"nation\":\"中国\",\"province\":\"" + place[0] + "\",\"city\":\"" + place[1] + "\"}}}");
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(ex, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException
    {
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /** The members of a flat JSON object whose values are all strings, as the app's login body is. */
    static Map<String, String> jsonStrings(String json)
    {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < json.length(); i++)
        {
            if (json.charAt(i) != '"')
            {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (i++; json.charAt(i) != '"'; i++)
            {
                char c = json.charAt(i);
                if (c == '\\')
                {
                    c = json.charAt(++i);
                    switch (c)
                    {
                        case 'u': c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16); i += 4; break;
                        case 'n': c = '\n'; break;
                        case 't': c = '\t'; break;
                        case 'r': c = '\r'; break;
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        default: break;
                    }
                }
                sb.append(c);
            }
            strings.add(sb.toString());
        }
        Map<String, String> members = new HashMap<>();
        for (int k = 0; k + 1 < strings.size(); k += 2)
        {
            members.put(strings.get(k), strings.get(k + 1));
        }
        return members;
    }

    static String sha512(String text)
    {
        try
        {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8)));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
