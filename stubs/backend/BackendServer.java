/*
 * Stands in for the site's server, http://www.travel-app.example, which can't be had: the account,
 * captcha, SMS, invitee, follow and share endpoints the app calls, on the JDK's own HTTP server.
 * Accounts and sessions (keyed by aa+bb) live in memory; each captcha and SMS code it issues is
 * printed, standing in for the image the user reads and for the SMS gateway.
 */
package backend;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {

    static class Account {
        String id, key, pwd, inviter, nick_name, avatar, age, weight, height, country, province, city;
        Set<String> follows = new HashSet<>();
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // 登录名 -> 账号，按注册顺序
    private final Map<String, Account> sessions = new HashMap<>();
    private int nextId = 1001;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static BackendServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening at " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String captchaCode(String aa, String bb) {
        return captchas.get(aa + "|" + bb);
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
            String path = ex.getRequestURI().getPath();
            if (path.equals("/utility/captcha/index")) {
                byte[] png = captcha(p.get("aa") + "|" + p.get("bb"));
                ex.getResponseHeaders().set("Content-Type", "image/png");
                send(ex, 200, png);
                return;
            }
            Object answer = answer(path, p, "http://" + ex.getRequestHeaders().getFirst("Host"));
            if (answer == null) {
                send(ex, 404, "not found".getBytes("UTF-8"));
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, 200, new GsonBuilder().disableHtmlEscaping().create().toJson(answer).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private Object answer(String path, Map<String, String> p, String site) {
        String session = p.get("aa") + "|" + p.get("bb");
        Account me = sessions.get(session);
        switch (path) {
            case "/ajax/send_sms_code": {
                String mobile = p.get("mobile");
                if (empty(mobile)) return result(false, "手机号码不能为空");
                if (!captchaOk(session, p.get("verify_code"))) return result(false, "图片验证码错误");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                System.out.println("sms code for " + mobile + ": " + code);
                return result(true, "短信已发送");
            }
            case "/account/do_register": {
                String mobile = p.get("mobile");
                String bad = check(mobile, p.get("sms_verify"), p.get("user_pwd"), p.get("user_pwd_confirm"));
                if (bad == null && accounts.containsKey(mobile)) bad = "该手机号已注册";
                if (bad != null) return result(false, bad);
                smsCodes.remove(mobile);
                Account a = create(mobile, p.get("user_pwd"));
                if (byId(p.get("fromid")) != null) a.inviter = p.get("fromid");
                sessions.put(session, a);
                return result(true, "注册成功");
            }
            case "/account/do_login_test": {
                Account a = accounts.get(p.get("user_key"));
                String pwd = p.get("user_pwd");
                if (empty(pwd)) { // 短信验证码登录
                    if (!captchaOk(session, p.get("verify_code"))) return result(false, "图片验证码错误");
                    if (!smsOk(p.get("user_key"), p.get("sms_verify"))) return result(false, "短信验证码错误");
                    if (a == null) return result(false, "该手机号未注册");
                    smsCodes.remove(a.key);
                } else if (a == null || !a.pwd.equals(pwd)) {
                    return result(false, "账号或密码错误");
                }
                sessions.put(session, a);
                return result(true, "登录成功");
            }
            case "/account/shortcut_register": {
                String name = p.get("user_name");
                String bad = empty(name) ? "用户名不能为空" : accounts.containsKey(name) ? "用户名已存在"
                        : pwdProblem(p.get("user_pwd"), p.get("user_repwd"));
                if (bad != null) return result(0, bad);
                Account a = create(name, p.get("user_pwd"));
                a.nick_name = name;
                sessions.put(session, a);
                return result(1, "注册成功");
            }
            case "/ajax/account_chgpwd": {
                String mobile = p.get("mobile");
                String bad = check(mobile, p.get("sms"), p.get("pwd"), p.get("repeat"));
                if (bad == null && !accounts.containsKey(mobile)) bad = "该手机号未注册";
                if (bad != null) return result(0, bad);
                smsCodes.remove(mobile);
                accounts.get(mobile).pwd = p.get("pwd");
                return result(1, "密码修改成功");
            }
            case "/ajax/app_logout":
                if (me == null) return result(false, "尚未登录");
                sessions.remove(session);
                return result(true, "已退出登录");
            case "/ajax/app_refbyuser": {
                if (me == null) return result(0, "请先登录");
                List<Map<String, Object>> invited = new ArrayList<>();
                for (Account a : accounts.values()) {
                    if (me.id.equals(a.inviter)) invited.add(row(a, me));
                }
                int size = Math.max(1, toInt(p.get("pagesize")));
                int from = Math.max(0, (toInt(p.get("page")) - 1) * size);
                Map<String, Object> r = result(1, "ok");
                r.put("total", String.valueOf(invited.size()));
                r.put("data", invited.subList(Math.min(from, invited.size()), Math.min(from + size, invited.size())));
                return r;
            }
            case "/ajax/app_focus": {
                if (me == null) return result(0, "请先登录");
                String userid = p.get("userid");
                if (byId(userid) == null) return result(0, "用户不存在");
                if ("def".equals(p.get("opt"))) {
                    me.follows.add(userid);
                    return result(1, "关注成功");
                }
                if ("cancel".equals(p.get("opt"))) {
                    me.follows.remove(userid);
                    return result(1, "取消关注成功");
                }
                return result(0, "参数错误");
            }
            case "/ajax/app_fromid": {
                if (me == null) return result(0, "请先登录");
                Map<String, Object> r = result(1, "ok");
                r.put("url", site + "/account/register?fromid=" + me.id);
                return r;
            }
            default:
                return null;
        }
    }

    /** 手机号、短信验证码和两次密码的检查，没问题时返回 null */
    private String check(String mobile, String sms, String pwd, String repeat) {
        if (empty(mobile)) return "手机号码不能为空";
        return smsOk(mobile, sms) ? pwdProblem(pwd, repeat) : "短信验证码错误";
    }

    private String pwdProblem(String pwd, String repeat) {
        if (empty(pwd) || pwd.length() < 6 || pwd.length() > 20) return "密码长度应为6到20位";
        return pwd.equals(repeat) ? null : "两次密码输入不一致";
    }

    private boolean captchaOk(String session, String code) {
        String kept = captchas.get(session);
        return kept != null && kept.equalsIgnoreCase(code);
    }

    private boolean smsOk(String mobile, String code) {
        String kept = smsCodes.get(mobile);
        return kept != null && kept.equals(code);
    }

    private Account byId(String id) {
        for (Account a : accounts.values()) {
            if (a.id.equals(id)) return a;
        }
        return null;
    }

    private Account create(String key, String pwd) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.key = key;
        a.pwd = pwd;
        accounts.put(key, a);
        return a;
    }

    private Map<String, Object> row(Account a, Account me) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("user_id", a.id);
        r.put("nick_name", a.nick_name);
        r.put("avatar", a.avatar);
        r.put("age", a.age);
        r.put("weight", a.weight);
        r.put("height", a.height);
        r.put("country", a.country);
        r.put("province", a.province);
        r.put("city", a.city);
        r.put("focus", me.follows.contains(a.id) ? 1 : 0);
        return r;
    }

    private static Map<String, Object> result(Object status, String info) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("info", info);
        return r;
    }

    private byte[] captcha(String session) throws IOException {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(chars.charAt(random.nextInt(chars.length())));
        captchas.put(session, code.toString());
        System.out.println("captcha for " + session + ": " + code);
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x1E3A8A));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        g.drawString(code.toString(), 14, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
