/*
 * The replacement server's state, in memory: users, shops, memberships with a balance each, plans
 * (合买方案) with the shares bought in them, bills, messages and shop applications.
 */
package com.lorvonex.banlance.server;

import java.util.ArrayList;
import java.util.List;

public class ServerState {
    public final List<User> users = new ArrayList<>();
    public final List<Shop> shops = new ArrayList<>();
    public final List<Membership> memberships = new ArrayList<>();
    public final List<Plan> plans = new ArrayList<>();
    public final List<Share> shares = new ArrayList<>();
    public final List<Bill> bills = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    private int nextId = 1;

    public synchronized int nextId() {
        return nextId++;
    }

    public static class User {
        public int id;
        public String phone = "";
        public String password = "";
        public String openid = "";
        public String isShopOwner = "0";
        public String token = "";
        public String deviceToken = "";
        public String nickName = "";
        public String headImg = "";
        public String sex = "";
        public String birthday = "";
        public String signature = "";
        public String authName = "";
        public String idNumber = "";
    }

    public static class Shop {
        public int id;
        public int ownerId;
        public String shopNum = "";
        public String name = "";
        public String intro = "";
        public String headImg = "";
        public String shopImg = "";
        public String license = "";
        public String tel = "";
        public int telPublic = 1;
        public String area = "";
        /** 1 verified and open; -1 not submitted, 0 in review, 2 failed, as the auth state is read. */
        public int state = 1;
        public boolean disabled;
    }

    public static class Membership {
        public int userId;
        public int shopId;
        public double amount;
        public String note = "";
        public long joinTime;
    }

    public static class Plan {
        public int id;
        public int shopId;
        public int lotteryId;
        public String lotteryName = "";
        public String lotteryDate = "";
        public int partCount;
        public double partPrice;
        public double totalPrice;
        public int remainCount;
        /** 0..7 as UIUtils.getJoinState reads them. */
        public int state;
        public double winPrice;
        public String prediction = "";
        public String predictionImg = "";
        public String ticketImg = "";
        public long createTime;
        public long stopSellTime;
        public long lotteryTime;
    }

    public static class Share {
        public int planId;
        public int userId;
        public int count;
        public double amount;
        public double winPrice;
        public long time;
    }

    public static class Bill {
        public int userId;
        public int shopId;
        public String itemName = "";
        public double amount;
        public long time;
    }

    public static class Message {
        public int id;
        public int userId;
        public int shopId;
        public int joinId;
        public String type = "";
        public String messageName = "";
        public String content = "";
        public long deliveryTime;
        public int readState;
    }

    public synchronized User userByToken(String token) {
        for (User u : users) if (!token.isEmpty() && token.equals(u.token)) return u;
        return null;
    }

    public synchronized User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public synchronized Shop shopById(int id) {
        for (Shop s : shops) if (s.id == id) return s;
        return null;
    }

    public synchronized Shop shopOf(int ownerId) {
        for (Shop s : shops) if (s.ownerId == ownerId) return s;
        return null;
    }

    public synchronized Membership membership(int userId, int shopId) {
        for (Membership m : memberships) if (m.userId == userId && m.shopId == shopId) return m;
        return null;
    }

    public synchronized Plan planById(int id) {
        for (Plan p : plans) if (p.id == id) return p;
        return null;
    }

    /** Every change of a balance is a bill row. */
    public synchronized void changeBalance(Membership m, double amount, String itemName) {
        m.amount = Math.round((m.amount + amount) * 100) / 100.0;
        Bill b = new Bill();
        b.userId = m.userId;
        b.shopId = m.shopId;
        b.itemName = itemName;
        b.amount = amount;
        b.time = System.currentTimeMillis();
        bills.add(b);
    }

    public synchronized void clear() {
        users.clear();
        shops.clear();
        memberships.clear();
        plans.clear();
        shares.clear();
        bills.clear();
        messages.clear();
    }
}
