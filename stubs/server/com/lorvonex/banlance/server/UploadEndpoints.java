package com.lorvonex.banlance.server;


import static com.lorvonex.banlance.server.ReplacementServer.fail;
import static com.lorvonex.banlance.server.ReplacementServer.ok;

/**
 * Endpoints of the replacement server (see ReplacementServer): the shop application, profile and shop
 * editing, complaints. Images arrive as keys under COS_HOST and are stored as keys. The platform's review
 * of a shop application is outside the app: a test calls approveShop / rejectShop.
 */
public class UploadEndpoints {
    static void register(ReplacementServer server, final ServerState state) {
        server.register("/auth/submitShopAuth", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            for (String k : new String[]{"headImg", "name", "intro", "area", "provinceId", "cityId", "shopImg", "license", "userName", "idCard", "tel"}) {
                if (empty(p.get(k))) return fail("请填写完整的认证资料");
            }
            String[] card = p.get("idCardImg") == null ? new String[0] : p.get("idCardImg").split(",");
            if (card.length != 2 || card[0].isEmpty() || card[1].isEmpty() || "null".equals(card[0]) || "null".equals(card[1])) {
                return fail("请上传身份证正反面照片");
            }
            if (!validIdNumber(p.get("idCard"))) return fail("身份证号码不正确");
            if (!p.get("tel").matches("1\\d{10}")) return fail("手机号码不正确");
            if (p.get("shopImg").split(",").length > 3 || p.get("license").split(",").length > 3) return fail("图片最多3张");
            ServerState.Shop s = state.shopOf(u.id);
            if (s != null && s.state == 1) return fail("店铺已认证");
            if (s != null && s.state == 0) return fail("店铺认证审核中");
            if (s == null) {
                s = new ServerState.Shop();
                s.id = u.id;
                s.ownerId = u.id;
                state.shops.add(s);
            }
            s.headImg = p.get("headImg");
            s.name = p.get("name");
            s.intro = p.get("intro");
            s.area = p.get("area");
            s.provinceId = p.get("provinceId");
            s.cityId = p.get("cityId");
            s.shopImg = p.get("shopImg");
            s.license = p.get("license");
            s.userName = p.get("userName");
            s.idCard = p.get("idCard");
            s.tel = p.get("tel");
            s.idCardImg = p.get("idCardImg");
            s.state = 0;
            s.reason = "";
            return ok(null);
        });

        server.register("/user/updateUser", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            String sex = p.get("sex"), birthday = p.get("birthday"), idNumber = p.get("idNumber");
            if (!empty(sex) && !sex.matches("[012]")) return fail("性别不正确");
            if (!empty(birthday) && !birthday.matches("\\d{4}-\\d{1,2}")) return fail("生日格式不正确");
            if (!empty(idNumber) && !validIdNumber(idNumber)) return fail("身份证号码不正确");
            if (empty(p.get("authName")) != empty(idNumber)) return fail("请填写姓名和身份证号");
            if (!empty(p.get("nick_name"))) u.nickName = p.get("nick_name");
            if (!empty(p.get("head_img"))) u.headImg = p.get("head_img");
            if (!empty(sex)) u.sex = sex;
            if (!empty(birthday)) {
                String[] ym = birthday.split("-");
                u.birthday = ym[0] + "年" + (ym[1].length() == 1 ? "0" + ym[1] : ym[1]) + "月";
            }
            if (!empty(p.get("signature"))) u.signature = p.get("signature");
            if (!empty(idNumber)) {
                u.authName = p.get("authName");
                u.idNumber = idNumber.toUpperCase();
            }
            return ok(null);
        });

        server.register("/shop/updateShop", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            ServerState.Shop s = state.shopOf(u.id);
            if (s == null || s.state != 1) return fail("店铺未认证");
            if (empty(p.get("headImg"))) return fail("请上传店铺头像");
            if (empty(p.get("intro"))) return fail("请输入店铺简介");
            if (p.get("intro").length() > 100) return fail("店铺简介最多100字");
            if (empty(p.get("tel")) || !p.get("tel").matches("1\\d{10}")) return fail("手机号码不正确");
            if (!"0".equals(p.get("telPublic")) && !"1".equals(p.get("telPublic"))) return fail("参数错误");
            s.headImg = p.get("headImg");
            s.intro = p.get("intro");
            s.tel = p.get("tel");
            s.telPublic = Integer.parseInt(p.get("telPublic"));
            return ok(null);
        });

        server.register("/memberUserController/complainShop", (p, token) -> {
            ServerState.User u = state.userByToken(token);
            if (u == null) return fail("请先登录");
            ServerState.Shop s = null;
            try {
                s = state.shopById(Integer.parseInt(p.get("shopId")));
            } catch (RuntimeException e) {
                // not a number: no such shop
            }
            if (s == null) return fail("店铺不存在");
            if (empty(p.get("complainContent"))) return fail("请输入投诉内容");
            if (empty(p.get("name")) || empty(p.get("phone"))) return fail("请填写姓名和联系电话");
            String imgs = p.get("complainImgs") == null ? "" : p.get("complainImgs");
            if (imgs.split(",").length > 3) return fail("图片最多3张");
            ServerState.Complaint c = new ServerState.Complaint();
            c.userId = u.id;
            c.content = p.get("complainContent");
            c.orderNumber = p.get("orderNumber") == null ? "" : p.get("orderNumber");
            c.phone = p.get("phone");
            c.name = p.get("name");
            c.imgs = imgs;
            c.time = System.currentTimeMillis();
            s.complaints.add(c);
            return ok(null);
        });
    }

    /** The platform approves the user's application in review: the shop is verified and open. */
    public static void approveShop(ServerState state, int userId) {
        synchronized (state) {
            ServerState.Shop s = review(state, userId);
            s.state = 1;
            s.reason = "";
            if (s.shopNum.isEmpty()) s.shopNum = "" + (100000 + s.id);
            state.userById(userId).isShopOwner = "1";
        }
    }

    /** The platform rejects the user's application in review, with the reason the home tab shows. */
    public static void rejectShop(ServerState state, int userId, String reason) {
        synchronized (state) {
            ServerState.Shop s = review(state, userId);
            s.state = 2;
            s.reason = reason;
        }
    }

    private static ServerState.Shop review(ServerState state, int userId) {
        ServerState.Shop s = state.shopOf(userId);
        if (s == null || s.state != 0) throw new IllegalStateException("no shop application in review for user " + userId);
        return s;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A mainland resident ID number: 18 characters with its check character. */
    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
