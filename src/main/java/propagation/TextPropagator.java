package propagation;

import com.google.common.base.Preconditions;
import io.opencensus.trace.SpanContext;

/**
 * Injects span contexts into carriers.
 *
 * @see Setter for how to write values.
 */
public abstract class TextPropagator {

  private static final NoopPropagator NOOP = new NoopPropagator();

  /**
   * Injects `spanContext` into `carrier` using `setter`.
   *
   * @param spanContext the span context to inject
   * @param carrier the object to receive the value
   * @param setter the setter for placing properties into the carrier
   */
  public abstract void inject(SpanContext spanContext, Object carrier, Setter setter);

  /** A setter is used to inject values into carriers. */
  public abstract static class Setter {
    /**
     * Replaces the given key in carrier with the given value.
     *
     * @param carrier the carrier holding propagation fields
     * @param key the key of the field
     * @param value the new value of the field
     */
    public abstract void put(Object carrier, String key, String value);

    /** Default constructor. */
    public Setter() {}
  }

  /** Propagator that only checks its arguments and injects nothing. */
  private static final class NoopPropagator extends TextPropagator {
    /**
     * Inject does nothing beyond checking its three arguments, in the order spanContext, carrier,
     * setter.
     */
    @Override
    public void inject(SpanContext spanContext, Object carrier, Setter setter) {
      // These checks are all this propagator does: the setter is never called, so the carrier is
      // left unchanged.
      Preconditions.checkNotNull(spanContext, "spanContext");
      Preconditions.checkNotNull(carrier, "carrier");
      Preconditions.checkNotNull(setter, "setter");
    }
  }
}
