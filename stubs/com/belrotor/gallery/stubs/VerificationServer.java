/*
 * Stand-in for the email-verification server (https://api.example/smallapi/service): issues a random
 * code per email, prints it as if mailed, and answers POST .../verify_my_code (form fields email,
 * password) with {"flag":true} only for that code. Plain JDK, bound to 127.0.0.1.
 */
package com.belrotor.gallery.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class VerificationServer {

    private final HttpServer server;
    private final Map<String, String> codes = new HashMap<String, String>();

    private VerificationServer(int port, String... emails) throws IOException {
        SecureRandom random = new SecureRandom();
        for (String email : emails) {
            codes.put(email, String.format("%06d", random.nextInt(1000000)));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean flag = false;
                if (exchange.getRequestURI().getPath().endsWith("/verify_my_code")) {
                    Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    String code = codes.get(form.get("email"));
                    flag = code != null && code.equals(form.get("password"));
                }
                byte[] body = ("{\"flag\":" + flag + "}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public static VerificationServer start(int port, String... emails) throws IOException {
        return new VerificationServer(port, emails);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String codeFor(String email) {
        return codes.get(email);
    }

    public void stop() {
        server.stop(0);
    }

    /** args[0] = port (0 = any free one), args[1..] = the emails to issue codes for. */
    public static void main(String[] args) throws IOException {
        String[] emails = new String[args.length - 1];
        System.arraycopy(args, 1, emails, 0, emails.length);
        VerificationServer server = start(Integer.parseInt(args[0]), emails);
        for (String email : emails) {
            System.out.println("code for " + email + ": " + server.codeFor(email));
        }
        System.out.println("verification server on http://127.0.0.1:" + server.getPort() + "/smallapi/service");
    }
}
