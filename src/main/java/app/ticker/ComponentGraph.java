/*
 * Wraps one value, which a() returns unchanged, and the same wrapper serves other roles depending
 * on what value holds. With a Context, buildGraph wires a k.k_2 component by chaining providers:
 * context, executor, backend registry, event store, encoding registry, and a bundle built from
 * scheduler, uploader and initializer objects, several of them passed through m.a.b. With a
 * BillingHelper, onPurchasesUpdated handles purchase query results. It updates flags in
 * TickerUtils, sends any token whose acknowledged field is false to the client, then releases the
 * client and saves settings. With a String, it carries that purchase token to the client.
 */
package app.ticker;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class ComponentGraph implements m.b_2 {
    public Object value;

    public ComponentGraph(Object obj) {
        this.value = obj;
    }

    @Override
    public Object a() {
        return this.value;
    }

    /**
     * Requires value to be a non-null Context. Each call builds a fresh k.k_2 and fills its fields
     * in dependency order, because later providers read earlier fields such as component.b,
     * component.d and component.e.
     */
    public k.k_2 buildGraph() {
        Context context = (Context) this.value;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        k.k_2 component = new k.k_2();
        component.a = m.a.b(k.n_2.a);
        ComponentGraph componentGraph = new ComponentGraph(context);
        component.b = componentGraph;
        l.f_2 contextFactory = new l.f_2(componentGraph, 0);
        // The kind 7 helper later combines the Context in componentGraph with whatever
        // contextFactory provides.
        component.c = m.a.b(new BillingHelper(7, componentGraph, contextFactory));
        component.d = new l.f_2(component.b, 2);
        C.a nameProvider = m.a.b(new l.f_2(component.b, 1));
        component.e = m.a.b(new BillingHelper(8, component.d, nameProvider));
        A.h_2 encodingRegistry = new A.h_2(component.b, component.e, new ComponentFactory(13), 6);
        ComponentGraph contextProvider = component.b;
        C.a backendRegistry = component.c;
        C.a eventStore = component.e;
        C.a executor = component.a;
        // The event store provider is passed twice here, and again to several uploader and
        // initializer fields, so all of them share the single component.e instance.
        p.d_2 scheduler = new p.d_2(executor, backendRegistry, encodingRegistry, eventStore, eventStore);
        j.k_2 uploader = new j.k_2();
        uploader.a = contextProvider;
        uploader.b = backendRegistry;
        uploader.c = eventStore;
        uploader.d = encodingRegistry;
        uploader.e = executor;
        uploader.f = eventStore;
        uploader.g = eventStore;
        d.a initializer = new d.a();
        initializer.a = executor;
        initializer.b = eventStore;
        initializer.c = encodingRegistry;
        initializer.d = eventStore;
        component.f = m.a.b(new A.h_2(scheduler, uploader, initializer, 5));
        return component;
    }

    /**
     * Runs on both the success and error paths from BillingHelper.b. A zero result code clears
     * restartFlag and sets enabled before purchases are examined, so an error result leaves both
     * flags unchanged.
     */
    public void onPurchasesUpdated(g.f_2 result, List list) {
        if (result.b == 0) {
            TickerUtils.restartFlag = false;
            TickerUtils.enabled = true;
        }
        BillingHelper helper = (BillingHelper) this.value;
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();
                JSONObject json = purchase.c;
                // A purchase counts when its products include full_version and its purchaseState
                // is not 4, with 1 used when the state is absent. Each counted purchase sets
                // restartFlag back to true, stamps pendingTimestamp and sends the broadcasts.
                if (purchase.a().contains("full_version") && json.optInt("purchaseState", 1) != 4) {
                    TickerUtils.restartFlag = true;
                    TickerUtils.pendingTimestamp = System.currentTimeMillis();
                    ((ContextWrapper) helper.secondary).sendBroadcast(new Intent("notificationsticker.updateprefs"));
                    ContextWrapper contextSecondary = (ContextWrapper) helper.secondary;
                    TickerUtils.sendRestartScroll(contextSecondary);
                    contextSecondary.sendBroadcast(new Intent("notificationsticker.updatemainactivity"));
                    // A missing acknowledged field defaults to true, so only an explicit false
                    // sends the token. The token is read from token and falls back to
                    // purchaseToken.
                    if (!json.optBoolean("acknowledged", true)) {
                        String token = json.optString("token", json.optString("purchaseToken"));
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        ComponentGraph componentGraph = new ComponentGraph();
                        componentGraph.value = token;
                        ((g.b_2) helper.primary).a(componentGraph, new ComponentFactory(1));
                    }
                }
            }
        }
        ((g.b_2) helper.primary).b();
        // Together with the release just above, this ends the billing flow on every path through
        // this method. Settings are saved with -1, as BillingHelper.b does when setup fails.
        TickerUtils.busy = false;
        TickerUtils.saveSettings((ContextWrapper) helper.secondary, -1);
    }

    public ComponentGraph() {}
}
