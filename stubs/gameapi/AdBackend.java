package gameapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalor.common.RC4Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the game's ad backend (a game's server, not rebuilt), on 127.0.0.1. Requests and
 * answers are RC4-encrypted JSON. /cubecraft answers code 200 with the data that the settings file
 * holds for the request's pkg, or code 300 for a package it does not list; /idata and /iposition
 * print each report as one line and answer code 200. A request that does not decrypt to JSON gets
 * HTTP 400.
 * Usage: AdBackend [port, 0 picks a free one] [settings file, default stubs/gameapi/ad_config.json]
 */
public class AdBackend {

    public static HttpServer start(int port, Path settings, PrintStream out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cubecraft", exchange -> handle(exchange, request -> {
            JSONObject data = JSON.parseObject(Files.readString(settings)).getJSONObject(request.getString("pkg"));
            JSONObject answer = new JSONObject();
            answer.put("code", data == null ? 300 : 200);
            answer.put("data", data);
            return answer;
        }));
        for (String report : new String[]{"/idata", "/iposition"}) {
            server.createContext(report, exchange -> handle(exchange, request -> {
                out.println(report + " " + request.toJSONString());
                JSONObject answer = new JSONObject();
                answer.put("code", 200);
                return answer;
            }));
        }
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Answer answer) throws IOException {
        int status = 200;
        String body = "";
        try {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject json = JSON.parseObject(RC4Util.decryRC4(request, RC4Util.KEY1, "utf-8"));
            body = RC4Util.encryRC4String(answer.to(json).toJSONString(), RC4Util.KEY1, "utf-8");
        } catch (RuntimeException e) {
            status = 400;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    interface Answer {
        JSONObject to(JSONObject request) throws IOException;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path settings = Paths.get(args.length > 1 ? args[1] : "stubs/gameapi/ad_config.json");
        HttpServer server = start(port, settings, System.out);
        System.out.println("AdBackend on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
