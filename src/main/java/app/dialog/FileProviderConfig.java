/*
 * Holds a base path and a file-provider authority formed by appending .fileprovider to a fixed
 * package name.
 */
package app.dialog;

public class FileProviderConfig {

  public static String basePath = "";
  public static String fileProviderAuthority = String.format("%1$s.fileprovider", "com.calbeto.wzking");

}
