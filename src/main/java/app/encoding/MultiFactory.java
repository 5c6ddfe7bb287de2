/*
 * Acts on three untyped slots whose meaning changes with the method called. a() builds a
 * dependency from providers held in the slots and picks the product by kind. build() reads the
 * slots as backend name, byte array and priority to make a j_2. encodeTo reads them as two encoder
 * maps and a fallback. upload reads them as backend context, payload and runtime. upload also gets
 * a fresh instance from j_2.a(), fills its slots and calls build(), so first and third must be set
 * before build().
 */
package app.encoding;

import app.ticker.ComponentFactory;
import app.ticker.ComponentGraph;

import android.content.Context;

import j.k_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import k.j_2;
import k.q_2;
import k.r_2;

import q.m_2;
import q.o;

public final class MultiFactory implements m.b_2 {
    /**
     * Each slot's type is fixed only by the method that reads it; a mismatch surfaces as a
     * ClassCastException.
     */
    public Object first;
    public Object second;
    public Object third;
    public final int kind;

    public MultiFactory(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Leaves every slot null, so build() throws until the backend name and priority are set.
     */
    public MultiFactory() {
        kind = 2;
    }

    @Override
    public Object a() {
        switch (kind) {
            case 5: {
                ComponentFactory wallClock = new ComponentFactory(15);
                ComponentFactory uptimeClock = new ComponentFactory(14);
                // Each slot holds a provider whose a() supplies one constructor argument.
                p.e_2 timeSource = (p.e_2) ((p.d_2) first).a();
                m_2 schedulerConfig = (m_2) ((k_2) second).a();
                o transport = (o) ((d.a) third).a();
                return new r_2(wallClock, uptimeClock, timeSource, schedulerConfig, transport);
            }

            default: {
                // Here the first slot is read through ComponentGraph.value directly rather than
                // through a provider call.
                Context context = (Context) ((ComponentGraph) first).value;
                r.d_2 clock = (r.d_2) ((C.a) second).a();
                q.b_2 policy = (q.b_2) ((ComponentFactory) third).a();
                return new q.d_2(context, clock, policy);
            }
        }
    }

    /**
     * Gathers every missing name before throwing; with first and third both null the message ends
     * in " backendName priority". The byte array in second may stay null.
     */
    public j_2 build() {
        String missing;
        if (first == null) {
            missing = " backendName";
        } else {
            missing = "";
        }
        if (third == null) {
            missing = missing + " priority";
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new j_2(((String) first), (byte[]) second, (h.c) third);
    }

    public void encodeTo(n.a message, ByteArrayOutputStream stream) throws IOException {
        HashMap valueEncoders = (HashMap) this.second;
        HashMap objectEncoders = (HashMap) this.first;
        DefaultObjectEncoder fallbackEncoder = (DefaultObjectEncoder) this.third;
        ProtobufDataEncoder encoder = new ProtobufDataEncoder(stream, objectEncoders, valueEncoders, fallbackEncoder);
        // Looks up the encoder by the exact class n.a; without one, x.b_2 is thrown before any
        // byte is written.
        x.d_2 objectEncoder = (x.d_2) objectEncoders.get(n.a.class);
        if (objectEncoder == null) {
            throw new x.b_2("No encoder for " + n.a.class);
        }
        objectEncoder.a(message, encoder);
    }

    public void upload(h.a event) {
        q_2 callback = new q_2();
        j_2 backendContext = (j_2) this.first;
        h.b_2 payload = (h.b_2) this.second;
        r_2 runtime = (r_2) this.third;
        // Every upload uses priority DEFAULT, whatever priority backendContext held.
        h.c priority = h.c.DEFAULT;
        MultiFactory contextBuilder = j_2.a();
        contextBuilder.setBackendName(backendContext.a);
        contextBuilder.third = priority;
        contextBuilder.second = backendContext.b;
        j_2 transportContext = contextBuilder.build();
        k.h_2 eventBuilder = new k.h_2();
        eventBuilder.f = new HashMap<>();
        eventBuilder.d = runtime.a_2.e();
        eventBuilder.e = runtime.b.e();
        eventBuilder.a = "PLAY_BILLING_LIBRARY";
        eventBuilder.c = new k.m_2(payload, event.a.b());
        eventBuilder.b = null;
        k.i_2 eventData = eventBuilder.b();
        p.c scheduler = (p.c) runtime.c;
        p.a task = new p.a(scheduler, transportContext, callback, eventData);
        // The task runs on the scheduler's executor, so upload returns without waiting for it.
        scheduler.b.execute(task);
    }

    public void setBackendName(String backendName) {
        // A null name fails here at once rather than later in build().
        if (backendName == null) {
            throw new NullPointerException("Null backendName");
        }
        this.first = backendName;
    }
}
