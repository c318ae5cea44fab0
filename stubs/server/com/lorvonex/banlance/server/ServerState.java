/*
 * The replacement server's state, in memory: users, shops, memberships with a balance each, plans
 * (合买方案) with the shares bought in them, bills, messages and shop applications.
 */
package com.lorvonex.banlance.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerState {
    public final List<User> users = new ArrayList<>();
    public final List<Shop> shops = new ArrayList<>();
    public final List<Membership> memberships = new ArrayList<>();
    public final List<Plan> plans = new ArrayList<>();
    public final List<Share> shares = new ArrayList<>();
    public final List<Bill> bills = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    /** SMS stand-in: the last 4-digit code "sent" to each phone (read by a test through smsCode). */
    final Map<String, String> smsCodes = new HashMap<>();
    /** WeChat OAuth stand-in: auth code -> openid, filled by a test before it plays WeChat's answer. */
    public final Map<String, String> wxCodes = new HashMap<>();
    /** The newest app version on offer (/version/getVersion); a test sets it. */
    public Version version = new Version();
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
        public String nickName = "";
        public String headImg = "";
        public String sex = "";
        /** As the app shows and reads it back, e.g. "1990年05月"; headImg is a key under COS_HOST. */
        public String birthday = "";
        public String signature = "";
        public String authName = "";
        public String idNumber = "";
        /** Draw pushes wanted for lotteries 1..5 (index 0 unused), 1 on / 0 off. */
        public int[] lotteryOpen = {0, 1, 1, 1, 1, 1};
        /** The member search terms this owner used last, oldest first. */
        public final List<String> latestQueries = new ArrayList<>();
    }

    public static class Shop {
        /** Equals ownerId: the app sends and compares a shop's id as its owner's user id. */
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
        /** The auth state as the app reads it: 0 in review, 1 verified, 2 failed (see reason), 3 not submitted. */
        public int state = 1;
        public boolean disabled;
        /** Why a verification failed (state 2) or the shop was disabled. */
        public String reason = "";
        /** The shop application (/auth/submitShopAuth): address ids, legal person, ID card "front,back" keys. */
        public String provinceId = "";
        public String cityId = "";
        public String userName = "";
        public String idCard = "";
        public String idCardImg = "";
        /** Complaints filed against the shop (/memberUserController/complainShop). */
        public final List<Complaint> complaints = new ArrayList<>();
    }

    public static class Complaint {
        public int userId;
        public String content = "";
        public String orderNumber = "";
        public String phone = "";
        public String name = "";
        /** Comma-joined image keys under COS_HOST. */
        public String imgs = "";
        public long time;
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

    /** The SMS code last sent to the phone, as the user would read it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users) if (phone != null && !phone.isEmpty() && phone.equals(u.phone)) return u;
        return null;
    }

    public static class Version {
        /** versionCode of the newest build; 1 is the installed one, so nothing newer by default. */
        public int code = 1;
        public String versionName = "1.0";
        public String title = "";
        public String content = "";
        public int isForce;
        /** Where the build is downloaded from, e.g. a file under COS_HOST (ReplacementServer.putFile). */
        public String linkUrl = "";
    }

    /** A message to the user about a plan (type "2"), a shop ("4") or the app ("3", "5"). */
    public synchronized Message addMessage(int userId, int shopId, int joinId, String type, String name, String content) {
        Message m = new Message();
        m.id = nextId();
        m.userId = userId;
        m.shopId = shopId;
        m.joinId = joinId;
        m.type = type;
        m.messageName = name;
        m.content = content;
        m.deliveryTime = System.currentTimeMillis();
        messages.add(m);
        return m;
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
        smsCodes.clear();
        wxCodes.clear();
        version = new Version();
    }
}
