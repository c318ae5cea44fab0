/*
 * Registers handlers on the server that read a string parameter map and a login token, look up the
 * token's user in ServerState, and answer through ok or fail, mostly with fail(NO_LOGIN) when no
 * user matches. The handlers read and change ServerState's shared lists in place: joining a plan
 * debits the membership through changeBalance, adds to or creates the member's share and lowers
 * the plan's remaining count, while confirming or filling a plan adds messages. Parameters that do
 * not parse become 0 through num or -1 through dbl instead of raising errors, and lists are cut
 * into pages by page. Share-card code images are drawn under a key built from the page string's
 * hash and reused when the server already holds a file under that key.
 */
package com.lorvonex.banlance.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.lorvonex.banlance.server.ReplacementServer.fail;
import static com.lorvonex.banlance.server.ReplacementServer.ok;

/**
 * Endpoints of the replacement server (see ReplacementServer) for the main tabs: the owner's shop
 * (verification state, header, latest plans and the owner's plan actions), joining a plan, share
 * cards, the profile, the member's joined shops, the shop's member list, the unread count, the version
 * offer and the lobby page. In the API a shop's id is its owner's user id. Its row, page, URL and
 * number helpers serve the other endpoint classes too.
 */
class MainEndpoints {
    static final String NO_LOGIN = "登录已失效，请重新登录";

