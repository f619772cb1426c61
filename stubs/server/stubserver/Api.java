// Stand-in for the app's backend: the API methods the app posts (dispatched on `method`). Everything the
// app writes is kept in memory here; tags, discoveries, topics, activities and their people come from seed.json.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

class Api {
    /** A refused call: answered with result 失败 and this errormsg. */
    static class Fail extends RuntimeException {
        Fail(String errormsg) {
            super(errormsg);
        }
    }

    static final String[] PROFILE = {"用户类型", "用户昵称", "用户头像", "血型", "博客地址", "个性域名", "电子邮箱", "QQ", "职业信息", "标签"};

    final StubServer server;
    final Random random = new Random();
    int seq = 100000;
    final Map<String, Map<String, String>> members = new LinkedHashMap<>(), devices = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>(), socials = new HashMap<>();
    final List<Map<String, String>> posts = new ArrayList<>(), comments = new ArrayList<>(), praises = new ArrayList<>(),
            follows = new ArrayList<>(), reports = new ArrayList<>(), letters = new ArrayList<>(), reads = new ArrayList<>(),
            discoverPraises = new ArrayList<>(), collections = new ArrayList<>(), discoverComments = new ArrayList<>();
    final List<Map<String, String>> tags, discoveries, topics, activities;
    final Calendar day0 = Calendar.getInstance();

    Api(StubServer server, JsonObject seed) {
        this.server = server;
        for (Map<String, String> u : StubServer.seedRows(seed, "用户")) {
            u.put("会员编码", u.get("用户编码"));
            members.put(u.get("用户编码"), u);
        }
        tags = StubServer.seedRows(seed, "标签");
        discoveries = StubServer.seedRows(seed, "发现");
        topics = StubServer.seedRows(seed, "话题");
        activities = StubServer.seedRows(seed, "活动");
        for (int f : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) day0.set(f, 0);
    }

