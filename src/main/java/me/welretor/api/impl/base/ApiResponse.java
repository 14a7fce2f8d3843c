/*
 * Holds one parsed server answer. ApiRequest sets the success flag and, when successful, the
 * value, confirmation and supplement, then hands the object to the callback. The value stays null
 * when the value type is Void or the answer was a refusal.
 */
package me.welretor.api.impl.base;

import me.welretor.model.Confirmation;

/**
 * A typed answer of the event server: {"success": true, "value": T, "confirmation": ..., "supplement": ...}.
 */
public class ApiResponse<T> extends SupplementalApiResponse {

    private T mValue;
    private boolean mSuccess;
    private Confirmation mConfirmation;

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public Confirmation getConfirmation() {
        return mConfirmation;
    }

    public void setConfirmation(Confirmation confirmation) {
        mConfirmation = confirmation;
    }

    @Override
    public String toString() {
        // Shows only success and value; confirmation and supplement are left out.
        return "ApiResponse{success=" + mSuccess + ", value=" + mValue + "}";
    }
}
