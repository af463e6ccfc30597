/*
 * Checks that ContextManager stores a span in a context handle and reads it back, both from that
 * handle directly and through the current context while the handle is attached. A context with no
 * span, or with a null span stored, reads as BlankSpan. ContextSpans must refuse a null context in
 * both its read and write paths.
 */
package fenvinex;

import io.opencensus.trace.Annotation;
import io.opencensus.trace.AttributeValue;
import io.opencensus.trace.BlankSpan;
import io.opencensus.trace.ContextHandle;
import io.opencensus.trace.EndSpanOptions;
import io.opencensus.trace.Link;
import io.opencensus.trace.Span;
import io.opencensus.trace.SpanContext;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

public class ContextManagerTest {

    /**
     * A span that does nothing, with an invalid context. The tests only compare it by identity, so
     * its methods need no behaviour.
     */
    private static final Span SPAN = new Span(SpanContext.INVALID, null) {
        @Override public void addAnnotation(String description, Map<String, AttributeValue> attributes) {}
        @Override public void addAnnotation(Annotation annotation) {}
        @Override public void addLink(Link link) {}
        @Override public void end(EndSpanOptions options) {}
    };

    @Test
    public void spanStoredWithWithSpanComesBackFromSpanOfAndWhileAttached() {
        ContextHandle current = ContextManager.current();
        assertSame(BlankSpan.INSTANCE, ContextManager.spanOf(current));
        ContextHandle withSpan = ContextManager.withSpan(current, SPAN);
        assertSame(SPAN, ContextManager.spanOf(withSpan));

        // attach returns the handle that was current before. Passing that handle to detach puts it
        // back, and the blank read that follows confirms the span is gone.
        ContextHandle previous = withSpan.attach();
        assertSame(SPAN, ContextManager.spanOf(ContextManager.current()));
        withSpan.detach(previous);
        assertSame(BlankSpan.INSTANCE, ContextManager.spanOf(ContextManager.current()));
    }

    @Test
    public void nullSpanReadsAsBlankAndNullContextIsRefused() {
        // A null span is not stored as null: reading it back yields BlankSpan, the same as a
        // context that never had a span.
        assertSame(BlankSpan.INSTANCE, ContextManager.spanOf(ContextManager.withSpan(ContextManager.current(), null)));
        assertThrows(NullPointerException.class, () -> ContextSpans.spanFrom(null));
        assertThrows(NullPointerException.class, () -> ContextSpans.withSpan(null, SPAN));
    }
}
