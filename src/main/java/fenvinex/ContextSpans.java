/*
 * Stores and reads a Span on a grpc Context under one private key, so only these two methods can
 * see that value.
 */
package fenvinex;

import com.google.common.base.Preconditions;
import io.grpc.Context;
import io.opencensus.trace.BlankSpan;
import io.opencensus.trace.Span;

/**
 * Static utilities for working with {@code Span}s in a {@code Context}.
 */
public abstract class ContextSpans {

  private static final Context.Key SPAN_KEY = Context.key("opencensus-trace-span-key");

  public static Span spanFrom(Context context) {
    Span span = (Span) SPAN_KEY.get(Preconditions.checkNotNull(context, "context"));

    // A context with no span set, or with null stored, reads back as BlankSpan.INSTANCE rather
    // than null.
    return (span == null) ? BlankSpan.INSTANCE : span;
  }

  public static Context withSpan(Context parent, Span span) {
    return Preconditions.checkNotNull(parent, "context").withValue(SPAN_KEY, span);
  }
}
