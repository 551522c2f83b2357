package app.dialog;

public interface ConfigListener {

    /** A code-1 config has been parsed into AppConfig. */
    void onConfigLoaded();
}