    List<Map<String, String>> call(String method, Map<String, String> p) {
        String me = v(p, "用户编码");
        switch (method) {
            // ---- device, sign-up, sign-in ----
            case "DEVREG": {
                Map<String, String> device = devices.computeIfAbsent(v(p, "UUID"), k -> new LinkedHashMap<>());
                device.putAll(pick(p, "UUID", "设备版本", "设备信息", "设备类型", "用户编码"));
                device.put("登记时间", now());
                return none();
            }
            case "VERIFYLOGIN": {
                Map<String, String> mb = members.get(v(p, "会员编码"));
                if (mb == null || v(p, "登录密钥").isEmpty() || !v(p, "登录密钥").equals(mb.get("登录密钥"))) throw new Fail("登录已失效，请重新登录");
                return one(memberRow(mb));
            }
            case "P生成会员手机验证码": {
                String phone = v(p, "手机号码");
                if (phone.isEmpty()) throw new Fail("请输入手机号码");
                if ("找回密码".equals(v(p, "验证码类型")) && byPhone(phone) == null) throw new Fail("该手机号码尚未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                sent.put(phone, code);
                server.sms(phone, code);
                return none();
            }
            case "P验证码是否可用":
                return one(row("验证结果", codeValid(p) ? "可使用" : "不可使用"));
            case "REGEDIT": {
                if (byPhone(v(p, "手机号码")) != null) throw new Fail("该手机号码已注册，请直接登录");
                if (v(p, "密码").isEmpty()) throw new Fail("请输入密码");
                useCode(p);
                newMember(v(p, "手机号码"), v(p, "密码"));
                return none();
            }
            case "LOGIN": {
                Map<String, String> mb = byPhone(v(p, "手机号码"));
                if (mb == null || v(mb, "密码").isEmpty() || !v(mb, "密码").equals(v(p, "会员密码"))) throw new Fail("手机号码或密码错误");
                return one(signIn(mb));
            }
            case "MOBLIEREGLOGIN":
            case "P会员_手机号注册登录": {
                String phone = v(p, "手机号码");
                useCode(p);
                Map<String, String> mb = byPhone(phone);
                // A new account's password is the last six digits of the phone.
                return one(signIn(mb != null ? mb : newMember(phone, phone.substring(Math.max(0, phone.length() - 6)))));
            }
            case "P社会化登录信息_绑定": {
                need(me);
                if (v(p, "接口Key").isEmpty()) throw new Fail("第三方账号信息不完整");
                socials.put(v(p, "接口类型") + "|" + v(p, "接口Key"), me);
                return none();
            }
            case "P社会化登录信息_查询": {
                String id = socials.get(v(p, "接口类型") + "|" + v(p, "接口Key"));
                return id == null ? none() : one(row("用户编码", id));
            }
            case "P会员社会化登录":
                return one(signIn(need(me)));
            case "P会员_找回密码": {
                Map<String, String> mb = byPhone(v(p, "手机号码"));
                if (mb == null) throw new Fail("该手机号码尚未注册");
                if (v(p, "新密码").isEmpty()) throw new Fail("请输入新密码");
                useCode(p);
                mb.put("密码", v(p, "新密码"));
                return none();
            }
            case "CHANGEPWD": {
                Map<String, String> mb = members.get(v(p, "会员编码"));
                if (mb == null) throw new Fail("用户不存在，请重新登录");
                if (!v(p, "旧密码").equals(v(mb, "密码"))) throw new Fail("原密码错误");
                if (v(p, "新密码").isEmpty()) throw new Fail("请输入新密码");
                mb.put("密码", v(p, "新密码"));
                return none();
            }
            case "P用户信息_保存信息": {
                Map<String, String> mb = need(me);
                for (String key : PROFILE) if (p.containsKey(key)) mb.put(key, p.get(key));
                return none();
            }
            case "P用户信息_获取用户信息": {
                Map<String, String> mb = members.get(me);
                if (mb == null) return none();
                Map<String, String> r = pick(mb, "用户编码", "用户昵称", "用户头像", "认证标记", "认证名称", "认证描述");
                r.putAll(pick(mb, PROFILE));
                r.put("发布消息数", "" + count(posts, "用户编码", me));
                r.put("关注人数", "" + count(follows, "用户编码", me));
                r.put("被关注人数", "" + count(follows, "关注用户编码", me));
                return one(r);
            }

            // ---- posts ----
            case "P用户消息_获取好友消息": {
                Set<String> followed = new HashSet<>();
                for (Map<String, String> f : newest(follows, "用户编码", me)) followed.add(f.get("关注用户编码"));
                return newest(posts).stream().filter(x -> followed.contains(x.get("用户编码"))).map(x -> feed(x, me)).collect(Collectors.toList());
            }
            case "P用户消息_获取附近消息":
                return near(newest(posts), p).stream().map(x -> feed(x, me)).collect(Collectors.toList());
            case "P用户消息_获取我的消息":
                return newest(posts, "用户编码", v(p, "被查看用户编码")).stream().map(x -> feed(x, me)).collect(Collectors.toList());
            case "P用户消息_发布消息": {
                need(me);
                Map<String, String> post = post(p, me, "消息内容");
                post.putAll(pick(p, "消息类型", "经度", "纬度", "标签"));
                posts.add(post);
                return none();
            }
            case "P用户消息_删除消息": {
                Map<String, String> post = find(posts, "消息id", v(p, "消息ID"));
                if (post == null) throw new Fail("该消息不存在或已删除");
                if (!me.equals(post.get("用户编码"))) throw new Fail("只能删除自己发布的消息");
                posts.remove(post);
                comments.removeIf(c -> post.get("消息id").equals(c.get("消息id")));
                praises.removeIf(c -> post.get("消息id").equals(c.get("消息id")));
                return none();
            }
            case "P动态评论_查询":
                return newest(comments, "消息id", v(p, "消息ID")).stream().map(c -> withUser(c, c.get("用户编码"))).collect(Collectors.toList());
            case "P动态评论_发表评论": {
                need(me);
                if (find(posts, "消息id", v(p, "消息ID")) == null) throw new Fail("该消息不存在或已删除");
                if (v(p, "评论内容").trim().isEmpty()) throw new Fail("评论内容不能为空");
                comments.add(row("评论id", next(), "消息id", v(p, "消息ID"), "用户编码", me, "评论内容", v(p, "评论内容"), "评论时间", now()));
                return none();
            }
            case "P消息点赞_查询":
                return newest(praises, "消息id", v(p, "消息ID")).stream().map(c -> withUser(c, c.get("用户编码"))).collect(Collectors.toList());
            case "P消息点赞_保存":
                need(me);
                if (find(posts, "消息id", v(p, "消息ID")) == null) throw new Fail("该消息不存在或已删除");
                toggle(praises, "点赞时间", "消息id", v(p, "消息ID"), "用户编码", me);
                return none();
            case "P举报用户_举报":
                need(me);
                if (members.get(v(p, "被举报用户编码")) == null) throw new Fail("被举报的用户不存在");
                if (v(p, "举报原因").isEmpty()) throw new Fail("请选择举报原因");
                reports.add(row("被举报用户编码", v(p, "被举报用户编码"), "用户编码", me, "举报原因", v(p, "举报原因"), "举报时间", now()));
                return none();

            // ---- relations ----
            case "P用户关系_关注用户": {
                need(me);
                String other = v(p, "关注用户编码");
                if (members.get(other) == null) throw new Fail("该用户不存在");
                if (other.equals(me)) throw new Fail("不能关注自己");
                if (!following(me, other)) {
                    follows.add(row("用户编码", me, "关注用户编码", other, "关系组名", v(p, "关系组名"), "关注时间", now()));
                }
                return none();
            }
            case "P用户关系_移除关注用户":
                need(me);
                follows.removeIf(f -> match(f, "用户编码", me, "关注用户编码", v(p, "关注用户编码")));
                return none();
            case "P用户关系_互相关系": {
                String who = v(p, "第三人编码").isEmpty() ? me : v(p, "第三人编码");
                boolean mine = "我关注".equals(v(p, "关系类型"));
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> f : newest(follows, mine ? "用户编码" : "关注用户编码", who)) {
                    String other = f.get(mine ? "关注用户编码" : "用户编码");
                    Map<String, String> r = withUser(row("用户编码", other, "关注时间", f.get("关注时间")), other);
                    r.put("相互关系", following(other, who) && following(who, other) ? "已关注" : "未关注");
                    rows.add(r);
                }
                return rows;
            }
            case "P系统消息_获取系统消息":
                return systemMessages(me, v(p, "消息类别"));

            // ---- private letters ----
            case "P私信_发送私信":
                need(me);
                if (members.get(v(p, "用户编码2")) == null) throw new Fail("对方用户不存在");
                if (v(p, "私信内容").trim().isEmpty()) throw new Fail("私信内容不能为空");
                letters.add(row("私信id", next(), "用户编码", me, "用户编码2", v(p, "用户编码2"), "私信内容", v(p, "私信内容"), "发送时间", now()));
                return none();
            case "P私信_根据用户编码查询私信详情": {
                String peer = v(p, "用户编码2");
                return newest(letters).stream().filter(l -> match(l, "用户编码", me, "用户编码2", peer) || match(l, "用户编码", peer, "用户编码2", me))
                        .map(l -> withUser(pick(l, "私信id", "用户编码", "私信内容", "发送时间"), l.get("用户编码"))).collect(Collectors.toList());
            }
            case "P私信_查询私信列表": {
                Map<String, Map<String, String>> talks = new LinkedHashMap<>();
                for (Map<String, String> l : newest(letters)) {
                    String peer = me.equals(l.get("用户编码")) ? l.get("用户编码2") : me.equals(l.get("用户编码2")) ? l.get("用户编码") : null;
                    if (peer != null && !talks.containsKey(peer)) {
                        talks.put(peer, withUser(row("用户编码", peer, "最后发送时间", l.get("发送时间"), "最后发送内容", l.get("私信内容")), peer));
                    }
                }
                return new ArrayList<>(talks.values());
            }

            // ---- discover ----
            case "P发现精品标签_获取精品标签":
                return tags;
            case "P发现标签_查询发现":
                return discoveries.stream().filter(d -> ("," + v(d, "标签") + ",").contains("," + v(p, "标签ID") + ","))
                        .map(d -> discover(d, me)).collect(Collectors.toList());
            case "P发现_获取发现":
            case "P发现_搜索发现":
                return discoveries.stream().filter(d -> v(d, "发现标题").contains(v(p, "关键字")) || v(d, "发现简介").contains(v(p, "关键字")))
                        .map(d -> discover(d, me)).collect(Collectors.toList());
            case "P话题_查询话题列表":
                return topics.stream().filter(t -> v(t, "话题名称").contains(v(p, "关键字"))).map(t -> {
                    Map<String, String> r = new LinkedHashMap<>(t);
                    r.put("动态数量", "" + count(posts, "话题id", t.get("话题id")));
                    return r;
                }).collect(Collectors.toList());
            case "P发现阅读_保存阅读记录":
                discovery(p, me);
                reads.add(row("发现id", v(p, "发现ID"), "用户编码", me, "阅读时间", now()));
                return none();
            case "P发现点赞_保存点赞":
                discovery(p, me);
                toggle(discoverPraises, "点赞时间", "发现id", v(p, "发现ID"), "用户编码", me);
                return none();
            case "P发现收藏_保存收藏":
                discovery(p, me);
                toggle(collections, "收藏时间", "发现id", v(p, "发现ID"), "用户编码", me);
                return none();
            case "P发现收藏_用户查询收藏":
                return newest(collections, "用户编码", me).stream().map(c -> discover(find(discoveries, "发现id", c.get("发现id")), me)).collect(Collectors.toList());
            case "P发现评论_添加评论":
                discovery(p, me);
                if (v(p, "评论内容").trim().isEmpty()) throw new Fail("评论内容不能为空");
                discoverComments.add(row("评论id", next(), "发现id", v(p, "发现ID"), "用户编码", me, "评论内容", v(p, "评论内容"), "评论时间", now()));
                return none();

            // ---- activities and topics ----
            case "P活动信息_查询活动":
                return near(activities, p).stream().filter(a -> v(p, "活动类型").isEmpty() || v(p, "活动类型").equals(a.get("活动类型")))
                        .filter(a -> v(a, "活动标题").contains(v(p, "关键字"))).map(a -> activity(a, p)).collect(Collectors.toList());
            case "P活动报名_查询报名信息": {
                Map<String, String> a = find(activities, "活动id", v(p, "活动ID"));
                if (a == null) throw new Fail("该活动不存在");
                return list(a.get("报名")).stream().map(s -> withUser(s, s.get("用户编码"))).collect(Collectors.toList());
            }
            case "P活动信息_查询话题活动":
                return near(activities, p).stream().filter(a -> v(p, "话题ID").equals(a.get("话题id"))).map(a -> activity(a, p)).collect(Collectors.toList());
            case "P话题_查询话题动态":
                return newest(posts, "话题id", v(p, "话题ID")).stream().map(x -> feed(x, me)).collect(Collectors.toList());
            case "P活动评论_发表评论": {
                need(me);
                Map<String, String> topic = find(topics, "话题id", v(p, "话题ID"));
                Map<String, String> a = find(activities, "活动id", v(p, "活动ID"));
                if (topic == null) throw new Fail("该话题不存在");
                if (a == null && !v(p, "活动ID").isEmpty()) throw new Fail("该活动不存在");
                Map<String, String> post = post(p, me, "评论内容");
                post.put("话题id", topic.get("话题id"));
                post.put("话题名称", topic.get("话题名称"));
                post.put("活动id", v(p, "活动ID"));
                post.put("经度", a == null ? "" : v(a, "经度"));
                post.put("纬度", a == null ? "" : v(a, "纬度"));
                posts.add(post);
                return none();
            }
            default:
                throw new Fail("不支持的接口方法：" + method);
        }
    }

