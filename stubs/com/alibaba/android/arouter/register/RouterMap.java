// Stands for the arouter-register build plugin (a Gradle transform, which this Maven build can't run):
// on Android it writes a register("...ARouter$$Root$$...") call for each generated route class into
// ARouter's LogisticsCenter.loadRouterMap(), so that ARouter needs no dex scan at start. There is no
// dex here: load() finds the generated classes of com.alibaba.android.arouter.routes on the class
// path and hands them to ARouter the same way, before ARouter.init.
package com.alibaba.android.arouter.register;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.io.File;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class RouterMap {
    private static final String ROUTES = "com.alibaba.android.arouter.routes";

    private RouterMap() {
    }

    /**
     * Hands ARouter every generated route class: roots, provider and interceptor groups through
     * LogisticsCenter's plugin path (register), and each route group under its name as a module
     * root would (the module roots are generated per module and not all of them are in the tree),
     * so that ARouter loads a group on the first navigation into it. A path that several groups
     * hold ("/cloud/my") then leads where the first navigation to it went, as on Android.
     */
    public static void load() {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            Method registerRoot = LogisticsCenter.class.getDeclaredMethod("registerRouteRoot", IRouteRoot.class);
            registerRoot.setAccessible(true);
            for (String name : routeClasses()) {
                Class<?> cls = Class.forName(name);
                if (IRouteGroup.class.isAssignableFrom(cls)) {
                    IRouteGroup group = (IRouteGroup) cls.getConstructor().newInstance();
                    Map<String, RouteMeta> routes = new HashMap<>();
                    group.loadInto(routes);
                    if (!routes.isEmpty()) {
                        String groupName = routes.values().iterator().next().getGroup();
                        Class<? extends IRouteGroup> groupClass = cls.asSubclass(IRouteGroup.class);
                        registerRoot.invoke(null, (IRouteRoot) atlas -> atlas.put(groupName, groupClass));
                    }
                } else {
                    register.invoke(null, name);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("ARouter's route classes could not be registered", e);
        }
    }

    /** The names of the classes in the routes package, in the class path's directories and jars. */
    private static Set<String> routeClasses() throws Exception {
        Set<String> names = new TreeSet<>();
        String dir = ROUTES.replace('.', '/');
        Enumeration<URL> urls = RouterMap.class.getClassLoader().getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                String[] files = new File(url.toURI()).list();
                for (String file : files == null ? new String[0] : files) {
                    if (isRouteClass(file)) {
                        names.add(ROUTES + "." + file.substring(0, file.length() - 6));
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String entry = entries.nextElement().getName();
                        if (entry.startsWith(dir + "/") && isRouteClass(entry.substring(dir.length() + 1))) {
                            names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        }
        return names;
    }

    /** A generated route class file (ARouter$$Root$$app.class), not one of its inner classes. */
    private static boolean isRouteClass(String file) {
        return file.startsWith("ARouter$$") && file.endsWith(".class") && file.indexOf('/') < 0
                && file.substring(file.lastIndexOf("$$") + 2).indexOf('$') < 0;
    }
}
