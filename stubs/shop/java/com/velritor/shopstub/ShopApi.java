// Stands in for the shop's web API: every /api/*.php endpoint the app calls, with the state they keep in memory while
// the server runs (users, SMS codes, carts, addresses, orders, stock), started from the JSON files in stubs/shop/data.
package com.velritor.shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class ShopApi {

    static final int INDEX_PAGE = 10, SEARCH_PAGE = 20, ORDER_PAGE = 10, MAX_ADDRESSES = 5;
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String AES_KEY = "LocbestAesKey#16";
    private static final String SITE = "http://www.shop.example";

    /** Request fields; a repeated name such as rec_id[] is read with all("rec_id"). */
    static final class Params {
        private final Map<String, List<String>> m;

        Params(Map<String, List<String>> m) {
            this.m = m;
        }

        String get(String k) {
            List<String> v = m.get(k);
            return v == null || v.isEmpty() ? "" : v.get(0).trim();
        }

        List<String> all(String k) {
            List<String> r = new ArrayList<>(m.getOrDefault(k + "[]", List.of()));
            r.addAll(m.getOrDefault(k, List.of()));
            return r;
        }
    }

    /** A refused request: status "1", msg, and errorcode 01 sold out, 02 low stock, 03 off shelf (or ""). */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String msg) {
            this("", msg);
        }

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final File smsLog;
    private final List<JsonObject> goods, users, addresses, orders = new ArrayList<>(), carts = new ArrayList<>();
    private final JsonArray regions, banners, hotWords, aboutUs;
    private final JsonObject delivery;
    private final Set<String> verifiedPhones = new HashSet<>();
    private final Random random = new SecureRandom();
    private int nextUserId, nextAddressId, nextOrderId, nextRecId = 1;

    /**
     * Stock, users, addresses, carts and orders live only in these in-memory lists and are never
     * written back to the data files, so every server start begins again from the JSON as it is on
     * disk.
     */
    ShopApi(File dataDir, File smsLog) throws IOException {
        this.smsLog = smsLog;
        goods = objects(read(dataDir, "goods.json").getAsJsonArray());
        banners = read(dataDir, "banners.json").getAsJsonArray();
        hotWords = read(dataDir, "hot_search.json").getAsJsonArray();
        regions = read(dataDir, "regions.json").getAsJsonArray();
        aboutUs = read(dataDir, "about_us.json").getAsJsonArray();
        delivery = read(dataDir, "shipping.json").getAsJsonObject();
        JsonObject start = read(dataDir, "users.json").getAsJsonObject();
        users = objects(start.getAsJsonArray("users"));
        addresses = objects(start.getAsJsonArray("addresses"));
        for (JsonObject o : objects(start.getAsJsonArray("orders"))) {
            JsonArray lines = new JsonArray();
            for (JsonElement e : o.remove("goods").getAsJsonArray()) {
                lines.add(line(goodsOf(e.getAsJsonArray().get(0).getAsString()), e.getAsJsonArray().get(1).getAsInt()));
            }
            o.add("lines", lines);
            o.addProperty("order_id", s(o, "order_id"));
            fillTotals(o);
            orders.add(o);
        }
        nextUserId = maxId(users, "user_id") + 1;
        nextAddressId = maxId(addresses, "address_id") + 1;
        nextOrderId = maxId(orders, "order_id") + 1;
    }

    synchronized String call(String name, Params p) {
        JsonElement data;
        try {
            data = switch (name) {
                case "index.php" -> index(p);
                case "search.php" -> search(p);
                case "hot_search.php" -> hotWords;
                case "banner.php" -> banners;
                case "city.php" -> regions;
                case "about_us.php" -> aboutUsList();
                case "goods_detail.php" -> goodsDetail(p);
                case "shipping.php" -> deliveryModel("shipping");
                case "payee.php" -> deliveryModel("payee");
                case "send_sms.php" -> sendSms(p);
                case "check_sms.php" -> checkSms(p);
                case "register.php" -> register(p);
                case "login.php" -> login(p);
                case "get_password.php" -> resetPassword(p);
                case "user_info.php" -> userView(user(p));
                case "user_info_edit.php" -> editUser(p);
                case "address.php" -> addressList(user(p));
                case "address_add.php" -> saveAddress(p);
                case "address_del.php" -> deleteAddress(p);
                case "add_to_cart.php" -> addToCart(p);
                case "get_cart_count.php" -> new JsonPrimitive(String.valueOf(cartCount(user(p))));
                case "cart_list.php" -> cartModel(user(p));
                case "cart_update.php" -> updateCart(p);
                case "cart_del.php" -> deleteCart(p);
                case "buy.php" -> buy(p);
                case "to_buy.php" -> toBuy(p);
                case "done.php" -> done(p);
                case "to_buy_done.php" -> toBuyDone(p);
                case "order.php" -> orderList(p);
                case "get_order_count.php" -> orderCount(user(p));
                case "order_details.php" -> orderDetail(orderOf(user(p), p.get("order_id")));
                case "cancel_order.php" -> cancelOrder(p);
                case "affirm_received.php" -> affirmReceived(p);
                case "pay/example/pay.php" -> charge(p);
                default -> throw new Fail("接口不存在");
            };
        } catch (Fail f) {
            return envelope("1", f.getMessage(), f.code, new JsonPrimitive(""));
        }
        return envelope("0", "操作成功", "", data);
    }

    private static String envelope(String status, String msg, String errorcode, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.addProperty("errorcode", errorcode);
        o.add("data", data);
        return o.toString();
    }

    /** Plain pages: the about-us urls and goods.php?id= (banner links); null when there is none. */
    synchronized String page(String path, Params p) {
        for (JsonElement e : aboutUs) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "url").equals(SITE + path)) return html(s(a, "title"), s(a, "content"));
        }
        if (path.equals("/goods.php")) {
            JsonObject g = goods.stream().filter(x -> s(x, "goods_id").equals(p.get("id"))).findFirst().orElse(null);
            if (g != null) {
                return html(s(g, "goods_name"), "<p><img src=\"" + s(g, "goods_img") + "\"/></p><p>¥" + s(g, "shop_price")
                        + "</p>" + s(g, "goods_desc"));
            }
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
                + "</h2>" + body + "</body></html>";
    }

    // ---- catalogue ----

    private JsonElement index(Params p) {
        String type = p.get("type");
        if (!type.equals("hot") && !type.equals("best") && !type.equals("new")) throw new Fail("商品类型错误");
        List<JsonObject> list = onSale(g -> num(g, "is_" + type) == 1);
        if (type.equals("new")) Collections.reverse(list);
        return pageOf(list, p, INDEX_PAGE, this::goodsCard);
    }

    private JsonElement search(Params p) {
        String keywords = p.get("keywords").toLowerCase();
        if (keywords.isEmpty()) throw new Fail("请输入搜索关键字");
        List<JsonObject> list = onSale(g -> {
            String text = (s(g, "goods_name") + " " + s(g, "short_name") + " " + s(g, "goods_brand") + " " + s(g, "keywords")).toLowerCase();
            for (String term : keywords.split("\\s+")) {
                if (!text.contains(term)) return false;
            }
            return true;
        });
        return pageOf(list, p, SEARCH_PAGE, g -> {
            JsonObject o = pick(g, "goods_id", "goods_name", "shop_price", "market_price");
            o.addProperty("promote_price", "");
            o.addProperty("goods_thumb", s(g, "thumb"));
            o.addProperty("url", SITE + "/goods.php?id=" + s(g, "goods_id"));
            return o;
        });
    }

    private JsonObject goodsCard(JsonObject g) {
        JsonObject o = pick(g, "goods_id", "short_name", "shop_price", "market_price", "thumb", "goods_img");
        o.addProperty("id", s(g, "goods_id"));
        o.addProperty("name", s(g, "goods_name"));
        o.addProperty("promote_price", "");
        o.addProperty("url", SITE + "/goods.php?id=" + s(g, "goods_id"));
        return o;
    }

    private JsonElement goodsDetail(Params p) {
        JsonObject g = goodsOf(p.get("goods_id"));
        if (num(g, "is_on_sale") != 1) throw new Fail("03", "商品已下架");
        JsonObject d = new JsonObject();
        d.add("goods", pick(g, "goods_id", "goods_name", "goods_sn", "goods_brand", "shop_price", "market_price",
                "goods_number", "goods_weight", "goods_desc", "thumb", "goods_img"));
        d.add("article", g.get("article"));
        JsonArray pictures = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("pictures")) {
            JsonObject pic = new JsonObject();
            pic.addProperty("img_id", String.valueOf(pictures.size() + 1));
            pic.addProperty("img_url", e.getAsString());
            pic.addProperty("thumb_url", e.getAsString());
            pictures.add(pic);
        }
        d.add("pictures", pictures);
        return d;
    }

    private JsonElement aboutUsList() {
        JsonArray a = new JsonArray();
        for (JsonElement e : aboutUs) a.add(pick(e.getAsJsonObject(), "title", "url"));
        return a;
    }

    private JsonElement deliveryModel(String listName) {
        JsonObject o = new JsonObject();
        o.add("payment", delivery.get("payment"));
        o.add("shipping", delivery.get(listName));
        return o;
    }

    // ---- users and SMS ----

    private JsonElement sendSms(Params p) {
        String phone = checkPhone(p.get("phone"));
        String type = p.get("type");
        if (type.equals("33108") && userByPhone(phone) != null) throw new Fail("该手机号已注册");
        if (type.equals("33396") && userByPhone(phone) == null) throw new Fail("用户不存在");
        // The code is not texted to the phone. It goes to ShopServer.recordSms and is appended to
        // the smsLog file as one "phone code" line. The code that check_sms.php compares against
        // comes from ShopServer.lastSmsCode.
        String code = String.format("%06d", random.nextInt(1_000_000));
        ShopServer.recordSms(phone, code);
        File dir = smsLog.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (Writer w = new FileWriter(smsLog, StandardCharsets.UTF_8, true)) {
            w.write(phone + " " + code + "\n");
        } catch (IOException e) {
            throw new Fail("短信发送失败");
        }
        return new JsonPrimitive("验证码已发送");
    }

    private JsonElement checkSms(Params p) {
        String phone = checkPhone(p.get("phone"));
        String code = p.get("code");
        if (code.isEmpty() || !code.equals(ShopServer.lastSmsCode(phone))) throw new Fail("验证码错误");
        verifiedPhones.add(phone);
        return new JsonPrimitive("验证成功");
    }

    /** A phone that passed check_sms.php may be used once for register, password reset or phone change. */
    private void useVerified(String phone) {
        if (!verifiedPhones.remove(phone)) throw new Fail("请先验证手机号");
    }

    private JsonElement register(Params p) {
        String phone = checkPhone(p.get("username"));
        if (userByPhone(phone) != null) throw new Fail("该手机号已注册");
        String password = checkPassword(decrypt(p.get("password")));
        useVerified(phone);
        JsonObject u = new JsonObject();
        u.addProperty("user_id", String.valueOf(nextUserId++));
        u.addProperty("user_name", phone);
        u.addProperty("mobile_phone", phone);
        u.addProperty("password", password);
        u.addProperty("sex", "0");
        u.addProperty("birthday", "0000-00-00");
        users.add(u);
        return new JsonPrimitive(s(u, "user_id"));
    }

    private JsonElement login(Params p) {
        JsonObject u = userByPhone(p.get("username"));
        if (u == null) throw new Fail("用户不存在");
        if (!s(u, "password").equals(decrypt(p.get("password")))) throw new Fail("密码错误");
        return userView(u);
    }

    private JsonElement resetPassword(Params p) {
        JsonObject u = userByPhone(p.get("username"));
        if (u == null) throw new Fail("用户不存在");
        String password = checkPassword(decrypt(p.get("password")));
        if (!password.equals(decrypt(p.get("repassword")))) throw new Fail("两次输入的密码不一致");
        useVerified(s(u, "mobile_phone"));
        u.addProperty("password", password);
        return new JsonPrimitive("密码已重置");
    }

    /** Changes any of user_name, sex (0 secret, 1 male, 2 female), birthday (yyyy-MM-dd), mobile_phone (checked by SMS). */
    private JsonElement editUser(Params p) {
        JsonObject u = user(p);
        String name = p.get("user_name"), sex = p.get("sex"), birthday = p.get("birthday"), phone = p.get("mobile_phone");
        if (name.isEmpty() && sex.isEmpty() && birthday.isEmpty() && phone.isEmpty()) throw new Fail("没有要修改的信息");
        if (!sex.isEmpty() && !sex.matches("[012]")) throw new Fail("性别不正确");
        if (!birthday.isEmpty()) {
            try {
                if (LocalDate.parse(birthday).isAfter(LocalDate.now(ZONE))) throw new Fail("生日不正确");
            } catch (java.time.format.DateTimeParseException e) {
                throw new Fail("生日格式不正确");
            }
        }
        if (!phone.isEmpty() && !phone.equals(s(u, "mobile_phone"))) {
            checkPhone(phone);
            if (userByPhone(phone) != null) throw new Fail("该手机号已被其他账号绑定");
            useVerified(phone);
            u.addProperty("mobile_phone", phone);
        }
        if (!name.isEmpty()) u.addProperty("user_name", name);
        if (!sex.isEmpty()) u.addProperty("sex", sex);
        if (!birthday.isEmpty()) u.addProperty("birthday", birthday);
        return userView(u);
    }

    private JsonObject userView(JsonObject u) {
        return pick(u, "user_id", "user_name", "mobile_phone", "sex", "birthday");
    }

    private JsonObject user(Params p) {
        String id = p.get("user_id");
        if (id.isEmpty()) throw new Fail("请先登录");
        return users.stream().filter(u -> s(u, "user_id").equals(id)).findFirst().orElseThrow(() -> new Fail("用户不存在"));
    }

    private JsonObject userByPhone(String phone) {
        return users.stream().filter(u -> s(u, "mobile_phone").equals(phone)).findFirst().orElse(null);
    }

    private static String checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return phone;
    }

    private static String checkPassword(String password) {
        if (password.length() < 6 || password.length() > 16) throw new Fail("密码长度应为6-16位");
        return password;
    }

    /** The app's Base64Util.aesEncrypt read back: Base64, then AES/ECB/PKCS5Padding with the shared 16-byte key. */
    private static String decrypt(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("密码格式错误");
        }
    }

    // ---- addresses ----

    private JsonElement addressList(JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonObject x : addressesOf(u)) a.add(x.deepCopy());
        return a;
    }

    /** Adds (address_id empty or 0) or edits an address; is_default 1 makes it the only default. */
    private JsonElement saveAddress(Params p) {
        JsonObject u = user(p);
        List<JsonObject> mine = addressesOf(u);
        String id = p.get("address_id");
        JsonObject a;
        if (id.isEmpty() || id.equals("0")) {
            if (mine.size() >= MAX_ADDRESSES) throw new Fail("最多只能保存" + MAX_ADDRESSES + "个收货地址");
            a = null;
        } else {
            a = mine.stream().filter(x -> s(x, "address_id").equals(id)).findFirst().orElseThrow(() -> new Fail("收货地址不存在"));
        }
        if (p.get("consignee").isEmpty()) throw new Fail("请填写收货人");
        if (p.get("tel").isEmpty()) throw new Fail("请填写联系电话");
        if (p.get("address").isEmpty()) throw new Fail("请填写详细地址");
        if (!region(p.get("province"), "1", "1") || !region(p.get("city"), "2", p.get("province"))
                || !region(p.get("district"), "3", p.get("city"))) {
            throw new Fail("请选择所在地区");
        }
        if (a == null) {
            a = new JsonObject();
            a.addProperty("address_id", String.valueOf(nextAddressId++));
            a.addProperty("user_id", s(u, "user_id"));
            addresses.add(a);
        }
        for (String k : new String[] {"consignee", "tel", "province", "city", "district", "address"}) a.addProperty(k, p.get(k));
        boolean makeDefault = p.get("is_default").equals("1") || mine.isEmpty();
        if (makeDefault) mine.forEach(x -> x.addProperty("is_default", "0"));
        a.addProperty("is_default", makeDefault ? "1" : "0");
        return a.deepCopy();
    }

    private boolean region(String id, String type, String parent) {
        for (JsonElement e : regions) {
            JsonObject r = e.getAsJsonObject();
            if (s(r, "region_id").equals(id) && s(r, "region_type").equals(type) && s(r, "parent_id").equals(parent)) return true;
        }
        return false;
    }

    private JsonElement deleteAddress(Params p) {
        JsonObject u = user(p);
        JsonObject a = addressesOf(u).stream().filter(x -> s(x, "address_id").equals(p.get("id"))).findFirst()
                .orElseThrow(() -> new Fail("收货地址不存在"));
        addresses.remove(a);
        List<JsonObject> rest = addressesOf(u);
        if (s(a, "is_default").equals("1") && !rest.isEmpty()) rest.get(0).addProperty("is_default", "1");
        return new JsonPrimitive(String.valueOf(rest.size()));
    }

    private List<JsonObject> addressesOf(JsonObject u) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject a : addresses) if (s(a, "user_id").equals(s(u, "user_id"))) r.add(a);
        return r;
    }

    // ---- cart ----

    private JsonElement addToCart(Params p) {
        JsonObject u = user(p);
        JsonObject g = goodsOf(p.get("goods_id"));
        int n = count(p.get("number"));
        JsonObject rec = carts.stream().filter(r -> s(r, "user_id").equals(s(u, "user_id")) && s(r, "goods_id").equals(s(g, "goods_id")))
                .findFirst().orElse(null);
        checkStock(g, n + (rec == null ? 0 : num(rec, "goods_number")));
        if (rec == null) {
            rec = new JsonObject();
            rec.addProperty("rec_id", String.valueOf(nextRecId++));
            rec.addProperty("user_id", s(u, "user_id"));
            rec.addProperty("goods_id", s(g, "goods_id"));
            rec.addProperty("goods_number", n);
            carts.add(rec);
        } else {
            rec.addProperty("goods_number", num(rec, "goods_number") + n);
        }
        return new JsonPrimitive(String.valueOf(cartCount(u)));
    }

    private int cartCount(JsonObject u) {
        return cartOf(u).stream().mapToInt(r -> num(r, "goods_number")).sum();
    }

    private JsonElement updateCart(Params p) {
        JsonObject u = user(p);
        JsonObject rec = recOf(u, p.get("rec_id"));
        int n = count(p.get("goods_number"));
        checkStock(goodsOf(s(rec, "goods_id")), n);
        rec.addProperty("goods_number", n);
        return cartModel(u);
    }

    private JsonElement deleteCart(Params p) {
        JsonObject u = user(p);
        List<String> ids = p.all("id");
        if (ids.isEmpty()) throw new Fail("请选择要删除的商品");
        for (String id : ids) carts.remove(recOf(u, id));
        return cartModel(u);
    }

    /** Settle: checks the stock of the chosen records and answers them. */
    private JsonElement buy(Params p) {
        JsonObject u = user(p);
        JsonArray a = new JsonArray();
        for (JsonObject rec : recsOf(u, p.all("rec_id"))) {
            checkStock(goodsOf(s(rec, "goods_id")), num(rec, "goods_number"));
            a.add(cartGoods(rec));
        }
        return a;
    }

    /** Buy now: checks one goods and quantity and answers it as a cart line without a record. */
    private JsonElement toBuy(Params p) {
        user(p);
        JsonObject g = goodsOf(p.get("goods_id"));
        int n = count(p.get("number"));
        checkStock(g, n);
        JsonObject o = line(g, n);
        o.addProperty("rec_id", "");
        o.addProperty("total_number", s(g, "goods_number"));
        o.addProperty("goods_status", goodsStatus(g, n));
        return o;
    }

    private JsonObject cartModel(JsonObject u) {
        JsonArray list = new JsonArray();
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonObject rec : cartOf(u)) {
            JsonObject line = cartGoods(rec);
            amount = amount.add(money(s(line, "subtotal")));
            list.add(line);
        }
        JsonObject total = new JsonObject();
        total.addProperty("goods_amount", fmt(amount));
        total.addProperty("goods_count", cartCount(u));
        JsonObject o = new JsonObject();
        o.add("goods_list", list);
        o.add("total", total);
        return o;
    }

    private JsonObject cartGoods(JsonObject rec) {
        JsonObject g = goodsOf(s(rec, "goods_id"));
        JsonObject o = line(g, num(rec, "goods_number"));
        o.addProperty("rec_id", s(rec, "rec_id"));
        o.addProperty("total_number", s(g, "goods_number"));
        o.addProperty("goods_status", goodsStatus(g, num(rec, "goods_number")));
        return o;
    }

    private static String goodsStatus(JsonObject g, int n) {
        if (num(g, "is_on_sale") != 1) return "已下架";
        if (num(g, "goods_number") <= 0) return "已售完";
        return n > num(g, "goods_number") ? "库存不足" : "库存充足";
    }

    private List<JsonObject> cartOf(JsonObject u) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject rec : carts) if (s(rec, "user_id").equals(s(u, "user_id"))) r.add(rec);
        return r;
    }

    private JsonObject recOf(JsonObject u, String recId) {
        return cartOf(u).stream().filter(r -> s(r, "rec_id").equals(recId)).findFirst().orElseThrow(() -> new Fail("购物车中没有该商品"));
    }

    private List<JsonObject> recsOf(JsonObject u, List<String> ids) {
        if (ids.isEmpty()) throw new Fail("请选择要结算的商品");
        List<JsonObject> r = new ArrayList<>();
        for (String id : ids) r.add(recOf(u, id));
        return r;
    }

    private static void checkStock(JsonObject g, int n) {
        if (num(g, "is_on_sale") != 1) throw new Fail("03", "商品已下架");
        if (num(g, "goods_number") <= 0) throw new Fail("01", "商品已售完");
        if (n > num(g, "goods_number")) throw new Fail("02", "库存不足");
    }

    private static int count(String number) {
        try {
            int n = Integer.parseInt(number);
            if (n >= 1) return n;
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Fail("商品数量不正确");
    }

    // ---- orders ----

    private JsonElement done(Params p) {
        JsonObject u = user(p);
        List<JsonObject> recs = recsOf(u, p.all("rec_id"));
        List<JsonObject> goodsList = new ArrayList<>();
        List<Integer> numbers = new ArrayList<>();
        for (JsonObject rec : recs) {
            goodsList.add(goodsOf(s(rec, "goods_id")));
            numbers.add(num(rec, "goods_number"));
        }
        JsonObject o = createOrder(u, goodsList, numbers, p);
        carts.removeAll(recs);
        return orderModel(o);
    }

    private JsonElement toBuyDone(Params p) {
        JsonObject u = user(p);
        return orderModel(createOrder(u, List.of(goodsOf(p.get("goods_id"))), List.of(count(p.get("number"))), p));
    }

    private JsonObject createOrder(JsonObject u, List<JsonObject> goodsList, List<Integer> numbers, Params p) {
        if (p.get("consignee").isEmpty() || p.get("address").isEmpty() || p.get("mobile").isEmpty()) {
            throw new Fail("请填写完整的收货信息");
        }
        if (shipping(p.get("shipping")) == null) throw new Fail("请选择配送方式");
        if (payment(p.get("pay_id")) == null) throw new Fail("请选择支付方式");
        JsonArray lines = new JsonArray();
        for (int i = 0; i < goodsList.size(); i++) {
            checkStock(goodsList.get(i), numbers.get(i));
            lines.add(line(goodsList.get(i), numbers.get(i)));
        }
        JsonObject o = new JsonObject();
        LocalDateTime now = LocalDateTime.now(ZONE);
        o.addProperty("user_id", s(u, "user_id"));
        for (String k : new String[] {"order_status", "pay_status", "shipping_status"}) o.addProperty(k, "0");
        o.addProperty("pay_id", p.get("pay_id"));
        o.addProperty("shipping_id", p.get("shipping"));
        for (String k : new String[] {"consignee", "mobile", "address", "postscript", "province", "city"}) o.addProperty(k, p.get(k));
        o.addProperty("add_time", now.format(TIME));
        o.addProperty("pay_time", "");
        o.addProperty("shipping_time", "");
        o.add("lines", lines);
        fillTotals(o);
        if (p.get("pay_id").equals("3") && money(s(o, "goods_amount")).compareTo(new BigDecimal(100)) < 0) {
            throw new Fail("订单满100元才可选择货到付款");
        }
        int id = nextOrderId++;
        o.addProperty("order_id", String.valueOf(id));
        o.addProperty("order_sn", now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")) + String.format("%04d", id));
        for (int i = 0; i < goodsList.size(); i++) {
            JsonObject g = goodsList.get(i);
            g.addProperty("goods_number", num(g, "goods_number") - numbers.get(i));
        }
        orders.add(o);
        return o;
    }

    private void fillTotals(JsonObject o) {
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonElement e : o.getAsJsonArray("lines")) amount = amount.add(money(s(e.getAsJsonObject(), "subtotal")));
        JsonObject ship = shipping(s(o, "shipping_id"));
        int fee = ship == null ? 0 : Integer.parseInt(s(ship.getAsJsonObject("configure"), "item_fee"));
        o.addProperty("goods_amount", fmt(amount));
        o.addProperty("shipping_fee", String.valueOf(fee));
        o.addProperty("total_fee", fmt(amount.add(new BigDecimal(fee))));
    }

    private JsonElement orderList(Params p) {
        JsonObject u = user(p);
        String status = p.get("status").isEmpty() ? "0" : p.get("status");
        if (!status.matches("[0-3]")) throw new Fail("订单状态不正确");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders) if (s(o, "user_id").equals(s(u, "user_id")) && inTab(o, status)) list.add(o);
        list.sort((a, b) -> num(b, "order_id") - num(a, "order_id"));
        return pageOf(list, p, ORDER_PAGE, this::orderListItem);
    }

    /** Tabs: 0 all, 1 to pay (online payment, unpaid), 2 to ship (paid, or cash on delivery), 3 to receive (shipped). */
    private static boolean inTab(JsonObject o, String tab) {
        String os = s(o, "order_status"), ps = s(o, "pay_status"), ss = s(o, "shipping_status");
        boolean open = os.equals("0") || os.equals("1") || os.equals("5");
        return switch (tab) {
            case "1" -> open && ps.equals("0") && ss.equals("0") && !s(o, "pay_id").equals("3");
            case "2" -> open && (ss.equals("0") || ss.equals("3")) && (ps.equals("2") || s(o, "pay_id").equals("3"));
            case "3" -> open && ss.equals("1");
            default -> true;
        };
    }

    private JsonElement orderCount(JsonObject u) {
        int[] n = new int[4];
        for (JsonObject o : orders) {
            if (!s(o, "user_id").equals(s(u, "user_id"))) continue;
            for (int t = 1; t <= 3; t++) if (inTab(o, String.valueOf(t))) n[t]++;
        }
        JsonObject c = new JsonObject();
        c.addProperty("non", String.valueOf(n[1]));
        c.addProperty("already", String.valueOf(n[2]));
        c.addProperty("complete", String.valueOf(n[3]));
        return c;
    }

    private JsonObject orderListItem(JsonObject o) {
        JsonObject r = pick(o, "order_id", "order_sn", "address", "order_status", "pay_status", "shipping_status", "total_fee", "shipping_fee");
        r.addProperty("order_time", s(o, "add_time"));
        r.addProperty("real_pay_fee", s(o, "pay_status").equals("2") ? s(o, "total_fee") : "0.00");
        r.add("payment", payment(s(o, "pay_id")));
        r.addProperty("number", lineCount(o));
        r.add("goods", orderLines(o));
        return r;
    }

    private JsonElement orderDetail(JsonObject o) {
        JsonObject d = pick(o, "order_id", "order_sn", "order_status", "pay_status", "shipping_status", "pay_id", "add_time",
                "pay_time", "shipping_time", "consignee", "mobile", "address", "postscript", "goods_amount", "shipping_fee", "total_fee");
        d.addProperty("order_amount", amountDue(o));
        d.add("pay", payment(s(o, "pay_id")));
        d.add("shipping", shipping(s(o, "shipping_id")));
        d.add("goods", orderLines(o));
        JsonObject r = new JsonObject();
        r.add("order", d);
        return r;
    }

    /** The shape OrderModel reads (done.php, to_buy_done.php): goods_list, order (numbers where it keeps ints), total. */
    private JsonElement orderModel(JsonObject o) {
        JsonArray goodsList = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject g = pick(l, "goods_id", "goods_sn", "goods_name", "goods_number", "subtotal", "goods_thumb");
            g.addProperty("user_id", s(o, "user_id"));
            g.addProperty("goods_price", money(s(l, "goods_price")));
            g.addProperty("market_price", money(s(l, "market_price")));
            g.addProperty("formated_goods_price", "¥" + s(l, "goods_price"));
            goodsList.add(g);
        }
        JsonObject order = pick(o, "order_sn", "consignee", "mobile", "address", "postscript", "province", "city");
        for (String k : new String[] {"order_id", "user_id", "order_status", "pay_status", "shipping_status", "pay_id", "shipping_id", "shipping_fee"}) {
            order.addProperty(k, num(o, k));
        }
        order.addProperty("pay_name", s(payment(s(o, "pay_id")), "pay_name"));
        order.addProperty("shipping_name", s(shipping(s(o, "shipping_id")), "shipping_name"));
        order.addProperty("goods_amount", money(s(o, "goods_amount")));
        order.addProperty("order_amount", amountDue(o));
        order.addProperty("add_time", LocalDateTime.parse(s(o, "add_time"), TIME).atZone(ZONE).toEpochSecond());
        JsonObject total = new JsonObject();
        total.addProperty("goods_price", money(s(o, "goods_amount")));
        total.addProperty("goods_price_formated", "¥" + s(o, "goods_amount"));
        total.addProperty("shipping_fee", num(o, "shipping_fee"));
        total.addProperty("shipping_fee_formated", "¥" + s(o, "shipping_fee"));
        total.addProperty("amount", money(s(o, "total_fee")));
        total.addProperty("amount_formated", "¥" + s(o, "total_fee"));
        total.addProperty("real_goods_count", lineCount(o));
        JsonObject r = new JsonObject();
        r.add("goods_list", goodsList);
        r.add("order", order);
        r.add("total", total);
        return r;
    }

    private static String amountDue(JsonObject o) {
        return s(o, "pay_status").equals("2") ? "0.00" : s(o, "total_fee");
    }

    private static int lineCount(JsonObject o) {
        int n = 0;
        for (JsonElement e : o.getAsJsonArray("lines")) n += num(e.getAsJsonObject(), "goods_number");
        return n;
    }

    private static JsonArray orderLines(JsonObject o) {
        JsonArray a = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.addProperty("rec_id", "");
            a.add(l);
        }
        return a;
    }

    private JsonElement cancelOrder(Params p) {
        JsonObject o = orderOf(user(p), p.get("id"));
        String os = s(o, "order_status");
        boolean open = os.equals("0") || os.equals("1") || os.equals("5");
        if (!open || !s(o, "pay_status").equals("0") || !s(o, "shipping_status").equals("0")) throw new Fail("该订单当前不能取消");
        o.addProperty("order_status", "2");
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject g = goodsOf(s(e.getAsJsonObject(), "goods_id"));
            g.addProperty("goods_number", num(g, "goods_number") + num(e.getAsJsonObject(), "goods_number"));
        }
        return new JsonPrimitive("订单已取消");
    }

    private JsonElement affirmReceived(Params p) {
        JsonObject o = orderOf(user(p), p.get("id"));
        if (!inTab(o, "3")) throw new Fail("该订单当前不能确认收货");
        o.addProperty("shipping_status", "2");
        if (!s(o, "pay_status").equals("2")) {
            o.addProperty("pay_status", "2");
            o.addProperty("pay_time", LocalDateTime.now(ZONE).format(TIME));
        }
        return new JsonPrimitive("已确认收货");
    }

    private JsonObject orderOf(JsonObject u, String orderId) {
        return orders.stream().filter(o -> s(o, "order_id").equals(orderId) && s(o, "user_id").equals(s(u, "user_id")))
                .findFirst().orElseThrow(() -> new Fail("订单不存在"));
    }

    // ---- payment: a charge object that is never paid (billing stand-in) ----

    private JsonElement charge(Params p) {
        String channel = p.get("channel");
        if (!List.of("alipay", "wx", "upacp", "jdpay_wap").contains(channel)) throw new Fail("不支持的支付渠道");
        JsonObject o = orders.stream().filter(x -> s(x, "order_sn").equals(p.get("order_sn"))).findFirst()
                .orElseThrow(() -> new Fail("订单不存在"));
        if (s(o, "order_status").equals("2")) throw new Fail("订单已取消");
        if (s(o, "pay_status").equals("2")) throw new Fail("订单已支付");
        if (s(o, "pay_id").equals("3")) throw new Fail("货到付款订单无需在线支付");
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.get("amount"));
        } catch (NumberFormatException e) {
            throw new Fail("支付金额不正确");
        }
        if (amount.compareTo(money(s(o, "total_fee"))) != 0) throw new Fail("支付金额与订单不符");
        // The charge is built here rather than by the payment service. livemode and paid are fixed
        // false, and app and client_ip are fixed values. The credential holds only an orderInfo
        // string made from the charge id, the order_sn and the amount in fen (for example, 12.50
        // yuan gives 1250).
        long now = System.currentTimeMillis() / 1000;
        String id = "ch_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        int fen = amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValueExact();
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("object", "charge");
        c.addProperty("created", now);
        c.addProperty("livemode", false);
        c.addProperty("paid", false);
        c.addProperty("refunded", false);
        c.addProperty("app", "app_shop_stub");
        c.addProperty("channel", channel);
        c.addProperty("order_no", s(o, "order_sn"));
        c.addProperty("client_ip", "127.0.0.1");
        c.addProperty("amount", fen);
        c.addProperty("amount_settle", fen);
        c.addProperty("currency", "cny");
        c.addProperty("subject", p.get("goods_name"));
        c.addProperty("body", p.get("body"));
        c.add("extra", new JsonObject());
        c.addProperty("time_expire", now + 3600);
        JsonObject refunds = new JsonObject();
        refunds.addProperty("object", "list");
        refunds.addProperty("url", "/v1/charges/" + id + "/refunds");
        refunds.addProperty("has_more", false);
        c.add("refunds", refunds);
        c.addProperty("amount_refunded", 0);
        c.add("metadata", new JsonObject());
        JsonObject credential = new JsonObject();
        credential.addProperty("object", "credential");
        JsonObject info = new JsonObject();
        info.addProperty("orderInfo", "charge=" + id + "&order_no=" + s(o, "order_sn") + "&amount=" + fen);
        credential.add(channel, info);
        c.add("credential", credential);
        return c;
    }

    // ---- small helpers ----

    private JsonObject goodsOf(String id) {
        return goods.stream().filter(g -> s(g, "goods_id").equals(id)).findFirst().orElseThrow(() -> new Fail("商品不存在"));
    }

    private List<JsonObject> onSale(Predicate<JsonObject> filter) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject g : goods) if (num(g, "is_on_sale") == 1 && filter.test(g)) r.add(g);
        return r;
    }

    /** One goods line with the price of now: the shape of the cart's and orders' goods. */
    private static JsonObject line(JsonObject g, int n) {
        JsonObject l = pick(g, "goods_id", "goods_name", "goods_sn", "shop_price", "market_price");
        l.add("goods_price", l.remove("shop_price"));
        l.addProperty("goods_thumb", s(g, "thumb"));
        l.addProperty("goods_number", String.valueOf(n));
        l.addProperty("subtotal", fmt(money(s(g, "shop_price")).multiply(new BigDecimal(n))));
        return l;
    }

    private JsonObject shipping(String id) {
        return find(delivery.getAsJsonArray("shipping"), "shipping_id", id);
    }

    private JsonObject payment(String id) {
        return find(delivery.getAsJsonArray("payment"), "pay_id", id);
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject().deepCopy();
        return null;
    }

    private static JsonArray pageOf(List<JsonObject> list, Params p, int size, Function<JsonObject, JsonObject> view) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(p.get("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) a.add(view.apply(list.get(i)));
        return a;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, s(from, k));
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String k) {
        try {
            return Integer.parseInt(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static BigDecimal money(String s) {
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    private static String fmt(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int maxId(List<JsonObject> list, String key) {
        return list.stream().mapToInt(o -> num(o, key)).max().orElse(0);
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : a) r.add(e.getAsJsonObject());
        return r;
    }

    /** Data files are JSON that may start with // comment lines (read leniently). */
    private static JsonElement read(File dir, String name) throws IOException {
        try (Reader r = Files.newBufferedReader(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }
}
