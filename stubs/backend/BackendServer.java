/*
 * Stand-in for the site's server, used by runs and tests only (no app class depends on it).
 * It answers the calls of the app's ApiService on 127.0.0.1, computing every reply from an
 * in-memory state loaded from a JSON file (see data.json next to this file).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    static class User {
        String id, nome, email, senha, tipo, foto = "", cidade, estado, token;
        boolean assinante, liberado;
        Double lat, lon;
    }

    static class City {
        String id, nome;
    }

    static class State {
        int pos;
        String nome;
        List<City> cidades = new ArrayList<>();
    }

    static class Request {
        String de, para, tipo;
    }

    static class Message {
        String id, de, para, texto;
    }

    static class Pair {
        String de, para;

        Pair() {
        }

        Pair(String de, String para) {
            this.de = de;
            this.para = para;
        }
    }

    static class Data {
        List<User> users = new ArrayList<>();
        List<State> estados = new ArrayList<>();
        List<Request> amizades = new ArrayList<>();
        List<Message> recados = new ArrayList<>();
        List<Pair> paqueras = new ArrayList<>();
        List<Pair> amigos = new ArrayList<>();
    }

    private static final List<String> NEEDS_SESSION = Arrays.asList("GET app/buscar.php",
            "POST app/paquerar.php", "GET app/amizades.php", "POST app/amizades.php",
            "GET app/recados.php", "POST app/token.php", "POST app/foto.php");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final File dataFile;
    private Data data;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, byte[]> lastPhoto = new HashMap<>();
    private int photoSeq;
    private HttpServer server;

    public BackendServer(File data) {
        this.dataFile = data;
        reset();
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public synchronized void reset() {
        try {
            data = gson.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + dataFile, e);
        }
        sessions.clear();
        files.clear();
        lastPhoto.clear();
    }

    public synchronized byte[] photoBytes(String userId) {
        return lastPhoto.get(userId);
    }

    public synchronized String tokenOf(String userId) {
        User u = user(userId);
        return u == null ? null : u.token;
    }

    public synchronized boolean flirted(String fromId, String toId) {
        return has(data.paqueras, fromId, toId);
    }

    public synchronized boolean areFriends(String a, String b) {
        return has(data.amigos, a, b) || has(data.amigos, b, a);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(new File(args.length > 1 ? args[1] : "stubs/backend/data.json"));
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                route(ex);
            }
        } catch (Exception e) {
            send(ex, 500, msg(false, "Erro interno: " + e));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> msg(boolean ok, String text) {
        return obj("sucesso", ok, "mensagem", text);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String part : s.split("&")) {
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static String str(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null ? "" : v.trim();
    }

    // ---- routing ----

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String key = method + " " + path;
        if (method.equals("GET") && path.startsWith("fotos/") && path.endsWith(".png")) {
            byte[] png = files.get(path);
            if (png == null) send(ex, 404, msg(false, "Foto não encontrada"));
            else send(ex, 200, "image/png", png);
            return;
        }
        byte[] body = method.equals("POST") ? readAll(ex.getRequestBody()) : new byte[0];
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        Map<String, String> f = key.equals("POST app/foto.php") ? new HashMap<String, String>()
                : parse(new String(body, StandardCharsets.UTF_8));
        String token = ex.getRequestHeaders().getFirst("Authorization");
        token = token == null ? "" : token.replaceFirst("^Bearer\\s+", "").trim();
        User me = user(sessions.get(token));

        if (key.equals("POST app/usuario.php")) {
            usuario(ex, f, token, me);
        } else if (key.equals("GET app/sair.php")) {
            sessions.remove(token);
            send(ex, 200, msg(true, "Sessão encerrada"));
        } else if (key.equals("POST app/cidades.php")) {
            // Public on purpose: the registration form loads cities before there is a session.
            send(ex, 200, cities(str(f, "estado")));
        } else if (!NEEDS_SESSION.contains(key)) {
            send(ex, 404, msg(false, "Página não encontrada"));
        } else if (me == null) {
            send(ex, 401, msg(false, "Sessão expirada"));
        } else if (key.equals("GET app/buscar.php")) {
            seek(ex, me, q);
        } else if (key.equals("POST app/paquerar.php")) {
            User other = user(str(f, "cod_perfil"));
            if (other == null) {
                send(ex, 404, msg(false, "Perfil não encontrado"));
            } else if (other == me) {
                send(ex, 400, msg(false, "Você não pode paquerar seu próprio perfil"));
            } else {
                if (!has(data.paqueras, me.id, other.id)) data.paqueras.add(new Pair(me.id, other.id));
                send(ex, 200, msg(true, has(data.paqueras, other.id, me.id)
                        ? "Vocês se paqueraram!" : "Paquera enviada para " + other.nome));
            }
        } else if (key.equals("GET app/amizades.php")) {
            List<Object> out = new ArrayList<>();
            for (Request r : data.amizades) {
                User from = user(r.de);
                if (!me.id.equals(r.para) || from == null) continue;
                out.add(obj("cod_perfil_de", from.id, "label", from.nome + " quer ser seu amigo", "tipo", r.tipo,
                        "nme_perfil", from.nome, "cod_perfil", me.id, "foto_perfil_full_path", fullPath(from),
                        "acao_aceitar", "aceitaramizade", "acao_recusa", "recusaramizade"));
            }
            send(ex, 200, out);
        } else if (key.equals("POST app/amizades.php")) {
            answerFriendship(ex, me, f);
        } else if (key.equals("GET app/recados.php")) {
            List<Object> out = new ArrayList<>();
            for (Message m : data.recados) {
                User from = user(m.de);
                if (!me.id.equals(m.para) || from == null) continue;
                out.add(obj("cod_recado", m.id, "txt_recado", m.texto, "nme_perfil", from.nome,
                        "cod_perfil", from.id, "foto_perfil_full_path", fullPath(from)));
            }
            send(ex, 200, out);
        } else if (key.equals("POST app/token.php")) {
            String t = str(f, "token");
            if (t.isEmpty()) {
                send(ex, 400, msg(false, "Token inválido"));
            } else {
                me.token = t;
                send(ex, 200, msg(true, "Token atualizado"));
            }
        } else {
            if (body.length == 0) {
                send(ex, 400, msg(false, "Nenhuma imagem enviada"));
                return;
            }
            String rel = "fotos/" + me.id + "-" + (++photoSeq) + ".png";
            files.put(rel, body);
            lastPhoto.put(me.id, body);
            me.foto = rel;
            send(ex, 200, msg(true, fullPath(me)));
        }
    }

    private void usuario(HttpExchange ex, Map<String, String> f, String token, User me) throws IOException {
        String acao = str(f, "acao"), email = str(f, "email"), senha = f.containsKey("senha") ? f.get("senha") : "";
        if (acao.equals("logar")) {
            if (email.isEmpty() && senha.isEmpty()) {
                if (me == null) {
                    send(ex, 200, msg(false, "Sessão expirada"));
                    return;
                }
            } else {
                User u = byEmail(email);
                if (u == null || !u.senha.equals(senha)) {
                    send(ex, 200, msg(false, "E-mail ou senha inválidos"));
                    return;
                }
                me = u;
                token = newSession(u);
            }
            if (!str(f, "token_firebase").isEmpty()) me.token = str(f, "token_firebase");
            send(ex, 200, loginReply(me, token));
        } else if (acao.equals("cadastrar")) {
            for (String field : new String[]{"nome", "email", "senha", "tipo_perfil", "estado", "cidade"}) {
                if (str(f, field).isEmpty() || str(f, field).endsWith("|")) {
                    send(ex, 200, msg(false, "<b>Preencha o campo " + field + ".</b>"));
                    return;
                }
            }
            if (byEmail(email) != null) {
                send(ex, 200, msg(false, "<b>Este e-mail já está cadastrado.</b>"));
                return;
            }
            User u = new User();
            int max = 0;
            for (User o : data.users) max = Math.max(max, Integer.parseInt(o.id));
            u.id = String.valueOf(max + 1);
            u.nome = str(f, "nome");
            u.email = email;
            u.senha = senha;
            u.tipo = str(f, "tipo_perfil");
            u.estado = afterBar(str(f, "estado"));
            u.cidade = afterBar(str(f, "cidade"));
            u.token = str(f, "token_firebase").isEmpty() ? null : str(f, "token_firebase");
            data.users.add(u);
            send(ex, 200, loginReply(u, newSession(u)));
        } else if (acao.equals("recuperarsenha")) {
            User u = byEmail(email);
            if (u == null) send(ex, 404, msg(false, "E-mail não encontrado"));
            else send(ex, 200, msg(true, "Enviamos as instruções para " + u.email));
        } else {
            send(ex, 400, msg(false, "Ação inválida"));
        }
    }

    private void answerFriendship(HttpExchange ex, User me, Map<String, String> f) throws IOException {
        String acao = str(f, "acao"), from = str(f, "cod_perfil");
        boolean accept = acao.equals("aceitaramizade");
        if (!accept && !acao.equals("recusaramizade")) {
            send(ex, 400, msg(false, "Ação inválida"));
            return;
        }
        for (Request r : data.amizades) {
            if (r.de.equals(from) && r.para.equals(me.id)) {
                data.amizades.remove(r);
                if (accept && !areFriends(from, me.id)) data.amigos.add(new Pair(from, me.id));
                send(ex, 200, msg(true, accept ? "Amizade aceita" : "Solicitação recusada"));
                return;
            }
        }
        send(ex, 404, msg(false, "Solicitação de amizade não encontrada"));
    }

    private void seek(HttpExchange ex, User me, Map<String, String> q) throws IOException {
        double lat, lon, max;
        try {
            lat = Double.parseDouble(str(q, "lat"));
            lon = Double.parseDouble(str(q, "lon"));
        } catch (NumberFormatException e) {
            send(ex, 400, msg(false, "Localização inválida"));
            return;
        }
        try {
            max = Double.parseDouble(str(q, "distancia"));
            if (!(max > 0)) max = Double.MAX_VALUE;
        } catch (NumberFormatException e) {
            max = Double.MAX_VALUE;
        }
        List<Object[]> found = new ArrayList<>();
        for (User u : data.users) {
            if (u == me || !u.liberado || u.lat == null || u.lon == null) continue;
            double d = haversine(lat, lon, u.lat, u.lon);
            if (d <= max) found.add(new Object[]{d, u});
        }
        found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        List<Object> out = new ArrayList<>();
        for (Object[] e : found) {
            double d = (Double) e[0];
            User u = (User) e[1];
            out.add(obj("cod_perfil", u.id, "nme_perfil", u.nome, "cod_tipo_perfil", u.tipo,
                    "foto_perfil_full_path", fullPath(u), "paquerado", has(data.paqueras, u.id, me.id),
                    "distancia", d < 1 ? "< 1 km" : Math.round(d) + " km", "nme_cidade", u.cidade,
                    "nme_estado", u.estado));
        }
        send(ex, 200, out);
    }

    private List<City> cities(String estado) {
        String name = afterBar(estado);
        for (State s : data.estados) if (s.nome.equalsIgnoreCase(name)) return s.cidades;
        String pos = estado.contains("|") ? estado.substring(0, estado.indexOf('|')) : estado;
        for (State s : data.estados) if (String.valueOf(s.pos).equals(pos.trim())) return s.cidades;
        return new ArrayList<>();
    }

    // ---- state helpers ----

    private Map<String, Object> loginReply(User u, String token) {
        Map<String, Object> perfil = obj("cod_perfil", u.id, "nme_perfil", u.nome, "foto_perfil", u.foto,
                "foto_perfil_full_path", fullPath(u), "assinante", u.assinante, "flg_liberarperfilsite", u.liberado);
        return obj("sucesso", true, "mensagem", token, "perfil", perfil,
                "redirecionar", u.liberado ? "inicio.php" : "perfil-editar.php");
    }

    private String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    private String fullPath(User u) {
        return u.foto == null || u.foto.isEmpty() ? "" : url() + u.foto;
    }

    private User user(String id) {
        if (id != null) for (User u : data.users) if (u.id.equals(id)) return u;
        return null;
    }

    private User byEmail(String email) {
        for (User u : data.users) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static boolean has(List<Pair> pairs, String de, String para) {
        for (Pair p : pairs) if (p.de.equals(de) && p.para.equals(para)) return true;
        return false;
    }

    private static String afterBar(String s) {
        return s.substring(s.indexOf('|') + 1).trim();
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
