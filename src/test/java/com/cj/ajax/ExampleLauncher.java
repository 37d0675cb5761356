package com.cj.ajax;

import java.io.File;
import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Starts embedded Tomcat serving example/ at "/", on the port of the setting "port" (default 8080).
 */
public class ExampleLauncher
{
  public static Tomcat start(int port) throws Exception
  {
    Tomcat tomcat=new Tomcat();
    tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
    tomcat.setPort(port);
    tomcat.getConnector();
    Context context=tomcat.addWebapp("", new File("example").getAbsolutePath());
    context.setParentClassLoader(ExampleLauncher.class.getClassLoader());
    // target/classes is a folder on the classpath: scan it for the .tld and META-INF/resources.
    StandardJarScanner scanner=new StandardJarScanner();
    scanner.setScanAllDirectories(true);
    context.setJarScanner(scanner);
    tomcat.start();
    return tomcat;
  }

  public static void main(String[] args) throws Exception
  {
    start(Integer.parseInt(System.getProperty("port", "8080"))).getServer().await();
  }
}
