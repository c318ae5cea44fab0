package com.lorvonex.banlance.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import static com.lorvonex.banlance.server.MainEndpoints.dbl;
import static com.lorvonex.banlance.server.MainEndpoints.memberRow;
import static com.lorvonex.banlance.server.MainEndpoints.num;
import static com.lorvonex.banlance.server.MainEndpoints.page;
import static com.lorvonex.banlance.server.MainEndpoints.url;
import static com.lorvonex.banlance.server.ReplacementServer.fail;
import static com.lorvonex.banlance.server.ReplacementServer.ok;

/**
 * Endpoints of the replacement server (see ReplacementServer): plans (合买方案) and their life, the
 * draw calendar, COS credentials, member and shop search, messages and draw-push settings.
 *
 * A plan's states, as the app reads them: 0 selling, 1 sold out (owner to confirm the ticket),
 * 2 confirmed (ticket to be issued), 3 ticket issued (awaiting the draw), 4 drawn (result to be
 * entered), 5 won (prizes paid into the members' balances), 6 not won, 7 not issued and refunded.
 * The server's clock moves plans on: at the stop-sell time a plan not confirmed is refunded, at the
 * draw a confirmed plan without a ticket is refunded and an issued one is drawn.
 */
class PlanEndpoints {
    static final String[] LOTTERY_NAMES = {"", "双色球", "福彩3D", "大乐透", "排列三", "排列五"};
    /** Draw days (Calendar.DAY_OF_WEEK) of each lottery; an empty set draws daily. */
    private static final int[][] DRAW_DAYS = {{}, {Calendar.TUESDAY, Calendar.THURSDAY, Calendar.SUNDAY}, {},
            {Calendar.MONDAY, Calendar.WEDNESDAY, Calendar.SATURDAY}, {}, {}};
    /** Draw time of day, minutes after midnight, Beijing time. */
    private static final int[] DRAW_MINUTE = {0, 21 * 60 + 15, 21 * 60 + 15, 21 * 60 + 25, 21 * 60 + 25, 21 * 60 + 25};
    /** Shares stop selling this long before the draw. */
    static final long STOP_SELL_BEFORE = 30 * 60 * 1000L;
    private static final TimeZone BEIJING = TimeZone.getTimeZone("Asia/Shanghai");

    static void register(final ReplacementServer server, final ServerState state) {
        server.register("/shop/getLotteryTimeAndDate", (p, token) -> {
            if (state.userByToken(token) == null) return fail("请先登录");
            int lotteryId = num(p.get("lotteryId"));
            if (lotteryId < 1 || lotteryId > 5) return fail("彩种不存在");
            long draw = nextDraw(lotteryId, System.currentTimeMillis());
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("lotteryDate", issueOf(lotteryId, draw));
            r.put("time", draw);
            return ok(r);
        });

        // The one answer without the envelope: Tencent STS's JSON, which the app caches for 20 minutes.
        server.register("/appCos/getCredential", (p, token) -> {
            if (state.userByToken(token) == null) return fail("请先登录");
            long now = System.currentTimeMillis() / 1000;
            Map<String, Object> c = new LinkedHashMap<>();
            // Each value here is random UUID text, so these are not credentials that Tencent COS
            // recognises, unlike the temporary keys Tencent STS issues. Only the shape of the JSON
            // matches the STS answer, and any request the app signs with these keys cannot be
            // authorised by COS itself.
            c.put("tmpSecretId", "AKID" + UUID.randomUUID().toString().replace("-", ""));
            c.put("tmpSecretKey", UUID.randomUUID().toString().replace("-", ""));
            c.put("sessionToken", UUID.randomUUID().toString());
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("credentials", c);
            r.put("startTime", now);
            r.put("expiredTime", now + 30 * 60);
            return r;
        });

        server.register("/shop/insertJoin", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            ServerState.Shop shop = state.shopOf(u.id);
            if (shop == null || !"1".equals(u.isShopOwner)) return fail("只有店主可以发起方案");
            if (shop.state != 1) return fail("店铺尚未通过认证");
            if (shop.disabled) return fail("店铺已被禁用");
            int lotteryId = num(p.get("lotteryId"));
            if (lotteryId < 1 || lotteryId > 5) return fail("彩种不存在");
            int partCount = num(p.get("partCount"));
            if (partCount < 1) return fail("请填写份数");
            double total = dbl(p.get("totalPrice"));
            if (!(total > 0)) return fail("参与号码总金额不能为0");
            String prediction = str(p.get("prediction"));
            if (prediction.isEmpty()) return fail("请输入参与的号码");
            long draw = nextDraw(lotteryId, System.currentTimeMillis());
            if (longOf(p.get("lotteryTime")) != draw || !issueOf(lotteryId, draw).equals(p.get("lotteryDate"))) {
                return fail("期数已变更，请重新发起");
            }
            List<String> imgs = keys(p.get("predictionImg"));
            if (imgs.size() > 4) return fail("最多上传4张图片");
            ServerState.Plan plan = new ServerState.Plan();
            plan.id = state.nextId();
            plan.shopId = shop.id;
            plan.lotteryId = lotteryId;
            plan.lotteryName = LOTTERY_NAMES[lotteryId];
            plan.lotteryDate = issueOf(lotteryId, draw);
            plan.partCount = partCount;
            plan.remainCount = partCount;
            plan.totalPrice = round2(total);
            plan.partPrice = Math.ceil(Math.round(total * 100) / (double) partCount - 1e-9) / 100;
            plan.prediction = prediction;
            plan.predictionImg = String.join(",", imgs);
            plan.createTime = System.currentTimeMillis();
            plan.lotteryTime = draw;
            plan.stopSellTime = draw - STOP_SELL_BEFORE;
            state.plans.add(plan);
            for (ServerState.Membership m : state.memberships) {
                if (m.shopId == shop.id) {
                    state.addMessage(m.userId, shop.id, plan.id, "2", "新方案发布",
                            shop.name + "发起了" + plan.lotteryName + "第" + plan.lotteryDate + "期合买方案，快来参与吧");
                }
            }
            return ok("" + plan.id);
        });

