/*
 * Registers five Activity screens under the "activity" route group by putting one RouteMeta per
 * path into the map ARouter passes in, so later navigation to a path string can resolve its target
 * Activity class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.cyvirex.supply.browser.BrowserActivity;
import com.cyvirex.supply.screen.activity.AccountActivity;
import com.cyvirex.supply.screen.activity.LoginActivity;
import com.cyvirex.supply.screen.activity.MainActivity;
import com.cyvirex.supply.screen.activity.QRScanActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$activity implements IRouteGroup {
  /**
   * Each put uses the path as its key, so a repeat call replaces entries rather than duplicating
   * them.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Every entry passes priority -1 and extra flag Integer.MIN_VALUE; the group
    // name must match the path's first segment.
    atlas.put("/activity/account", RouteMeta.build(RouteType.ACTIVITY, AccountActivity.class, "/activity/account", "activity", null, -1, Integer.MIN_VALUE));
    // Only the browser route declares a parameter-type map, holding one key; the other routes pass
    // null and so declare none.
    atlas.put("/activity/browser", RouteMeta.build(RouteType.ACTIVITY, BrowserActivity.class, "/activity/browser", "activity", new HashMap<String, Integer>() {{put("EXTRA_ACTION_BAR", 0); }}, -1, Integer.MIN_VALUE));
    atlas.put("/activity/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/activity/login", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/activity/main", "activity", null, -1, Integer.MIN_VALUE));
    atlas.put("/activity/qrscan", RouteMeta.build(RouteType.ACTIVITY, QRScanActivity.class, "/activity/qrscan", "activity", null, -1, Integer.MIN_VALUE));
  }
}
