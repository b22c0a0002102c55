package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Route root of the app: names the class of each route group, so that ARouter.init finds the
 * "activity" group when it scans the app's routes package.
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The key is the first segment of a route path: "/activity/login" resolves through this group.
    routes.put("activity", ARouter$$Group$$activity.class);
  }
}
