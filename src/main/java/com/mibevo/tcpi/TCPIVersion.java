/*
 * Reads the API version and build version once, at class load, from the main attributes of the
 * manifest in the jar this class was loaded from. If that fails, it falls back to fixed strings.
 * The getters and main return whatever the static block settled on.
 */
package com.mibevo.tcpi;

import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class TCPIVersion {
  private static String VERSION = "UNKNOWN";
  private static String BUILD = "UNKNOWN";

  // Computed at runtime
  static {
    String jarURLSpec = "";
    
    try {
      // When the class is loaded from a directory rather than a jar, the jar: URL built here
      // cannot be opened, and the fallback values are used.
      String jarName = TCPIVersion.class.getProtectionDomain().getCodeSource().getLocation().toString();
      jarURLSpec = "jar:" + jarName + "!/";
      
      URL jarURL = new URL(jarURLSpec);
      JarURLConnection jurlConn = (JarURLConnection) jarURL.openConnection();
      Manifest mf = jurlConn.getManifest();
      Attributes attr = mf.getMainAttributes();
      VERSION = attr.getValue("api-version");
      BUILD = attr.getValue("release-version");
      // A manifest missing either attribute is treated like an unreadable one, so both values fall
      // back together rather than only the missing one.
      if (VERSION == null || BUILD == null) {
        throw new IllegalStateException("No api-version or release-version in the manifest");
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Fixed values used only when the manifest cannot be read or lacks the versions.
      VERSION = "3.3";
      BUILD = "3.3.2";
      // The attempted URL is printed to show which location was tried; it stays empty if the
      // failure came before it was built.
      System.out.println("JAR URL = " + jarURLSpec);
      System.out.println("Default to Version : " + VERSION + " Build : " + BUILD);
    }
  }
  
  public static String getAPIVersion() {
    return VERSION;
  }
  
  public static String getVersion() {
    return BUILD;
  }
  
  /**
   * Prints both values as resolved by the static block, which makes it handy for checking a
   * packaged jar's manifest from the command line.
   */
  public static void main(String[] args) {
    System.out.println("TCPI API Version:   " + VERSION);
    System.out.println("TCPI Build Version: " + BUILD);
  }
}
