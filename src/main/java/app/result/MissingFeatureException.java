/*
 * Unsupported-operation exception that carries a Feature and reports it in its message as "Missing
 * " followed by the feature's string form.
 */
package app.result;

import com.google.android.gms.common.Feature;

public final class MissingFeatureException extends UnsupportedOperationException {
    private final Feature feature;

    public MissingFeatureException(Feature feature) {
        this.feature = feature;
    }

    @Override
    public String getMessage() {
        return "Missing " + this.feature;
    }
}
