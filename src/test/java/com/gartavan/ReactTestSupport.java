package com.gartavan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test stand-in for React Native's native bridge, and the ways JS reaches the app: the view
 * managers and native modules come from MainApplication's host as the program joins them.
 */
class ReactTestSupport {
    /** Each receiveEvent call that reached the RCTEventEmitter: view id, event name, event. */
    final List<Object[]> events = new CopyOnWriteArrayList<>();
    final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());

    ReactTestSupport() {
        // Made at start as the activity does; it sets up what the packages' modules need.
        host().getReactInstanceManager();
        // JS modules record RCTEventEmitter.receiveEvent, where JS gets view events, and ignore all else.
        java.lang.reflect.InvocationHandler jsModule = (p, m, args) -> m.getName().equals("receiveEvent") ? events.add(args) : null;
        Object queues = proxy(ReactQueueConfiguration.class, (p, m, args) -> null);
        context.initializeWithInstance(proxy(CatalystInstance.class, (p, m, args) ->
                m.getName().equals("getJSModule") ? proxy((Class<?>) args[0], jsModule)
                        : m.getName().equals("getReactQueueConfiguration") ? queues : null));
    }

    /** A view made by the named manager of MainApplication's host, as React makes it. */
    @SuppressWarnings("unchecked")
    <T extends View> T createView(String name) {
        return (T) manager(name).createView(new ThemedReactContext(context, context), null);
    }

    ViewManager manager(String name) {
        for (ViewManager manager : host().getReactInstanceManager().getOrCreateViewManagers(context)) {
            if (manager.getName().equals(name)) {
                return manager;
            }
        }
        throw new AssertionError("no view manager " + name);
    }

    /** Props one at a time, in the order JS sends them. */
    @SuppressWarnings("unchecked")
    void setProps(String manager, View view, Object... props) {
        for (int i = 0; i < props.length; i += 2) {
            manager(manager).updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props[i], props[i + 1])));
        }
    }

    @SuppressWarnings("unchecked")
    <T extends NativeModule> T nativeModule(String name) throws Exception {
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(host())) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                if (module.getName().equals(name)) {
                    return (T) module;
                }
            }
        }
        throw new AssertionError("no native module " + name);
    }

    static ReactNativeHost host() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
    }

    /** Runs the main looper until the condition holds, while the player's threads work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            Object result = handler.invoke(p, m, args);
            return result == null && m.getReturnType() == boolean.class ? Boolean.FALSE : result;
        });
    }
}