    static void register(final ReplacementServer server, final ServerState state) {
        server.register("/auth/getShopAuthState", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail(NO_LOGIN);
            ServerState.Shop s = state.shopOf(u.id);
            Map<String, Object> r = new LinkedHashMap<>();
            int verified = 0;
            for (ServerState.Shop x : state.shops) if (x.state == 1) verified++;
            if (s != null) {
                r.put("name", s.name);
                r.put("intro", s.intro);
                r.put("shopNum", s.shopNum);
                r.put("headImg", url(server, s.headImg));
                r.put("shopImg", url(server, s.shopImg));
                r.put("license", url(server, s.license));
                r.put("tel", s.tel);
                r.put("area", s.area);
                r.put("reason", s.reason);
                // The application as submitted, which the re-verify screen prefills.
                r.put("provinceId", s.provinceId);
                r.put("cityId", s.cityId);
                r.put("userName", s.userName);
                r.put("idCard", s.idCard);
                r.put("idCardImg", url(server, s.idCardImg));
            }
            r.put("userId", u.id);
            r.put("state", s == null || s.state < 0 ? 3 : s.state);
            r.put("shopState", s != null && s.disabled ? 0 : 1);
            r.put("authCount", verified);
            return ok(r);
        });
        server.register("/shop/shopDetail", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail(NO_LOGIN);
            ServerState.Shop s = state.shopOf(u.id);
            if (s == null || s.state != 1) return fail("店铺未认证");
            List<ServerState.Membership> members = membersOf(state, s);
            List<String> heads = new ArrayList<>();
            for (ServerState.Membership m : members) heads.add(url(server, state.userById(m.userId).headImg));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("userId", s.ownerId);
            r.put("userCount", members.size());
            r.put("name", s.name);
            r.put("intro", s.intro);
            r.put("headImg", url(server, s.headImg));
            r.put("shopImg", url(server, s.shopImg));
            r.put("tel", s.tel);
            r.put("license", url(server, s.license));
            r.put("shopNum", s.shopNum);
            r.put("telPublic", s.telPublic);
            r.put("headImgList", heads);
            return ok(r);
        });
        server.register("/shop/latestJoin", (p, token) -> {
            if (state.userByToken(token) == null) return fail(NO_LOGIN);
            ServerState.Shop s = state.shopById(num(p.get("shopId")));
            if (s == null) return fail("店铺不存在");
            List<ServerState.Plan> plans = new ArrayList<>();
            for (ServerState.Plan x : state.plans) if (x.shopId == s.id) plans.add(x);
            plans.sort(Comparator.comparingLong((ServerState.Plan x) -> x.createTime).thenComparingInt(x -> x.id).reversed());
            List<Object> rows = new ArrayList<>();
            for (ServerState.Plan x : plans) rows.add(planRow(state, x));
            return ok(page(rows, p));
        });
        server.register("/shop/beforeConfirmBuyLottery", (p, token) -> {
            ServerState.Plan plan = state.planById(num(p.get("joinId")));
            String refused = ownerAction(state, token, plan);
            if (refused != null) return fail(refused);
            if (plan.state != 0 && plan.state != 1) return fail("该方案当前不能确认出票");
            int sold = plan.partCount - plan.remainCount;
            return ok(plan.lotteryName + " 第" + plan.lotteryDate + "期：已参与 " + sold + "/" + plan.partCount + " 份，共 ¥"
                    + money(sold * plan.partPrice) + (plan.remainCount > 0 ? "，剩余 " + plan.remainCount + " 份由店铺承担" : "")
                    + "。确认出票后将不能再参与。");
        });
        server.register("/shop/confirmBuyLottery", (p, token) -> {
            ServerState.Plan plan = state.planById(num(p.get("joinId")));
            String refused = ownerAction(state, token, plan);
            if (refused != null) return fail(refused);
            if (plan.state != 0 && plan.state != 1) return fail("该方案当前不能确认出票");
            plan.state = 2;
            for (ServerState.Share x : state.shares) {
                if (x.planId == plan.id) state.addMessage(x.userId, plan.shopId, plan.id, "2", "店铺已确认出票",
                        "您参与的" + plan.lotteryName + "第" + plan.lotteryDate + "期方案店铺已确认出票，等待出票");
            }
            return ok(null);
        });
        server.register("/shop/joinLottery", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail(NO_LOGIN);
            ServerState.Plan plan = state.planById(num(p.get("joinId")));
            if (plan == null) return fail("方案不存在");
            ServerState.Shop s = state.shopById(plan.shopId);
            if (s == null || s.disabled) return fail("该店铺已被禁用");
            if (s.ownerId == u.id) return fail("不能参与自己发起的方案");
            ServerState.Membership m = state.membership(u.id, s.id);
            if (m == null) return fail("请先加入该店铺");
            boolean open = plan.state == 0 && System.currentTimeMillis() < plan.stopSellTime || plan.state == 2 || plan.state == 3;
            if (!open) return fail("该方案已停止参与");
            int count = num(p.get("buyCount"));
            if (count < 1) return fail("请选择参与份数");
            if (count > plan.remainCount) return fail("剩余份数不足");
            if (!money(plan.partPrice).equals(money(dbl(p.get("expend"))))) return fail("方案金额有变，请刷新后重试");
            double cost = Math.round(count * plan.partPrice * 100) / 100.0;
            if (m.amount + 1e-9 < cost) return fail("余额不足，请联系店主充值");
            state.changeBalance(m, -cost, "参与" + plan.lotteryName + "第" + plan.lotteryDate + "期");
            ServerState.Share share = null;
            for (ServerState.Share x : state.shares) if (x.planId == plan.id && x.userId == u.id) share = x;
            if (share == null) {
                share = new ServerState.Share();
                share.planId = plan.id;
                share.userId = u.id;
                state.shares.add(share);
            }
            share.count += count;
            share.amount = Math.round((share.amount + cost) * 100) / 100.0;
            share.time = System.currentTimeMillis();
            plan.remainCount -= count;
            if (plan.remainCount == 0 && plan.state == 0) {
                plan.state = 1;
                state.addMessage(s.ownerId, s.id, plan.id, "2", "方案已满员", plan.lotteryName + "第" + plan.lotteryDate + "期方案已满员，请确认出票");
            }
            return ok(null);
        });
        server.register("/share/shareBanlance", (p, token) -> {
            if (state.userByToken(token) == null) return fail(NO_LOGIN);
            ServerState.Plan plan = state.planById(num(p.get("joinId")));
            if (plan == null) return fail("方案不存在");
            ServerState.Shop s = state.shopById(plan.shopId);
            Map<String, Object> r = shareCard(server, s, p.get("page"));
            r.put("lotteryName", plan.lotteryName);
            r.put("lotteryDate", plan.lotteryDate);
            return ok(r);
        });
        server.register("/share/shareShop", (p, token) -> {
            if (state.userByToken(token) == null) return fail(NO_LOGIN);
            ServerState.Shop s = state.shopById(num(p.get("shopId")));
            if (s == null || s.state != 1) return fail("店铺未认证");
            return ok(shareCard(server, s, p.get("page")));
        });
        server.register("/user/getUserInfo", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail(NO_LOGIN);
            Map<String, Object> r = UserEndpoints.loginResult(u);
            r.put("headImg", url(server, u.headImg));
            return ok(r);
        });
        server.register("/shop/myJoinShop", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail(NO_LOGIN);
            List<ServerState.Membership> mine = new ArrayList<>();
            for (ServerState.Membership m : state.memberships) if (m.userId == u.id) mine.add(m);
            mine.sort(Comparator.comparingLong((ServerState.Membership m) -> m.joinTime).reversed());
            List<Object> rows = new ArrayList<>();
            for (ServerState.Membership m : mine) {
                ServerState.Shop s = state.shopById(m.shopId);
                if (s == null) continue;
                int ongoing = 0;
                for (ServerState.Plan x : state.plans) {
                    if (x.shopId != s.id || x.state > 4) continue;
                    for (ServerState.Share sh : state.shares) if (sh.planId == x.id && sh.userId == u.id) ongoing++;
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("userId", s.ownerId);
                r.put("name", s.name);
                r.put("shopNum", s.shopNum);
                r.put("headImg", url(server, s.headImg));
                r.put("joinCount", ongoing);
                r.put("remainMoney", m.amount);
                r.put("state", s.disabled ? 0 : 1);
                rows.add(r);
            }
            return ok(page(rows, p));
        });
        server.register("/memberUserController/queryMemberList", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail(NO_LOGIN);
            ServerState.Shop s = state.shopOf(u.id);
            if (s == null || s.state != 1) return fail("店铺未认证");
            List<ServerState.Membership> members = membersOf(state, s);
            double total = 0;
            for (ServerState.Membership m : members) total += m.amount;
            List<Object> rows = new ArrayList<>();
            // The owner heads the list (the shop's account: what its members hold), then the members.
            rows.add(memberRow(server, u, s, total, 1));
            for (ServerState.Membership m : members) rows.add(memberRow(server, state.userById(m.userId), s, m.amount, 0));
            Map<String, Object> r = page(rows, p);
            r.put("totalNum", members.size());
            return ok(r);
        });
        server.register("/message/countUnreadMessage", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail(NO_LOGIN);
            int unread = 0;
            for (ServerState.Message m : state.messages) if (m.userId == u.id && m.readState == 0) unread++;
            return ok(unread);
        });
        server.register("/version/getVersion", (p, token) -> {
            ServerState.Version v = state.version;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("title", v.title);
            r.put("versionName", v.versionName);
            r.put("code", "" + v.code);
            r.put("newestVersion", v.code);
            r.put("isForce", v.isForce);
            r.put("content", v.content);
            r.put("linkUrl", v.linkUrl);
            return ok(r);
        });
        server.page("/pages/lobby/index", "<h3>大厅</h3><ul>"
                + "<li><a href=\"/pages/lobby/notice\">开奖公告</a></li>"
                + "<li><a href=\"/pages/historyData/index?type=1\">双色球历史数据</a></li></ul>");
        server.page("/pages/lobby/notice", "<h3>开奖公告</h3><p>最新一期开奖结果以官方公布为准。</p>");
    }

    /** Why the token's user may not act as the owner of the plan's shop, or null. */
    private static String ownerAction(ServerState state, String token, ServerState.Plan plan) {
        ServerState.User u = state.userByToken(token);
        if (u == null) return NO_LOGIN;
        if (plan == null) return "方案不存在";
        ServerState.Shop s = state.shopById(plan.shopId);
        if (s == null || s.ownerId != u.id) return "只有发起的店铺可以操作";
        return null;
    }

    /** The shop's members, the latest to join first. */
    static List<ServerState.Membership> membersOf(ServerState state, ServerState.Shop s) {
        List<ServerState.Membership> out = new ArrayList<>();
        for (ServerState.Membership m : state.memberships) if (m.shopId == s.id && state.userById(m.userId) != null) out.add(m);
        out.sort(Comparator.comparingLong((ServerState.Membership m) -> m.joinTime).reversed());
        return out;
    }

    static Map<String, Object> memberRow(ReplacementServer server, ServerState.User u, ServerState.Shop s, double amount, int owner) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userId", u.id);
        r.put("shopId", s.ownerId);
        r.put("nickName", u.nickName);
        r.put("headImg", url(server, u.headImg));
        r.put("amount", money(amount));
        r.put("isShopOwner", owner);
        return r;
    }

    /** A member's row under the owner's note for them, when there is one (the member search and ranking). */
    static Map<String, Object> memberRow(ReplacementServer server, ServerState state, ServerState.Shop s, ServerState.Membership m) {
        Map<String, Object> r = memberRow(server, state.userById(m.userId), s, m.amount, 0);
        if (!m.note.isEmpty()) r.put("nickName", m.note);
        return r;
    }

    /** A plan as the lists read it (HomeListBean.List). */
    static Map<String, Object> planRow(ServerState state, ServerState.Plan x) {
        ServerState.Shop s = state.shopById(x.shopId);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("joinId", x.id);
        r.put("shopId", s == null ? x.shopId : s.ownerId);
        r.put("lotteryId", x.lotteryId);
        r.put("lotteryName", x.lotteryName);
        r.put("lotteryDate", x.lotteryDate);
        r.put("state", x.state);
        r.put("partPrice", x.partPrice);
        r.put("partCount", x.partCount);
        r.put("remainCount", x.remainCount);
        r.put("totalPrice", x.totalPrice);
        r.put("winPrice", x.winPrice);
        r.put("partWinPrice", x.partCount == 0 ? 0 : Math.round(x.winPrice / x.partCount * 100) / 100.0);
        r.put("stopSellTime", x.stopSellTime);
        r.put("lotteryTime", x.lotteryTime);
        r.put("canJoinOrNot", x.remainCount > 0 && (x.state == 0 || x.state == 2 || x.state == 3) ? 1 : 0);
        return r;
    }

    /** One page of rows as the list beans read it: pageNum (1-based) and pageSize from the params. */
    static Map<String, Object> page(List<Object> rows, Map<String, String> p) {
        return page(rows, num(p.get("pageNum")), p.containsKey("pageSize") ? num(p.get("pageSize")) : 10);
    }

    static Map<String, Object> page(List<Object> rows, int pageNum, int pageSize) {
        pageNum = Math.max(1, pageNum);
        pageSize = Math.max(1, pageSize);
        int from = Math.min(rows.size(), (pageNum - 1) * pageSize);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("maxPage", (rows.size() + pageSize - 1) / pageSize);
        r.put("pageNum", pageNum);
        r.put("pageSize", pageSize);
        r.put("totalNum", rows.size());
        r.put("list", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize))));
        return r;
    }

    /** A share card (ShareBean): the shop and a code image for the page it points to. */
    private static Map<String, Object> shareCard(ReplacementServer server, ServerState.Shop s, String page) {
        Map<String, Object> r = new LinkedHashMap<>();
        if (s == null) return r;
        r.put("shopId", s.ownerId);
        r.put("shopName", s.name);
        r.put("shopNum", s.shopNum);
        r.put("shopImgUrl", url(server, s.headImg));
        r.put("codeUrl", url(server, codeImage(server, page == null ? "" : page)));
        return r;
    }

    /** Draws (once) a code-like image for the page and stores it under COS; returns its key. */
    private static String codeImage(ReplacementServer server, String page) {
        String key = "/share/code-" + Integer.toHexString(page.hashCode()) + ".png";
        if (server.file(key) != null) return key;
        int n = 21, cell = 8;
        BufferedImage img = new BufferedImage(n * cell, n * cell, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, n * cell, n * cell);
        g.setColor(Color.BLACK);
        long bits = page.hashCode() * 0x9E3779B97F4A7C15L;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                boolean finder = (x < 7 || x >= n - 7) && y < 7 || x < 7 && y >= n - 7;
                boolean on = finder ? (Math.max(Math.abs(x % (n - 7) - 3), Math.abs(y % (n - 7) - 3)) != 2)
                        : ((bits >>> ((x * 7 + y * 13) % 64)) & 1) == 1;
                if (on) g.fillRect(x * cell, y * cell, cell, cell);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        server.putFile(key, out.toByteArray());
        return key;
    }

    /** A stored image key (or comma-joined keys) as the URLs the app loads; full URLs pass as they are. */
    static String url(ReplacementServer server, String keys) {
        if (keys == null || keys.isEmpty()) return "";
        StringBuilder b = new StringBuilder();
        for (String k : keys.split(",")) {
            if (b.length() > 0) b.append(",");
            b.append(k.startsWith("http") ? k : server.getHost() + "/cos" + (k.startsWith("/") ? "" : "/") + k);
        }
        return b.toString();
    }

    static String money(double v) {
        return java.math.BigDecimal.valueOf(v).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
