// Stand-in for the app's backend: the shop API of the other-version screens (form POSTs to
// /shop/<Action>!<method>.html, the member in memberid) and the User!aboutUs.html pages. Carts,
// addresses and orders are kept in memory; goods, sales, stores, activities, pages and one shipped
// order come from shop-seed.json. Replies: {"RstBoot":"成功"|"失败","RstMsg":..,"Results":..}.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class ShopApi implements HttpHandler {
    static final int PAGE = 8;

    final StubServer server;
    final JsonObject seed;
    final List<Map<String, String>> goodsTypes, goods, categories, saleGoods, stores, actives;
    final List<Map<String, String>> cart = new ArrayList<>(), addresses = new ArrayList<>(), orders = new ArrayList<>(),
            orderGoods = new ArrayList<>(), steps = new ArrayList<>();
    final Random random = new Random();
    int seq = 1000;

    ShopApi(StubServer server) {
        this.server = server;
        seed = load();
        goodsTypes = StubServer.seedRows(seed, "goodstypes");
        goods = StubServer.seedRows(seed, "goods");
        categories = StubServer.seedRows(seed, "categories");
        saleGoods = StubServer.seedRows(seed, "salegoods");
        stores = StubServer.seedRows(seed, "stores");
        actives = StubServer.seedRows(seed, "actives");
        // seed orders: their goods and tracking steps are kept apart, by ordercode
        for (Map<String, String> o : StubServer.seedRows(seed, "orders")) {
            for (Map<String, String> g : Api.list(o.remove("goods"))) orderGoods.add(with(g, "ordercode", o.get("ordercode"), "memberid", o.get("memberid")));
            for (Map<String, String> s : Api.list(o.remove("steps"))) steps.add(with(s, "ordercode", o.get("ordercode")));
            orders.add(o);
        }
    }

    /** A value of one of the seed's objects (alipay, postage). */
    private String seedValue(String object, String key) {
        return seed.getAsJsonObject(object).get(key).getAsString();
    }

    private static JsonObject load() {
        try {
            File file = new File("stubs/server/shop-seed.json");
            InputStream in = file.exists() ? new FileInputStream(file) : ShopApi.class.getResourceAsStream("/shop-seed.json");
            if (in == null) throw new IOException("shop-seed.json not found (stubs/server/shop-seed.json or class path)");
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = StubServer.form(ex);
        if (path.contains("User!aboutUs.html")) {
            page(ex, StubServer.param(p, "id"));
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            Object results = call(path.substring(path.lastIndexOf('/') + 1), p);
            reply.addProperty("RstBoot", "成功");
            reply.addProperty("RstMsg", "");
            reply.add("Results", StubServer.gson.toJsonTree(results));
        } catch (Api.Fail f) {
            reply.addProperty("RstBoot", "失败");
            reply.addProperty("RstMsg", f.getMessage());
            reply.add("Results", new com.google.gson.JsonArray());
        }
        StubServer.json(ex, StubServer.gson.toJson(reply));
    }

    Object call(String action, Map<String, String> p) {
        String me = StubServer.param(p, "memberid");
        switch (action) {
            case "Goods!types.html":
                return goodsTypes;
            case "Goods!list.html": {
                List<Map<String, String>> rows = filter(goods, "typecode", StubServer.param(p, "typecode"));
                String field = StubServer.param(p, "sortfield");
                // price low to high; sales and evaluations high to low
                Comparator<Map<String, String>> order = Comparator.comparingDouble(r -> Api.number(Api.v(r, field)));
                rows.sort("newprice".equals(field) ? order : order.reversed());
                return page(rows, StubServer.param(p, "pageindex"));
            }
            case "Special!category.html":
                return categories;
            case "Special!goods.html":
                return page(filter(saleGoods, "category", StubServer.param(p, "categorycode")), StubServer.param(p, "pageindex"));
            case "Store!list.html":
                return stores;
            case "Store!nearby.html": {
                // stores within 5 km of the fix, nearest first
                Map<String, String> here = Api.row("纬度", StubServer.param(p, "lat"), "经度", StubServer.param(p, "lon"));
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> s : stores) if (Api.km(here, place(s)) <= 5) rows.add(s);
                rows.sort(Comparator.comparingDouble(s -> Api.km(here, place(s))));
                return rows;
            }
            case "Store!actives.html": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, String> a : page(actives, StubServer.param(p, "pageindex"))) {
                    Map<String, Object> r = new LinkedHashMap<>(a);
                    r.put("store", Api.find(stores, "storeid", Api.v(a, "storeid")));
                    rows.add(r);
                }
                return rows;
            }
            case "Cart!list.html":
                return Api.newest(cart, "memberid", member(me));
            case "Cart!add.html": {
                Map<String, String> g = Api.find(goods, "goodsid", StubServer.param(p, "goodsid"));
                if (g == null) g = Api.find(saleGoods, "goodsid", StubServer.param(p, "goodsid"));
                if (g == null) throw new Api.Fail("商品不存在");
                Map<String, String> row = Api.find(cart, "memberid", member(me), "goodsid", g.get("goodsid"));
                if (row != null) {
                    row.put("qty", String.valueOf(Integer.parseInt(row.get("qty")) + 1));
                } else {
                    cart.add(Api.row("id", String.valueOf(++seq), "memberid", me, "goodsid", g.get("goodsid"),
                            "photoaddress", g.get("photoaddress"), "goodsname", g.get("goodsname"), "stylename", Api.v(g, "stylename"),
                            "unitprice", g.get("newprice"), "originalprice", g.get("originalprice"), "qty", "1"));
                }
                return new ArrayList<>();
            }
            case "Address!list.html":
                return Api.newest(addresses, "memberid", member(me));
            case "Address!add.html": {
                member(me);
                String isDefault = "是".equals(StubServer.param(p, "isdefault")) ? "是" : "否";
                if ("是".equals(isDefault)) for (Map<String, String> a : addresses) if (me.equals(a.get("memberid"))) a.put("isdefault", "否");
                addresses.add(Api.row("recaddid", String.valueOf(++seq), "memberid", me,
                        "recip_provice", StubServer.param(p, "province"), "recip_city", StubServer.param(p, "city"),
                        "recip_area", StubServer.param(p, "county"), "detailedaddress", StubServer.param(p, "address"),
                        "postcode", StubServer.param(p, "postcode"), "recipients", StubServer.param(p, "consignee"),
                        "recipientsphone", StubServer.param(p, "phone"), "isdefault", isDefault));
                return new ArrayList<>();
            }
            case "Order!amount.html": {
                BigDecimal total = total(cartRows(me, p));
                BigDecimal postage = postage(total);
                return Api.row("payamount", total.add(postage).toPlainString(), "paypostage", postage.toPlainString());
            }
            case "Order!alipay.html":
            case "Order!wxpay.html": {
                List<Map<String, String>> rows = cartRows(me, p);
                for (String key : new String[]{"province", "city", "area", "detailaddress", "recipients", "recipientphone"}) {
                    if (StubServer.param(p, key).isEmpty()) throw new Api.Fail("请设置您的收货地址");
                }
                BigDecimal total = total(rows);
                String amount = total.add(postage(total)).toPlainString();
                String code = "SO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
                boolean alipay = action.startsWith("Order!alipay");
                Map<String, String> order = Api.row("ordercode", code, "memberid", me, "paytype", alipay ? "Alipay" : "WeChat",
                        "payamount", amount, "state", "待付款", "time", Api.now());
                for (String key : new String[]{"couponcode", "province", "city", "area", "detailaddress", "recipients",
                        "recipientphone", "postcode", "ordernote", "orderextra"}) {
                    order.put(key, StubServer.param(p, key));
                }
                orders.add(order);
                List<String> names = new ArrayList<>();
                for (Map<String, String> r : rows) {
                    orderGoods.add(Api.row("ordercode", code, "memberid", me, "goodsname", r.get("goodsname"),
                            "photoaddress", r.get("photoaddress"), "unitprice", r.get("unitprice"), "qty", r.get("qty")));
                    names.add(r.get("goodsname"));
                    cart.remove(r);
                }
                if (!alipay) return Api.row("ordercode", code, "totalfee", amount);
                return Api.row("partner", seedValue("alipay", "partner"), "seller", seedValue("alipay", "seller"),
                        "notifyurl", seedValue("alipay", "notifyurl"), "ordercode", code,
                        "subject", names.get(0) + (names.size() > 1 ? "等" + names.size() + "件商品" : ""),
                        "body", String.join("，", names), "totalfee", amount);
            }
            case "Order!prepay.html": {
                Map<String, String> order = Api.find(orders, "ordercode", StubServer.param(p, "ordercode"), "memberid", member(me));
                if (order == null || !"WeChat".equals(order.get("paytype"))) throw new Api.Fail("订单不存在");
                // Here the prepay_id is built locally from the current time and a random hex
                // number, and WeChat Pay is never called; real prepay ids are issued by WeChat
                // Pay's unified-order API.
                order.put("prepay_id", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Long.toHexString(random.nextLong()));
                return Api.row("prepay_id", order.get("prepay_id"));
            }
            case "Order!reback.html": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> g : Api.newest(orderGoods, "memberid", member(me))) {
                    Map<String, String> r = new LinkedHashMap<>(g);
                    r.put("state", Api.v(Api.find(orders, "ordercode", g.get("ordercode")), "state"));
                    rows.add(r);
                }
                return page(rows, StubServer.param(p, "pageno"));
            }
            case "Order!logistics.html": {
                Map<String, String> order = Api.find(orders, "ordercode", StubServer.param(p, "orderid"));
                if (order == null) throw new Api.Fail("订单不存在");
                Map<String, Object> r = new LinkedHashMap<>(Api.pick(order, "expressagename", "logisticssingle", "expressagelogo"));
                List<Map<String, String>> trace = new ArrayList<>();
                for (Map<String, String> s : Api.newest(steps, "ordercode", order.get("ordercode"))) trace.add(Api.pick(s, "time", "context"));
                r.put("logisticssingleinfo", trace);
                return r;
            }
            default:
                throw new Api.Fail("没有这个接口：" + action);
        }
    }

    /** The member id, refused when it names no member. */
    private String member(String id) {
        if (id.isEmpty() || server.member(id) == null) throw new Api.Fail("请先登录");
        return id;
    }

    /** The member's cart rows named by orderids (comma-separated cart row ids). */
    private List<Map<String, String>> cartRows(String me, Map<String, String> p) {
        List<String> ids = Arrays.asList(StubServer.param(p, "orderids").split(","));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : cart) if (r.get("memberid").equals(member(me)) && ids.contains(r.get("id"))) rows.add(r);
        if (rows.isEmpty()) throw new Api.Fail("购物车里没有这些商品");
        return rows;
    }

    private static BigDecimal total(List<Map<String, String>> rows) {
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, String> r : rows) total = total.add(new BigDecimal(r.get("unitprice")).multiply(new BigDecimal(r.get("qty"))));
        return total;
    }

    /** The seed's postage, none from its free-postage amount on. */
    private BigDecimal postage(BigDecimal total) {
        return total.compareTo(new BigDecimal(seedValue("postage", "free"))) >= 0 ? new BigDecimal("0.00") : new BigDecimal(seedValue("postage", "fee"));
    }

    private static List<Map<String, String>> filter(List<Map<String, String>> rows, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (value.isEmpty() || value.equals(r.get(key))) out.add(r);
        return out;
    }

    /** Page pageIndex (1-based) of PAGE rows; [] past the end. */
    private static <T> List<T> page(List<T> rows, String pageIndex) {
        int from = (Math.max(1, pageIndex.isEmpty() ? 1 : Integer.parseInt(pageIndex)) - 1) * PAGE;
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    private static Map<String, String> place(Map<String, String> store) {
        return Api.row("纬度", store.get("lat"), "经度", store.get("lon"));
    }

    private static Map<String, String> with(Map<String, String> row, String... kv) {
        for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
        return row;
    }

    /** The page of User!aboutUs.html?id=N from the seed's pages. */
    private void page(HttpExchange ex, String id) throws IOException {
        JsonObject pages = seed.getAsJsonObject("pages");
        if (!pages.has(id)) {
            StubServer.send(ex, 404, "text/html; charset=utf-8", "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject page = pages.getAsJsonObject(id);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + StubServer.esc(page.get("title").getAsString()) + "</title></head><body><h2>" + StubServer.esc(page.get("title").getAsString())
                + "</h2>" + page.get("body").getAsString() + "</body></html>";
        StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