    // ---- rows ----

    Map<String, String> memberRow(Map<String, String> mb) {
        return pick(mb, "会员编码", "会员类型", "会员卡号", "会员名称", "手机号码", "登录密钥", "用户编码", "用户昵称", "用户头像");
    }

    Map<String, String> newMember(String phone, String password) {
        String id = next();
        Map<String, String> mb = row("会员编码", id, "用户编码", id, "手机号码", phone, "密码", password, "登录密钥", "",
                "会员类型", "普通会员", "会员卡号", String.format("6%09d", Integer.parseInt(id)), "会员名称", phone,
                "用户昵称", phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone, "用户头像", "",
                "认证标记", "未认证", "认证名称", "", "认证描述", "", "注册时间", now());
        members.put(id, mb);
        return mb;
    }

    Map<String, String> signIn(Map<String, String> mb) {
        mb.put("登录密钥", UUID.randomUUID().toString().replace("-", ""));
        return memberRow(mb);
    }

    Map<String, String> byPhone(String phone) {
        for (Map<String, String> mb : members.values()) if (!phone.isEmpty() && phone.equals(mb.get("手机号码"))) return mb;
        return null;
    }

    Map<String, String> need(String id) {
        Map<String, String> mb = members.get(id);
        if (mb == null) throw new Fail("用户不存在，请重新登录");
        return mb;
    }

