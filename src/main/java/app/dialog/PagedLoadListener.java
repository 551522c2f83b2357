/*
 * Receives the results of normal, pull-down and pull-up page loads.
 */
package app.dialog;

public interface PagedLoadListener<T> {
    void loadNormal(boolean status, int size, T collection);

    void loadPullDown(boolean status, int size, T collection);

    void loadPullUp(boolean status, int size, T collection);
}
