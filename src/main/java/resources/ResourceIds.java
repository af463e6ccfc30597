/*
 * Holds a single integer constant for other code to read.
 */
package resources;

public abstract class ResourceIds {
    public static final int resourceId = 2131296788;
}
