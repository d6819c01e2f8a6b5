/*
 * Maps each status to the label that toString returns; the int code is not stored.
 */
package status;

public enum Status {
    Undefined ("", 0),
    Rejected ("rejected", 1);

    private String label = "";

    Status(String stat, int code) {
        this.label = stat;
    }

    @Override
    public String toString() {
        return label;
    }
}