        server.register("/shop/joinDetail", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            ServerState.Plan plan = state.planById(num(p.get("joinId")));
            if (plan == null) return fail("方案不存在");
            ServerState.Shop shop = state.shopById(plan.shopId);
            boolean owner = shop != null && shop.ownerId == u.id;
            boolean joined = false;
            for (ServerState.Share s : state.shares) if (s.planId == plan.id && s.userId == u.id) joined = true;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("joinId", plan.id);
            r.put("shopId", plan.shopId);
            r.put("partCount", plan.partCount);
            r.put("remainCount", plan.remainCount);
            r.put("partPrice", plan.partPrice);
            r.put("totalPrice", plan.totalPrice);
            r.put("winPrice", plan.winPrice);
            r.put("partWinPrice", partWinPrice(plan));
            r.put("state", plan.state);
            r.put("joinMyselfOrNot", owner ? 1 : 0);
            r.put("canJoinOrNot", (plan.state == 2 || plan.state == 3) && plan.remainCount > 0
                    && System.currentTimeMillis() < plan.stopSellTime ? 1 : 0);
            r.put("predictionPermission", owner || joined ? 1 : 0);
            r.put("lotteryId", plan.lotteryId);
            r.put("lotteryName", plan.lotteryName);
            r.put("lotteryDate", plan.lotteryDate);
            r.put("lotteryTime", plan.lotteryTime);
            r.put("stopSellTime", plan.stopSellTime);
            r.put("prediction", plan.prediction);
            r.put("predictionImg", url(server, plan.predictionImg));
            r.put("lotteryImg", url(server, plan.ticketImg));
            r.put("joinNum", joinNum(plan));
            r.put("userBelongShop", state.membership(u.id, plan.shopId) != null || owner ? "1" : "0");
            return ok(r);
        });

        server.register("/shop/joinList", (p, token) -> {
            if (state.userByToken(token) == null) return fail("请先登录");
            ServerState.Plan plan = state.planById(num(p.get("joinId")));
            if (plan == null) return fail("方案不存在");
            List<Object> rows = new ArrayList<>();
            for (ServerState.Share s : state.shares) {
                if (s.planId != plan.id) continue;
                ServerState.User member = state.userById(s.userId);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", s.userId);
                row.put("name", member == null ? "" : member.nickName);
                row.put("headImg", member == null ? null : url(server, member.headImg));
                row.put("count", s.count);
                row.put("expend", s.amount);
                row.put("winPrice", s.winPrice);
                row.put("time", format("yyyy-MM-dd HH:mm", s.time));
                rows.add(row);
            }
            return ok(page(rows, p));
        });

        server.register("/shop/buyLottery", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            ServerState.Plan plan = state.planById(num(p.get("joinId")));
            if (plan == null) return fail("方案不存在");
            ServerState.Shop shop = state.shopById(plan.shopId);
            if (shop == null || shop.ownerId != u.id) return fail("只有发起的店主可以出票");
            if (plan.state != 2) return fail(plan.state < 2 ? "请先确认出票" : "该方案已出票");
            List<String> imgs = keys(p.get("lotteryImg"));
            if (imgs.isEmpty()) return fail("请上传出票照片");
            if (imgs.size() > 4) return fail("最多上传4张图片");
            plan.ticketImg = String.join(",", imgs);
            plan.state = 3;
            notifyParticipants(state, plan, "方案已出票", "您参与的" + title(plan) + "已出票，等待开奖");
            return ok("1");
        });

        server.register("/shop/confirmLottery", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            ServerState.Plan plan = state.planById(num(p.get("joinId")));
            if (plan == null) return fail("方案不存在");
            ServerState.Shop shop = state.shopById(plan.shopId);
            if (shop == null || shop.ownerId != u.id) return fail("只有发起的店主可以上传中奖结果");
            if (plan.state != 4) return fail(plan.state < 4 ? "尚未开奖" : "中奖结果已上传");
            String winOrNot = str(p.get("winOrNot"));
            if ("1".equals(winOrNot)) {
                String price = str(p.get("winPrice"));
                double win = dbl(price);
                if (!(win > 0) || !price.matches("\\d+(\\.\\d{1,2})?")) return fail("请输入正确的奖金金额");
                plan.winPrice = round2(win);
                plan.state = 5;
                double part = partWinPrice(plan);
                for (ServerState.Share s : state.shares) {
                    if (s.planId != plan.id) continue;
                    s.winPrice = round2(s.count * part);
                    ServerState.Membership m = state.membership(s.userId, plan.shopId);
                    if (m != null) state.changeBalance(m, s.winPrice, plan.lotteryName + "方案中奖");
                    state.addMessage(s.userId, plan.shopId, plan.id, "2", "恭喜中奖",
                            "您参与的" + title(plan) + "中奖，奖金" + String.format(Locale.ROOT, "%.2f", s.winPrice) + "元已存入您的账户");
                }
            } else if ("0".equals(winOrNot)) {
                plan.state = 6;
                notifyParticipants(state, plan, "开奖结果", "很遗憾，您参与的" + title(plan) + "没有中奖");
            } else {
                return fail("请选择是否中奖");
            }
            return ok("1");
        });

        server.register("/memberUserController/getOpenLotteryMessage", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            Map<String, Object> r = new LinkedHashMap<>();
            for (int i = 1; i <= 5; i++) r.put("lottery" + i + "Open", u.lotteryOpen[i]);
            return ok(r);
        });

        server.register("/memberUserController/editOpenLotteryMessage", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            int[] open = new int[6];
            for (int i = 1; i <= 5; i++) {
                String v = p.get("bLottery" + i + "Open");
                if (!"0".equals(v) && !"1".equals(v)) return fail("参数错误");
                open[i] = Integer.parseInt(v);
            }
            u.lotteryOpen = open;
            return ok("1");
        });

        server.register("/memberUserController/showLatestQuery", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            return ok(new ArrayList<>(u.latestQueries));
        });

        server.register("/memberUserController/delLatestQuery", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            u.latestQueries.clear();
            return ok("1");
        });

        server.register("/memberUserController/showActiveUserRank", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            ServerState.Shop shop = state.shopOf(u.id);
            if (shop == null) return fail("您还没有店铺");
            // The members who took most shares in the shop's plans in the last 30 days, top ten.
            final Map<Integer, Integer> taken = new LinkedHashMap<>();
            long since = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
            for (ServerState.Share s : state.shares) {
                ServerState.Plan plan = state.planById(s.planId);
                if (plan != null && plan.shopId == shop.id && s.time >= since && s.userId != u.id) {
                    Integer n = taken.get(s.userId);
                    taken.put(s.userId, (n == null ? 0 : n) + s.count);
                }
            }
            List<ServerState.Membership> ranked = new ArrayList<>();
            for (ServerState.Membership m : state.memberships) {
                if (m.shopId == shop.id && taken.containsKey(m.userId)) ranked.add(m);
            }
            ranked.sort((a, b) -> taken.get(b.userId) - taken.get(a.userId));
            List<Object> rows = new ArrayList<>();
            for (ServerState.Membership m : ranked.subList(0, Math.min(10, ranked.size()))) rows.add(memberRow(server, state, shop, m));
            return ok(rows);
        });

        server.register("/memberUserController/queryUser", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            ServerState.Shop shop = state.shopOf(u.id);
            if (shop == null) return fail("您还没有店铺");
            String query = str(p.get("query"));
            if (query.isEmpty()) return fail("请输入搜索内容");
            u.latestQueries.remove(query);
            u.latestQueries.add(query);
            while (u.latestQueries.size() > 10) u.latestQueries.remove(0);
            List<Object> rows = new ArrayList<>();
            for (ServerState.Membership m : state.memberships) {
                ServerState.User member = state.userById(m.userId);
                if (m.shopId != shop.id || member == null) continue;
                if (member.nickName.contains(query) || m.note.contains(query) || member.phone.contains(query)) {
                    rows.add(memberRow(server, state, shop, m));
                }
            }
            return ok(rows);
        });

        server.register("/shop/searchShop", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            String keyword = str(p.get("shopNum"));
            if (keyword.isEmpty()) return fail("请输入店铺号");
            List<Object> rows = new ArrayList<>();
            for (ServerState.Shop s : state.shops) {
                if (s.state != 1 || s.disabled || !(s.shopNum.contains(keyword) || s.name.contains(keyword))) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("shopId", s.id);
                row.put("name", s.name);
                row.put("shopNum", s.shopNum);
                row.put("headImg", url(server, s.headImg));
                row.put("joinOrNot", state.membership(u.id, s.id) != null ? "1" : "0");
                rows.add(row);
            }
            return ok(rows);
        });

        server.register("/message/queryMessageList", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            List<Object> rows = new ArrayList<>();
            for (int i = state.messages.size() - 1; i >= 0; i--) {
                ServerState.Message m = state.messages.get(i);
                if (m.userId != u.id) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", m.id);
                row.put("shopId", m.shopId);
                row.put("joinId", m.joinId);
                row.put("messageName", m.messageName);
                row.put("content", m.content);
                row.put("type", m.type);
                row.put("readState", m.readState);
                row.put("deliveryTime", m.deliveryTime);
                row.put("deliveryTimeStr", format("yyyy-MM-dd HH:mm", m.deliveryTime));
                rows.add(row);
            }
            return ok(page(rows, num(p.get("pageArg.pageNo")), num(p.get("pageArg.pageSize"))));
        });

        server.register("/message/updateReadState", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            int id = num(p.get("messageId"));
            for (ServerState.Message m : state.messages) {
                if (m.id == id && m.userId == u.id) {
                    m.readState = 1;
                    return ok("1");
                }
            }
            return fail("消息不存在");
        });

        server.page("/pages/historyData/index", historyPage());

        Thread clock = new Thread(() -> {
            while (true) {
                synchronized (state) {
                    advance(state, System.currentTimeMillis());
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "plan-clock");
        clock.setDaemon(true);
        clock.start();
    }

    /** Moves plans on as time passes: refunds the ones not issued in time, draws the issued ones. */
    static void advance(ServerState state, long now) {
        for (ServerState.Plan plan : state.plans) {
            if ((plan.state <= 1 && now >= plan.stopSellTime) || (plan.state == 2 && now >= plan.lotteryTime)) {
                plan.state = 7;
                for (ServerState.Share s : state.shares) {
                    if (s.planId != plan.id) continue;
                    ServerState.Membership m = state.membership(s.userId, plan.shopId);
                    if (m != null) state.changeBalance(m, s.amount, plan.lotteryName + "方案未出票退款");
                    state.addMessage(s.userId, plan.shopId, plan.id, "2", "方案未出票",
                            "您参与的" + title(plan) + "未出票，" + String.format(Locale.ROOT, "%.2f", s.amount) + "元已退回您的账户");
                }
            } else if (plan.state == 3 && now >= plan.lotteryTime) {
                plan.state = 4;
                ServerState.Shop shop = state.shopById(plan.shopId);
                if (shop != null) {
                    state.addMessage(shop.ownerId, plan.shopId, plan.id, "2", "方案已开奖", title(plan) + "已开奖，请上传中奖结果");
                }
            }
        }
    }

    /** The next draw of the lottery whose shares are still on sale at the time, epoch ms. */
    static long nextDraw(int lotteryId, long now) {
        Calendar c = Calendar.getInstance(BEIJING);
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, DRAW_MINUTE[lotteryId]);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (!drawsOn(lotteryId, c) || c.getTimeInMillis() - STOP_SELL_BEFORE <= now) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** The issue of the draw: its year and its number among that year's draws, e.g. 2026142. */
    static String issueOf(int lotteryId, long draw) {
        Calendar c = Calendar.getInstance(BEIJING);
        c.setTimeInMillis(draw);
        int year = c.get(Calendar.YEAR);
        int dayOfYear = c.get(Calendar.DAY_OF_YEAR);
        int n = 0;
        for (int d = 1; d <= dayOfYear; d++) {
            c.set(Calendar.DAY_OF_YEAR, d);
            if (drawsOn(lotteryId, c)) n++;
        }
        return String.format(Locale.ROOT, "%d%03d", year, n);
    }

    private static boolean drawsOn(int lotteryId, Calendar day) {
        if (DRAW_DAYS[lotteryId].length == 0) return true;
        for (int d : DRAW_DAYS[lotteryId]) if (day.get(Calendar.DAY_OF_WEEK) == d) return true;
        return false;
    }

    private static String historyPage() {
        StringBuilder html = new StringBuilder("<h3>历史开奖</h3>");
        long now = System.currentTimeMillis();
        for (int id = 1; id <= 5; id++) {
            html.append("<div class=\"lottery\" id=\"type").append(id).append("\"><h4>").append(LOTTERY_NAMES[id]).append("</h4><ul>");
            long draw = nextDraw(id, now);
            Calendar c = Calendar.getInstance(BEIJING);
            c.setTimeInMillis(draw);
            for (int shown = 0; shown < 10; ) {
                c.add(Calendar.DAY_OF_MONTH, -1);
                if (!drawsOn(id, c)) continue;
                html.append("<li>第").append(issueOf(id, c.getTimeInMillis())).append("期 ")
                        .append(format("yyyy-MM-dd HH:mm", c.getTimeInMillis())).append(" 开奖</li>");
                shown++;
            }
            html.append("</ul></div>");
        }
        html.append("<script>var t=(location.search.match(/type=(\\d)/)||[])[1];"
                + "if(t){var d=document.querySelectorAll('.lottery');for(var i=0;i<d.length;i++)"
                + "if(d[i].id!='type'+t)d[i].style.display='none';}</script>");
        return html.toString();
    }

    private static void notifyParticipants(ServerState state, ServerState.Plan plan, String name, String content) {
        List<Integer> told = new ArrayList<>();
        for (ServerState.Share s : state.shares) {
            if (s.planId == plan.id && !told.contains(s.userId)) {
                told.add(s.userId);
                state.addMessage(s.userId, plan.shopId, plan.id, "2", name, content);
            }
        }
    }

    static double partWinPrice(ServerState.Plan plan) {
        return plan.partCount == 0 ? 0 : Math.floor(Math.round(plan.winPrice * 100) / (double) plan.partCount + 1e-9) / 100;
    }

    private static String joinNum(ServerState.Plan plan) {
        return "HM" + format("yyyyMMdd", plan.createTime) + String.format(Locale.ROOT, "%06d", plan.id);
    }

    private static String title(ServerState.Plan plan) {
        return plan.lotteryName + "第" + plan.lotteryDate + "期方案";
    }

    /** COS keys (or URLs) comma-joined, as the app sends them. */
    private static List<String> keys(String joined) {
        List<String> out = new ArrayList<>();
        for (String k : str(joined).split(",")) if (!k.trim().isEmpty()) out.add(k.trim());
        return out;
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(BEIJING);
        return f.format(new Date(time));
    }

    private static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String str(String s) {
        return s == null ? "" : s.trim();
    }

    private static long longOf(String s) {
        try {
            return Long.parseLong(str(s));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
