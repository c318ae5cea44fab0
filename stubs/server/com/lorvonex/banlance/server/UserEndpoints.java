package com.lorvonex.banlance.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.lorvonex.banlance.server.ReplacementServer.fail;
import static com.lorvonex.banlance.server.ReplacementServer.ok;

/**
 * Endpoints of the replacement server (see ReplacementServer) for accounts: SMS codes,
 * phone/password/WeChat login, binding, password and phone changes, and the agreement pages. The SMS
 * stand-in keeps a 4-digit code per phone (checking it does not use it up; the action it was sent for
 * does) and prints it to the log; the WeChat stand-in turns an auth code into an openid through
 * state.wxCodes. A user whose isShopOwner is null has not finished registering (no role chosen yet).
 */
class UserEndpoints {
    private static final Random random = new Random();

    static void register(ReplacementServer server, final ServerState state) {
        server.register("/user/getPhoneCode", (p, token) -> {
            String phone = p.get("phone");
            if (!validPhone(phone)) return fail("请输入正确的手机号码");
            String code = String.format("%04d", random.nextInt(10000));
            state.smsCodes.put(phone, code);
            System.out.println("[sms] code " + code + " sent to " + phone);
            return ok(null);
        });
        server.register("/user/checkPhoneCode", (p, token) ->
                codeMatches(state, p.get("phone"), p.get("phoneCode")) ? ok(null) : fail("验证码错误"));
        server.register("/user/phoneLogin", (p, token) -> {
            String phone = p.get("phone");
            if (!codeMatches(state, phone, p.get("phoneCode"))) return fail("验证码错误");
            state.smsCodes.remove(phone);
            ServerState.User u = state.userByPhone(phone);
            if (u == null) {
                // A new phone: the account exists from now on, but without a role until WeChat is bound.
                u = newUser(state);
                u.phone = phone;
            }
            return ok(session(u));
        });
        server.register("/user/phonePasswordLogin", (p, token) -> {
            ServerState.User u = state.userByPhone(p.get("phone"));
            if (u == null || u.isShopOwner == null) return fail("该手机号未注册");
            if (u.password.isEmpty() || !u.password.equals(p.get("password"))) return fail("手机号或密码错误");
            return ok(session(u));
        });
        server.register("/user/wxLogin", (p, token) -> {
            String openid = state.wxCodes.get(p.get("code"));
            if (openid == null) return fail("微信授权失败");
            ServerState.User u = userByOpenid(state, openid);
            if (u == null) {
                // A new WeChat user: the account exists, without phone and role until a phone is bound.
                u = newUser(state);
                u.openid = openid;
            }
            return ok(session(u));
        });
        server.register("/user/bindPhone", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            String phone = p.get("phone");
            if (!codeMatches(state, phone, p.get("phoneCode"))) return fail("验证码错误");
            if (!"0".equals(p.get("roleType")) && !"1".equals(p.get("roleType"))) return fail("请选择身份");
            if (!u.phone.isEmpty()) return fail("该微信已绑定手机号");
            ServerState.User other = state.userByPhone(phone);
            if (other != null && !unfinished(other)) return fail("该手机号已被其他账号绑定");
            state.users.remove(other);
            state.smsCodes.remove(phone);
            u.phone = phone;
            u.isShopOwner = p.get("roleType");
            return ok(loginResult(u));
        });
        server.register("/user/hasBind", (p, token) -> {
            String openid = state.wxCodes.get(p.get("code"));
            if (openid == null) return fail("微信授权失败");
            ServerState.User u = userByOpenid(state, openid);
            boolean bound = u != null && !unfinished(u);
            Map<String, Object> answer = ok(bound);
            if (bound) answer.put("msg", "该微信已绑定其他手机号");
            return answer;
        });
        server.register("/user/bindWx", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            String openid = state.wxCodes.get(p.get("code"));
            if (openid == null) return fail("微信授权失败");
            if (!"0".equals(p.get("roleType")) && !"1".equals(p.get("roleType"))) return fail("请选择身份");
            if (!u.openid.isEmpty()) return fail("该账号已绑定微信");
            ServerState.User other = userByOpenid(state, openid);
            if (other != null && !unfinished(other)) return fail("该微信已绑定其他手机号");
            state.users.remove(other);
            u.openid = openid;
            u.isShopOwner = p.get("roleType");
            return ok(loginResult(u));
        });
        server.register("/user/forgetPassword", (p, token) -> {
            String phone = p.get("phone");
            ServerState.User u = state.userByPhone(phone);
            if (u == null || u.isShopOwner == null) return fail("该手机号未注册");
            if (!codeMatches(state, phone, p.get("phoneCode"))) return fail("验证码错误");
            String password = p.get("password");
            if (password == null || !password.matches("[A-Za-z0-9]{6,8}")) return fail("密码为6-8位数字或字母");
            state.smsCodes.remove(phone);
            u.password = password;
            return ok(null);
        });
        server.register("/user/isRegister", (p, token) -> {
            if (state.userByToken(token) == null) return fail("请先登录");
            return ok(state.userByPhone(p.get("phone")) != null);
        });
        server.register("/user/changePhone", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            String phone = p.get("targetPhone");
            if (!codeMatches(state, phone, p.get("targetPhoneCode"))) return fail("验证码错误");
            if (state.userByPhone(phone) != null) return fail("该手机号已注册");
            state.smsCodes.remove(phone);
            u.phone = phone;
            return ok(null);
        });
        server.page("/pages/userServiceAgreement/index", "<h3>用户服务协议</h3><p>本协议是您与本应用之间就使用合买记账服务所订立的协议。</p>");
        server.page("/pages/shopAuthAgreement/index", "<h3>清帐店铺认证和发起协议</h3><p>店主提交店铺认证资料，即表示同意本协议。</p>");
    }

    /** The session fields a login answer carries (LoginBean.Result); isShopOwner is left out while null. */
    static Map<String, Object> loginResult(ServerState.User u) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userId", u.id);
        r.put("phone", u.phone);
        r.put("appAccessToken", u.token);
        r.put("isShopOwner", u.isShopOwner);
        r.put("headImg", u.headImg);
        r.put("nickName", u.nickName);
        r.put("birthday", u.birthday);
        r.put("idNumber", u.idNumber);
        r.put("sex", u.sex);
        r.put("authName", u.authName);
        r.put("signature", u.signature);
        r.put("binding", u.openid.isEmpty() ? 0 : 1);
        r.put("bFirstlogin", u.isShopOwner == null);
        r.put("state", 1);
        return r;
    }

    private static Map<String, Object> session(ServerState.User u) {
        // One session token per user, kept across logins (two screens may log in with one answer).
        if (u.token.isEmpty()) u.token = UUID.randomUUID().toString();
        return loginResult(u);
    }

    private static ServerState.User newUser(ServerState state) {
        ServerState.User u = new ServerState.User();
        u.id = state.nextId();
        u.isShopOwner = null;
        state.users.add(u);
        return u;
    }

    /** Started registering (phone or WeChat only) but never chose a role. */
    private static boolean unfinished(ServerState.User u) {
        return u.isShopOwner == null;
    }

    private static ServerState.User userByOpenid(ServerState state, String openid) {
        for (ServerState.User u : state.users) if (openid.equals(u.openid)) return u;
        return null;
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    private static boolean codeMatches(ServerState state, String phone, String code) {
        return phone != null && code != null && code.equals(state.smsCodes.get(phone));
    }
}
