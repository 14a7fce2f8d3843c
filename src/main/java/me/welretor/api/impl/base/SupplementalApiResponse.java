package me.welretor.api.impl.base;

/**
 * An answer of the event server that may carry a supplement beside its value.
 */
public class SupplementalApiResponse {

    private Object mSupplement;

    public Object getSupplement() {
        return mSupplement;
    }

    public void setSupplement(Object supplement) {
        mSupplement = supplement;
    }
}
