/*
 * Part of the backend replacement (see StubServer.java): the app's web site. Each page the app opens
 * (under /web and /hqlife-webapp) is a plain HTML page with its title, found from the request and
 * BackendState.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WebPages {

    /** The site's fixed pages (AppConfig's URLs); a single-page app's by path and its type, another by the query parameter that makes it one. */
    private static final Map<String, String> TITLES = new HashMap<>();

    static {
        TITLES.put("/web/recordCustomerInfor", "客户信息");
        TITLES.put("/web/busscard", "我的名片");
        TITLES.put("/web/lawyer/index.html", "基本法");
        TITLES.put("/web/progress", "投保进度");
        TITLES.put("/web/search", "保单查询");
        TITLES.put("/web/enroll/verified", "入职审批");
        TITLES.put("/web/enroll/verified?onlyInitial=true", "入职初审");
        TITLES.put("/web/enroll/verified_review_index", "入职复审");
        TITLES.put("/web/recommend", "入职推荐");
        TITLES.put("/web/extendBizTools/index", "展业工具");
        TITLES.put("/web/extendBizTools/poster", "海报");
        TITLES.put("/web/extendBizTools/invitation_activity_invitation", "邀请有礼");
        TITLES.put("/web/planModule/createPlan", "制作计划书");
        TITLES.put("/web/points/mall", "积分商城");
        TITLES.put("/hqlife-webapp/hqlife-webapp.html?type=taskcenter", "任务中心");
        TITLES.put("/hqlife-webapp/hqlife-single.html?type=hqcoin-desc", "HQ币说明");
        TITLES.put("/hqlife-webapp/hqlife-study.html?type=exam-home", "考试");
    }

    private WebPages() {
    }

    /** The page at that path, or null where the site has none. */
    static String page(BackendState state, String path, Map<String, String> query) {
        String title = title(state, path, query);
        return title == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1></body></html>";
    }

    private static String title(BackendState state, String path, Map<String, String> query) {
        String id = query.get("id");
        if (id != null) {
            // a message's page is /web/<its detailUrl>?id=<its id>
            for (List<BackendState.Message> list : state.messages.values()) {
                for (BackendState.Message m : list) {
                    if (m.id.equals(id) && path.equals("/web/" + m.detailUrl)) {
                        return m.title;
                    }
                }
            }
            if (path.equals("/web/product/detail")) {
                List<BackendState.Product> products = new ArrayList<>(state.bannerProducts);
                products.addAll(state.recommendedProducts);
                for (BackendState.Product p : products) {
                    if (p.id.equals(id)) {
                        return p.name;
                    }
                }
            }
        }
        for (BackendState.Menu menu : state.menus) {
            if ("web".equals(menu.targetType) && path.equals("/web" + menu.action)) {
                return menu.name;
            }
        }
        // a page that one query parameter makes another, then the page of the path
        for (Map.Entry<String, String> q : query.entrySet()) {
            String titled = TITLES.get(path + "?" + q.getKey() + "=" + q.getValue());
            if (titled != null) {
                return titled;
            }
        }
        return path.startsWith("/hqlife-webapp/") ? null : TITLES.get(path);
    }
}