    /** The member for display; an empty row for an unknown id. */
    Map<String, String> user(String id) {
        Map<String, String> mb = members.get(id);
        return mb == null ? new HashMap<String, String>() : mb;
    }

    Map<String, String> withUser(Map<String, String> r, String id) {
        Map<String, String> out = new LinkedHashMap<>(r);
        out.put("用户编码", id);
        out.put("用户昵称", v(user(id), "用户昵称"));
        out.put("用户头像", v(user(id), "用户头像"));
        return out;
    }

    boolean codeValid(Map<String, String> p) {
        return !v(p, "验证码").isEmpty() && v(p, "验证码").equals(codes.get(v(p, "手机号码")));
    }

    void useCode(Map<String, String> p) {
        if (!codeValid(p)) throw new Fail("验证码错误或已失效");
        codes.remove(v(p, "手机号码"));
    }

    boolean following(String who, String other) {
        return find(follows, "用户编码", who, "关注用户编码", other) != null;
    }

    /** Adds the row (with the time under timeKey) or removes it when it is there. */
    static void toggle(List<Map<String, String>> rows, String timeKey, String... kv) {
        Map<String, String> r = find(rows, kv);
        if (r != null) {
            rows.remove(r);
        } else {
            r = row(kv);
            r.put(timeKey, now());
            rows.add(r);
        }
    }

