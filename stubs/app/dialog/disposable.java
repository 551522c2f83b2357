// Stand-in for the handle the appbox HTTP wrapper's execute() returns (the library is not served);
// PagedDataLoader names the type without an import, so it lives in this package.
package app.dialog;

public interface disposable {

    /** Cancels the request; no callback runs after this. */
    void dispose();

    boolean isDisposed();
}
