/*
 * Holds a single integer constant for other code to read.
 */
package viewmodel;

public abstract class LayoutIds {
    public static final int resourceId = 2131296791;

}
