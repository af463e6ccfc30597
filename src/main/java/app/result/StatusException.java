/*
 * Checked exception holding a Status; its message is the status code, a colon and the status
 * message, so code 8 with no message gives "8: ".
 */
package app.result;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
    protected final Status status;

    public StatusException(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.status = status;
    }

    public Status getStatus() {
        return this.status;
    }

    public int getStatusCode() {
        return this.status.getStatusCode();
    }
}