    Map<String, String> post(Map<String, String> p, String me, String textKey) {
        if (v(p, textKey).trim().isEmpty() && v(p, "图片信息").isEmpty()) throw new Fail("发布内容不能为空");
        return row("消息id", next(), "用户编码", me, "消息类型", "", "消息内容", v(p, textKey), "图片信息", v(p, "图片信息"),
                "话题id", "", "话题名称", "", "活动id", "", "经度", "", "纬度", "", "标签", "", "发表时间", now());
    }

    Map<String, String> feed(Map<String, String> post, String viewer) {
        String author = post.get("用户编码"), id = post.get("消息id");
        Map<String, String> r = withUser(post, author);
        r.put("认证名称", v(user(author), "认证名称"));
        r.put("评论次数", "" + count(comments, "消息id", id));
        r.put("点赞次数", "" + count(praises, "消息id", id));
        r.put("是否关注", author.equals(viewer) ? "自己" : following(viewer, author) ? "已关注" : "未关注");
        r.put("是否点赞", find(praises, "消息id", id, "用户编码", viewer) != null ? "已点赞" : "未点赞");
        return r;
    }

    Map<String, String> discover(Map<String, String> d, String viewer) {
        String id = d.get("发现id");
        Map<String, String> r = withUser(d, v(d, "用户编码"));
        r.remove("正文");
        r.put("阅读次数", "" + count(reads, "发现id", id));
        r.put("评论次数", "" + count(discoverComments, "发现id", id));
        r.put("收藏次数", "" + count(collections, "发现id", id));
        r.put("点赞次数", "" + count(discoverPraises, "发现id", id));
        r.put("是否点赞", find(discoverPraises, "发现id", id, "用户编码", viewer) != null ? "已点赞" : "未点赞");
        r.put("是否收藏", find(collections, "发现id", id, "用户编码", viewer) != null ? "已收藏" : "未收藏");
        return r;
    }

    void discovery(Map<String, String> p, String me) {
        need(me);
        if (find(discoveries, "发现id", v(p, "发现ID")) == null) throw new Fail("该发现不存在");
    }

    Map<String, String> activity(Map<String, String> a, Map<String, String> p) {
        Map<String, String> r = withUser(a, v(a, "用户编码"));
        for (String key : new String[]{"开始", "时刻", "天数", "报名"}) r.remove(key);
        Calendar c = (Calendar) day0.clone();
        c.add(Calendar.DATE, Integer.parseInt(v(a, "开始")));
        String[] time = v(a, "时刻").split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        Date start = c.getTime();
        c.add(Calendar.DATE, Integer.parseInt(v(a, "天数")));
        Date end = c.getTime(), now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        r.put("开始时间", format.format(start));
        r.put("结束时间", format.format(end));
        r.put("活动开始标记", now.before(start) ? "未开始" : now.before(end) ? "进行中" : "已结束");
        Map<String, String> topic = find(topics, "话题id", v(a, "话题id"));
        r.put("话题名称", topic == null ? "" : topic.get("话题名称"));
        r.put("报名人数", "" + list(a.get("报名")).size());
        double km = km(p, a);
        r.put("距离", Double.isNaN(km) ? "" : String.format("%.1fkm", km));
        return r;
    }

