package app.result;

import feature.ApiFeature;

public final class MissingFeatureException extends UnsupportedOperationException {
    private final ApiFeature feature;

    public MissingFeatureException(ApiFeature feature) {
        this.feature = feature;
    }

    @Override
    public String getMessage() {
        return "Missing ".concat(String.valueOf(this.feature));
    }
}
