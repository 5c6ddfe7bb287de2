/*
 * Holds two untyped slots, primary and secondary, whose meaning depends on which constructor
 * filled them and the kind it recorded. Kind 3 keeps a log context and a logger for building and
 * sending log entries. Kind 5 keeps a context and a receiver wrapper, which unregister removes.
 * Kind 6 keeps a context and lazily fills secondary with a map from backend names to factory class
 * names for getBackend. Kinds 7 and 8 act as providers whose a() builds objects for
 * ComponentGraph.buildGraph. b runs the purchase query and hands the results to a ComponentGraph
 * wrapping this helper. Methods cast the slots without checking kind, so each method works only on
 * an instance built for it.
 */
package app.ticker;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.internal.play_billing.D0;
import com.google.android.gms.internal.play_billing.I0;
import com.google.android.gms.internal.play_billing.M0;
import com.google.android.gms.internal.play_billing.O0;
import com.google.android.gms.internal.play_billing.w0;
import com.google.android.gms.internal.play_billing.z0;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class BillingHelper implements g.c, m.b_2 {
    /**
     * Only a() branches on this value: 7 takes its own branch and every other value takes the
     * default.
     */
    public final int kind;
    /**
     * The casts in each method fix what these slots must hold; a mismatch fails with
     * ClassCastException.
     */
    public Object primary;
    public Object secondary;

    public BillingHelper(g.f_2 result, ArrayList list) {
        this.kind = 4;
        this.primary = list;
        this.secondary = result;
    }

    /**
     * For kind 7, primary is a ComponentGraph holding a Context and secondary is a provider whose
     * result is passed along. For any other kind, primary is read as a provider and secondary as a
     * C.a value, which is how buildGraph sets up kind 8.
     */
    @Override
    public Object a() {
        switch (this.kind) {
            case 7:
                Context context = (Context) ((ComponentGraph) this.primary).value;
                return new l.g_2(context, (l.e_2) ((l.f_2) this.secondary).a());
            default:
                return new r.h_2(new ComponentFactory(15), new ComponentFactory(14), r.a.f, (r.j_2) ((l.f_2) this.primary).a(), (C.a) this.secondary);
        }
    }

    /**
     * Receives the setup result, with primary as the billing client and secondary as the context.
     * A nonzero code ends the flow at once: it releases the client, clears busy and saves
     * settings. A zero code goes on to query purchases. Every failure after that reports an error
     * result with an empty list through onPurchasesUpdated, so the same cleanup runs there.
     */
    @Override
    public void b(g.f_2 result) {
        g.b_2 client = (g.b_2) this.primary;
        if (result.b != 0) {
            client.b();
            TickerUtils.busy = false;
            TickerUtils.saveSettings((ContextWrapper) this.secondary, -1);
            return;
        }
        // Wrapping this helper lets onPurchasesUpdated reach the client in primary and the context
        // in secondary.
        ComponentGraph componentGraph = new ComponentGraph(this);
        // When client.c() reports false, the query is skipped, and the error is logged and
        // delivered as the result.
        if (!client.c()) {
            g.f_2 error = g.p_2.j;
            client.f.logEvent(android.support.v4.media.session.a.k(2, 9, error));
            M0 empty = O0.b;
            componentGraph.onPurchasesUpdated(error, com.google.android.gms.internal.play_billing.b_2.e);
            return;
        }
        if (TextUtils.isEmpty("inapp")) {
            com.google.android.gms.internal.play_billing.p_2.e("BillingClient", "Please provide a valid product type.");
            g.f_2 error = g.p_2.e;
            client.f.logEvent(android.support.v4.media.session.a.k(50, 9, error));
            M0 empty = O0.b;
            componentGraph.onPurchasesUpdated(error, com.google.android.gms.internal.play_billing.b_2.e);
            return;
        }
        g.v queryTask = new g.v(client, componentGraph);
        g.t cancelTask = new g.t(2, client, componentGraph);
        // Schedules the query task with a 30000 ms limit, passing the second task and client.e()
        // alongside. A null return is treated as a scheduling failure, so the client's current
        // error from g() is logged and reported.
        if (client.h(queryTask, 30000L, cancelTask, client.e()) == null) {
            g.f_2 error = client.g();
            client.f.logEvent(android.support.v4.media.session.a.k(25, 9, error));
            M0 empty = O0.b;
            componentGraph.onPurchasesUpdated(error, com.google.android.gms.internal.play_billing.b_2.e);
        }
    }

    /**
     * Only clears the busy flag; unlike b, it neither releases the client nor saves settings.
     */
    @Override
    public void c() {
        TickerUtils.busy = false;
    }

    /**
     * Maps a backend name to a new CctBackendFactory instance. On the first call secondary is
     * null, so the name-to-class map is read from the TransportBackendDiscovery service metadata
     * and cached in secondary; later calls reuse it. Returns null for an unknown name or for any
     * of the reflection failures caught below, each of which is logged.
     */
    public CctBackendFactory getBackend(String str) {
        if (((Map) this.secondary) == null) {
            Context context = (Context) this.primary;
            Map backends = null;
            BaseBundle bundle = null;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                } else {
                    // Flag 128 is PackageManager.GET_META_DATA, which is needed for
                    // serviceInfo.metaData to be filled.
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context, (Class<?>) TransportBackendDiscovery.class), 128);
                    if (serviceInfo == null) {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                    } else {
                        bundle = serviceInfo.metaData;
                    }
                }
            } catch (PackageManager.NameNotFoundException unused) {
                Log.w("BackendRegistry", "Application info not found.");
            }
            // Missing metadata caches an empty map, so later calls skip the lookup and return null
            // for every name.
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                backends = Collections.EMPTY_MAP;
            } else {
                HashMap map = new HashMap();
                for (String str2 : bundle.keySet()) {
                    Object obj = bundle.get(str2);
                    // Only String values under keys that start with backend: are used, and the key
                    // text after those 8 characters is the class name. Each comma-separated,
                    // trimmed, non-empty part of the value becomes a name mapped to that class.
                    // For example, key backend:p.F with value "a, b" yields a→p.F and b→p.F. A
                    // name listed under two keys keeps whichever key is iterated last.
                    if ((obj instanceof String) && str2.startsWith("backend:")) {
                        // The -1 limit keeps trailing empty pieces, which the isEmpty check then
                        // skips.
                        for (String str3 : ((String) obj).split(",", -1)) {
                            String trimmed = str3.trim();
                            if (!trimmed.isEmpty()) {
                                map.put(trimmed, str2.substring(8));
                            }
                        }
                    }
                }
                backends = map;
            }
            this.secondary = backends;
        }
        String className = (String) ((Map) this.secondary).get(str);
        if (className == null) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor. A class that is not a CctBackendFactory
            // makes asSubclass throw ClassCastException, which none of these catches handle.
            return (CctBackendFactory) Class.forName(className).asSubclass(CctBackendFactory.class).getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (ClassNotFoundException e) {
            Log.w("BackendRegistry", "Class " + className + " is not found.", e);
            return null;
        } catch (IllegalAccessException e2) {
            Log.w("BackendRegistry", "Could not instantiate " + className + ".", e2);
            return null;
        } catch (InstantiationException e3) {
            Log.w("BackendRegistry", "Could not instantiate " + className + ".", e3);
            return null;
        } catch (NoSuchMethodException e4) {
            Log.w("BackendRegistry", "Could not instantiate ".concat(className), e4);
            return null;
        } catch (InvocationTargetException e5) {
            Log.w("BackendRegistry", "Could not instantiate ".concat(className), e5);
            return null;
        }
    }

    /**
     * Builds one entry that contains the log context from primary when it is present, followed by
     * the event, and passes it to the logger in secondary. Any Throwable is caught and only an
     * error line is written, so logging never throws into the caller.
     */
    public void logEvent(w0 event) {
        try {
            com.google.android.gms.internal.play_billing.z_2 builder = I0.m();
            D0 logContext = (D0) this.primary;
            if (logContext != null) {
                builder.c();
                I0.o((I0) builder.b, logContext);
            }
            builder.c();
            I0.p((I0) builder.b, event);
            I0 logEntry = (I0) builder.a();
            g.q_2 logger = (g.q_2) this.secondary;
            logger.a(logEntry);
        } catch (Throwable unused) {
            com.google.android.gms.internal.play_billing.p_2.e("BillingLogger", "Unable to log.");
        }
    }

    /**
     * Works like logEvent, but sets the given details on the entry instead of an event.
     */
    public void logEventDetails(z0 details) {
        try {
            com.google.android.gms.internal.play_billing.z_2 builder = I0.m();
            D0 logContext = (D0) this.primary;
            if (logContext != null) {
                builder.c();
                I0.o((I0) builder.b, logContext);
            }
            builder.c();
            I0.l((I0) builder.b, details);
            I0 logEntry = (I0) builder.a();
            g.q_2 logger = (g.q_2) this.secondary;
            logger.a(logEntry);
        } catch (Throwable unused) {
            com.google.android.gms.internal.play_billing.p_2.e("BillingLogger", "Unable to log.");
        }
    }

    /**
     * Unregisters only while the wrapper's c flag is true, then clears the flag so that a second
     * call just logs. The receiver actually removed from the Context is the one held in
     * receiver.d.secondary.
     */
    public void unregister() {
        g.r_2 receiver = (g.r_2) this.secondary;
        if (!receiver.c) {
            com.google.android.gms.internal.play_billing.p_2.e("BillingBroadcastManager", "Receiver is not registered.");
        } else {
            ((Context) this.primary).unregisterReceiver((g.r_2) receiver.d.secondary);
            receiver.c = false;
        }
    }

    /**
     * The g.r_2 built here receives this instance, so the helper and its receiver wrapper refer to
     * each other.
     */
    public BillingHelper(Context context, g.i_2 listener, BillingHelper helper) {
        this.kind = 5;
        this.primary = context;
        this.secondary = new g.r_2(this, listener, helper);
    }

    /**
     * Initializes the transport runtime for the context and asks for a transport that uses the
     * proto encoding. If that encoding is not offered, or any step throws, the logger's a flag is
     * set instead and the logger is stored anyway.
     */
    public BillingHelper(Context context, D0 logContext) {
        this.kind = 3;
        g.q_2 logger = new g.q_2();
        try {
            k.r_2.b(context);
            A.h_2 transportFactory = k.r_2.a().c(i.a.e);
            h.b_2 encoding = new h.b_2("proto");
            Set set = (Set) transportFactory.b;
            // A factory that lacks the proto encoding throws here, and the exception lands in the
            // catch below like any other setup failure.
            if (set.contains(encoding)) {
                logger.b = new A.h_2((k.j_2) transportFactory.c_2, encoding, (k.r_2) transportFactory.d, 4);
            } else {
                throw new IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.", encoding, set));
            }
        } catch (Throwable unused) {
            logger.a = true;
        }
        this.secondary = logger;
        this.primary = logContext;
    }

    /**
     * ComponentGraph.buildGraph uses this form for kinds 7 and 8.
     */
    public BillingHelper(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Starts secondary at null so that the first getBackend call builds the backend map.
     */
    public BillingHelper(Context context) {
        this.kind = 6;
        this.secondary = null;
        this.primary = context;
    }

    /**
     * Leaves both slots null.
     */
    public BillingHelper() {
        this.kind = 2;
    }
}