    List<Map<String, String>> systemMessages(String me, String kind) {
        List<Map<String, String>> rows = new ArrayList<>();
        if ("评论消息".equals(kind) || "点赞消息".equals(kind)) {
            boolean comment = "评论消息".equals(kind);
            for (Map<String, String> c : newest(comment ? comments : praises)) {
                Map<String, String> post = find(posts, "消息id", c.get("消息id"));
                if (post == null || !me.equals(post.get("用户编码")) || me.equals(c.get("用户编码"))) continue;
                rows.add(withUser(row("消息id", post.get("消息id"), "消息时间", c.get(comment ? "评论时间" : "点赞时间"),
                        "消息内容", comment ? c.get("评论内容") : "赞了你", "用户消息内容", post.get("消息内容")), c.get("用户编码")));
            }
        } else if ("粉丝消息".equals(kind)) {
            for (Map<String, String> f : newest(follows, "关注用户编码", me)) {
                Map<String, String> r = withUser(row("消息时间", f.get("关注时间"), "消息内容", "关注了你"), f.get("用户编码"));
                r.put("是否关注", following(me, f.get("用户编码")) ? "已关注" : "未关注");
                rows.add(r);
            }
        } else if ("活动消息".equals(kind)) {
            // Posts that other members made later in a topic where I posted.
            Map<String, String> joined = new HashMap<>();
            for (Map<String, String> x : posts) {
                if (me.equals(x.get("用户编码")) && !v(x, "话题id").isEmpty()) joined.putIfAbsent(x.get("话题id"), x.get("消息id"));
            }
            for (Map<String, String> x : newest(posts)) {
                String first = joined.get(v(x, "话题id"));
                if (first == null || me.equals(x.get("用户编码")) || Integer.parseInt(x.get("消息id")) < Integer.parseInt(first)) continue;
                rows.add(withUser(row("消息标题", x.get("话题名称"), "消息内容", x.get("消息内容"), "消息时间", x.get("发表时间"),
                        "消息id", x.get("消息id"), "话题id", x.get("话题id"), "活动id", x.get("活动id")), x.get("用户编码")));
            }
        } else {
            throw new Fail("未知的消息类别");
        }
        return rows;
    }

    // ---- small helpers ----

    String next() {
        return String.valueOf(++seq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String v(Map<String, String> m, String key) {
        String s = m.get(key);
        return s == null ? "" : s;
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return r;
    }

    static Map<String, String> pick(Map<String, String> m, String... keys) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String key : keys) r.put(key, v(m, key));
        return r;
    }

    static List<Map<String, String>> one(Map<String, String> r) {
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(r);
        return rows;
    }

    static List<Map<String, String>> none() {
        return new ArrayList<>();
    }

    /** A JSON array text of objects (图片信息, 发现图片, 报名, ...) as rows. */
    static List<Map<String, String>> list(String json) {
        List<Map<String, String>> rows = json == null || json.isEmpty() ? null
                : StubServer.gson.<List<Map<String, String>>>fromJson(json, new TypeToken<List<Map<String, String>>>() {}.getType());
        return rows == null ? none() : rows;
    }

    static boolean match(Map<String, String> r, String... kv) {
        for (int i = 0; i < kv.length; i += 2) if (!kv[i + 1].equals(r.get(kv[i]))) return false;
        return true;
    }

    static Map<String, String> find(List<Map<String, String>> rows, String... kv) {
        for (Map<String, String> r : rows) if (match(r, kv)) return r;
        return null;
    }

    static int count(List<Map<String, String>> rows, String... kv) {
        int n = 0;
        for (Map<String, String> r : rows) if (match(r, kv)) n++;
        return n;
    }

    /** Matching rows, newest (last stored) first. */
    static List<Map<String, String>> newest(List<Map<String, String>> rows, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) if (match(rows.get(i), kv)) out.add(rows.get(i));
        return out;
    }

    /** Rows nearest to the 经度/纬度 params first; rows without a place keep their order at the end. */
    static List<Map<String, String>> near(List<Map<String, String>> rows, Map<String, String> p) {
        List<Map<String, String>> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingDouble((Map<String, String> r) -> Double.isNaN(km(p, r)) ? Double.MAX_VALUE : km(p, r)));
        return out;
    }

    /** Great-circle distance in km between the 经度/纬度 of two rows; NaN when one has none. */
    static double km(Map<String, String> a, Map<String, String> b) {
        double lng1 = number(v(a, "经度")), lat1 = number(v(a, "纬度")), lng2 = number(v(b, "经度")), lat2 = number(v(b, "纬度"));
        double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
