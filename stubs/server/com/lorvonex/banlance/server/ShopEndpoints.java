package com.lorvonex.banlance.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lorvonex.banlance.server.MainEndpoints.membersOf;
import static com.lorvonex.banlance.server.MainEndpoints.num;
import static com.lorvonex.banlance.server.MainEndpoints.page;
import static com.lorvonex.banlance.server.MainEndpoints.planRow;
import static com.lorvonex.banlance.server.MainEndpoints.url;
import static com.lorvonex.banlance.server.ReplacementServer.fail;
import static com.lorvonex.banlance.server.ReplacementServer.ok;

/**
 * Endpoints of the replacement server (see ReplacementServer): a shop as a member sees it, the
 * records and bills of a member, and the owner's bookkeeping on a member's account. A shop's id on
 * the wire is its owner's user id.
 */
class ShopEndpoints {
    static void register(final ReplacementServer server, final ServerState state) {
        server.register("/shop/userSelectShopDetail", (p, token) -> {
            ServerState.User me = state.userByToken(token);
            if (me == null) return fail("请先登录");
            ServerState.Shop shop = state.shopById(num(p.get("shopId")));
            if (shop == null) return fail("店铺不存在");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("state", shop.state == 1 && !shop.disabled ? 1 : 0);
            r.put("userBelongShop", state.membership(me.id, shop.id) != null ? 1 : 0);
            r.put("userId", shop.ownerId);
            r.put("shopNum", shop.shopNum);
            r.put("name", shop.name);
            r.put("intro", shop.intro);
            r.put("headImg", url(server, shop.headImg));
            r.put("shopImg", url(server, shop.shopImg));
            r.put("tel", shop.telPublic == 1 ? shop.tel : "");
            r.put("area", shop.area);
            r.put("license", url(server, shop.license));
            List<String> heads = new ArrayList<>();
            int count = 0;
            for (ServerState.Membership m : state.memberships) {
                if (m.shopId != shop.id) continue;
                count++;
                ServerState.User u = state.userById(m.userId);
                if (heads.size() < 5 && u != null) heads.add(url(server, u.headImg));
            }
            r.put("userCount", count);
            r.put("headImgList", heads);
            return ok(r);
        });

        server.register("/shop/userSelectLatestJoin", (p, token) -> {
            ServerState.User me = state.userByToken(token);
            if (me == null) return fail("请先登录");
            ServerState.Shop shop = state.shopById(num(p.get("shopId")));
            if (shop == null) return fail("店铺不存在");
            List<Object> items = new ArrayList<>();
            for (ServerState.Plan plan : newestFirst(state)) {
                if (plan.shopId == shop.id) items.add(item(state, plan, me.id));
            }
            return ok(page(items, p));
        });

        server.register("/shop/joinShop", (p, token) -> {
            ServerState.User me = state.userByToken(token);
            if (me == null) return fail("请先登录");
            ServerState.Shop shop = state.shopById(num(p.get("shopId")));
            if (shop == null || shop.state != 1) return fail("店铺不存在");
            if (shop.disabled) return fail("该店铺因违规被禁用");
            if (shop.ownerId == me.id) return fail("不能加入自己的店铺");
            if (me.authName.isEmpty() || me.idNumber.isEmpty()) return fail("加入店铺,请先认证身份信息");
            if (state.membership(me.id, shop.id) != null) return fail("您已加入该店铺");
            ServerState.Membership m = new ServerState.Membership();
            m.userId = me.id;
            m.shopId = shop.id;
            m.joinTime = System.currentTimeMillis();
            state.memberships.add(m);
            return ok(null);
        });

        server.register("/memberUserController/exitShop", (p, token) -> {
            ServerState.User me = state.userByToken(token);
            if (me == null) return fail("请先登录");
            ServerState.Membership m = state.membership(me.id, num(p.get("shopId")));
            if (m == null) return fail("您不是该店铺会员");
            state.memberships.remove(m);
            return ok(null);
        });

        server.register("/memberUserController/showUserIndex", (p, token) -> {
            ServerState.User me = state.userByToken(token);
            if (me == null) return fail("请先登录");
            ServerState.Shop shop = state.shopById(num(p.get("shopId")));
            ServerState.User target = state.userById(num(p.get("targetUserId")));
            if (shop == null || target == null) return fail("参数错误");
            if (me.id != target.id && me.id != shop.ownerId) return fail("无权查看该账户");
            ServerState.Membership m = state.membership(target.id, shop.id);
            if (m == null && me.id != target.id && target.id != shop.ownerId) return fail("该用户不是本店会员");
            int joinNum = 0, winNum = 0;
            double winAmount = 0;
            for (ServerState.Share s : state.shares) {
                ServerState.Plan plan = state.planById(s.planId);
                if (s.userId != target.id || plan == null || plan.shopId != shop.id) continue;
                joinNum += s.count;
                if (s.winPrice > 0) {
                    winNum += s.count;
                    winAmount += s.winPrice;
                }
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("userId", target.id);
            r.put("nickName", target.nickName);
            r.put("headImg", url(server, target.headImg));
            double amount = m == null ? 0 : m.amount;
            // The owner's account is the shop's: what its members hold, as the members list shows it.
            if (m == null && target.id == shop.ownerId) for (ServerState.Membership o : membersOf(state, shop)) amount += o.amount;
            r.put("amount", "" + amount);
            r.put("winNum", winNum);
            r.put("winAmount", "" + winAmount);
            r.put("joinNum", "" + joinNum);
            r.put("phone", shop.tel);
            r.put("note", m == null ? "" : m.note);
            return ok(r);
        });

        server.register("/memberUserController/showJoinRecord", (p, token) -> {
            ServerState.User me = state.userByToken(token);
            if (me == null) return fail("请先登录");
            ServerState.Shop shop = state.shopById(num(p.get("shopId")));
            int memberId = num(p.get("memberUserId"));
            if (shop == null) return fail("店铺不存在");
            if (me.id != memberId && me.id != shop.ownerId) return fail("无权查看该记录");
            List<Object> items = new ArrayList<>();
            for (ServerState.Plan plan : newestFirst(state)) {
                if (plan.shopId == shop.id && holds(state, memberId, plan) && matches(plan, p.get("lotteryId"), p.get("state"))) {
                    items.add(item(state, plan, memberId));
                }
            }
            return ok(page(items, p));
        });

        server.register("/shop/joinRecordList", (p, token) -> {
            ServerState.User me = state.userByToken(token);
            if (me == null) return fail("请先登录");
            ServerState.Shop shop = state.shopOf(me.id);
            if (shop == null) return fail("您还没有店铺");
            List<Object> items = new ArrayList<>();
            for (ServerState.Plan plan : newestFirst(state)) {
                if (plan.shopId == shop.id && matches(plan, p.get("lotteryId"), p.get("joinState"))) {
                    items.add(item(state, plan, me.id));
                }
            }
            return ok(page(items, p));
        });

        server.register("/memberUserController/showAmountBill", (p, token) -> {
            ServerState.User me = state.userByToken(token);
            if (me == null) return fail("请先登录");
            ServerState.Shop shop = state.shopById(num(p.get("shopId")));
            int memberId = num(p.get("memberUserId"));
            if (shop == null) return fail("店铺不存在");
            if (me.id != memberId && me.id != shop.ownerId) return fail("无权查看该账单");
            String month = p.get("month") == null ? "" : p.get("month");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            List<Object> rows = new ArrayList<>();
            for (int i = state.bills.size() - 1; i >= 0; i--) {
                ServerState.Bill b = state.bills.get(i);
                String time = format.format(new Date(b.time));
                if (b.userId != memberId || b.shopId != shop.id || !time.startsWith(month)) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("itemName", b.itemName);
                row.put("amount", b.amount);
                row.put("time", b.time);
                row.put("timeStr", time);
                rows.add(row);
            }
            return ok(page(rows, p));
        });

        server.register("/memberUserController/changeAmount", (p, token) -> {
            ServerState.User me = state.userByToken(token);
            if (me == null) return fail("请先登录");
            ServerState.Shop shop = state.shopOf(me.id);
            if (shop == null) return fail("您还没有店铺");
            ServerState.Membership m = state.membership(num(p.get("memberUserId")), shop.id);
            if (m == null) return fail("该用户不是本店会员");
            double cost;
            try {
                cost = Math.round(Double.parseDouble(p.get("cost")) * 100) / 100.0;
            } catch (RuntimeException e) {
                return fail("请填写金额");
            }
            if (cost <= 0) return fail("请填写金额");
            if ("1".equals(p.get("type"))) {
                state.changeBalance(m, cost, "店铺记收入");
            } else if ("0".equals(p.get("type"))) {
                if (cost > m.amount) return fail("您的余额不足");
                state.changeBalance(m, -cost, "店铺记支出");
            } else {
                return fail("参数错误");
            }
            return ok(null);
        });

        server.register("/memberUserController/setNote", (p, token) -> {
            ServerState.User me = state.userByToken(token);
            if (me == null) return fail("请先登录");
            ServerState.Shop shop = state.shopOf(me.id);
            if (shop == null) return fail("您还没有店铺");
            ServerState.Membership m = state.membership(num(p.get("memberId")), shop.id);
            if (m == null) return fail("该用户不是本店会员");
            String note = p.get("note") == null ? "" : p.get("note").trim();
            if (note.isEmpty()) return fail("请填写备注");
            if (note.length() > 15) return fail("备注最多输入15个字符");
            m.note = note;
            return ok(null);
        });
    }

    /** A plan as the lists read it, with the given user's winnings in it. */
    private static Map<String, Object> item(ServerState state, ServerState.Plan plan, int userId) {
        double userWin = 0;
        for (ServerState.Share s : state.shares) if (s.planId == plan.id && s.userId == userId) userWin += s.winPrice;
        Map<String, Object> r = planRow(state, plan);
        r.put("userWinPrice", userWin);
        return r;
    }

    /** The record tabs: "" all, "1" running (states 0-4), "2" won, "3" not won, "4" not issued. */
    private static boolean matches(ServerState.Plan plan, String lotteryId, String tab) {
        if (lotteryId != null && !lotteryId.isEmpty() && num(lotteryId) != plan.lotteryId) return false;
        if (tab == null || tab.isEmpty()) return true;
        switch (tab) {
            case "1": return plan.state <= 4;
            case "2": return plan.state == 5;
            case "3": return plan.state == 6;
            case "4": return plan.state == 7;
            default: return false;
        }
    }

    private static boolean holds(ServerState state, int userId, ServerState.Plan plan) {
        for (ServerState.Share s : state.shares) if (s.planId == plan.id && s.userId == userId) return true;
        return false;
    }

    private static List<ServerState.Plan> newestFirst(ServerState state) {
        List<ServerState.Plan> plans = new ArrayList<>(state.plans);
        plans.sort((a, b) -> Long.compare(b.createTime, a.createTime) != 0 ? Long.compare(b.createTime, a.createTime) : b.id - a.id);
        return plans;
    }
}
