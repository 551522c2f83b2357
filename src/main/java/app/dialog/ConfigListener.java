package app.dialog;

public interface ConfigListener {

}
