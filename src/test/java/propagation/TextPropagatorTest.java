/*
 * Checks that a TextPropagator subclass writes a span context into a carrier through the Setter
 * callback. An anonymous subclass puts the trace id as lowercase hex under "trace-id", and a
 * Map-backed Setter stores it. SpanContext.INVALID is used so the expected value comes from the
 * same call.
 */
package propagation;

import io.opencensus.trace.SpanContext;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class TextPropagatorTest {

    @Test
    public void subclassInjectsThroughTheSetter() {
        TextPropagator propagator = new TextPropagator() {
            @Override
            public void inject(SpanContext spanContext, Object carrier, Setter setter) {
                // The propagator treats the carrier as an opaque Object; only the Setter knows it
                // is a Map.
                setter.put(carrier, "trace-id", spanContext.getTraceId().toLowerBase16());
            }
        };
        Map<String, String> carrier = new HashMap<>();
        propagator.inject(SpanContext.INVALID, carrier, new TextPropagator.Setter() {
            @Override
            public void put(Object target, String key, String value) {
                ((Map<String, String>) target).put(key, value);
            }
        });
        assertEquals(SpanContext.INVALID.getTraceId().toLowerBase16(), carrier.get("trace-id"));
    }
}
