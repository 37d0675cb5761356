/*
 * Runs the example web app in embedded Tomcat once for the whole class and checks the panels it
 * renders. The static server and root URL are set before any test and torn down after all of them.
 * One test reads the raw HTML and checks the generated markup and script. The others load the page
 * in HtmlUnit, click panel images, wait for background JavaScript, then read the resulting image
 * source, style and text.
 */
package com.cj.ajax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import java.net.URL;
import java.util.Scanner;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExamplePageTest
{
  private static Tomcat tomcat;
  private static String root;

  @BeforeClass
  public static void start() throws Exception
  {
    // Port 0 lets Tomcat pick a free port, so the real port has to be read from the connector
    // after start.
    tomcat=ExampleLauncher.start(0);
    root="http://localhost:"+tomcat.getConnector().getLocalPort()+"/";
  }

  @AfterClass
  public static void stop() throws Exception
  {
    tomcat.stop();
    tomcat.destroy();
  }

  @Test
  public void rendersPanels() throws Exception
  {
    // The "\\A" delimiter matches only at the start of input, so next() returns the whole response
    // as one token.
    String html=new Scanner(new URL(root).openStream(), "UTF-8").useDelimiter("\\A").next();
    assertTrue(html.contains("function jxnpnlcj2006_ffixed(idImg,idPanel,oImg,cImg)"));
    // A closed panel renders with the closed image and a span hidden by display:none.
    assertTrue(html.contains("onClick=\"jxnpnlcj2006_ffixed('fixed_i','fixed','opentriangle.gif','triangle.gif')\">"
      +"<img src=\"triangle.gif\" id=\"fixed_i\" border=\"0\" alt=\"\"></a>&nbsp;Fixed url\n<span id=\"fixed\" style=\"display:none\">"));
    assertTrue(html.contains("<img src=\"opentriangle.gif\" id=\"jxnpnlcj20061_i\""));
    assertTrue(html.contains("<span id=\"jxnpnlcj20061\" style=\"display:block\">"));
    // The panel shown as open renders a script that loads its part straight away, so it needs no
    // click.
    assertTrue(html.contains("cjAjaxEngine('part.jsp?name=visible',aphandler_jxnpnlcj20061,null,null,null);</script>"));
    assertTrue(html.contains("<span id=\"jxnpnlcj20063\" class=\"styled\" style=\"color:red;display:none\">"));
    assertTrue(html.contains("<img src=\"img/closed.gif\" id=\"custom_i\""));
    assertTrue(html.contains("id=\"jxnpnlcj20066_i\" border=\"0\" alt=\"\"></a>&nbsp;\n<span id=\"jxnpnlcj20066\""));
  }

  @Test
  public void opensAndClosesPanel() throws Exception
  {
    HtmlPage page=open();
    HtmlElement image=page.getHtmlElementById("fixed_i");
    // The first click opens the panel, the second closes it and the third opens it again, and the
    // loaded text is still there after reopening.
    click(page, "fixed_i");
    assertTrue(image.getAttribute("src").endsWith("/opentriangle.gif"));
    assertEquals("display: block;", page.getHtmlElementById("fixed").getAttribute("style"));
    assertEquals("Part fixed", text(page, "fixed"));
    click(page, "fixed_i");
    assertTrue(image.getAttribute("src").endsWith("/triangle.gif"));
    assertEquals("display: none;", page.getHtmlElementById("fixed").getAttribute("style"));
    click(page, "fixed_i");
    assertEquals("Part fixed", text(page, "fixed"));
    click(page, "custom_i");
    assertTrue(page.getHtmlElementById("custom_i").getAttribute("src").endsWith("/img/opened.gif"));
    click(page, "custom_i");
    assertTrue(page.getHtmlElementById("custom_i").getAttribute("src").endsWith("/img/closed.gif"));
  }

  @Test
  public void takesUrlFromPageFunction() throws Exception
  {
    HtmlPage page=open();
    click(page, "jxnpnlcj20062_i");
    assertEquals("Part function", text(page, "jxnpnlcj20062"));
  }

  @Test
  public void loadsVisiblePanel() throws Exception
  {
    assertEquals("Part visible", text(open(), "jxnpnlcj20061"));
  }

  @Test
  public void callsActionsAndError() throws Exception
  {
    HtmlPage page=open();
    click(page, "missing_i");
    // The trace shows the before action, the error with its status, and the after action, in that
    // order, while the failed panel stays empty.
    assertEquals("before;error 404;after;", text(page, "trace"));
    assertEquals("", text(page, "missing"));
  }

  @Test
  public void opensSeveralUnnamedPanels() throws Exception
  {
    HtmlPage page=open();
    click(page, "jxnpnlcj20063_i");
    click(page, "jxnpnlcj20066_i");
    assertEquals("Part styled", text(page, "jxnpnlcj20063"));
    assertEquals("Part bodiless", text(page, "jxnpnlcj20066"));
  }

  private HtmlPage open() throws Exception
  {
    WebClient client=new WebClient();
    HtmlPage page=client.getPage(root);
    // Waits up to 5000 ms for pending background JavaScript, such as the visible panel's request,
    // so the returned page already holds the loaded content.
    client.waitForBackgroundJavaScript(5000);
    return page;
  }

  private void click(HtmlPage page, String id) throws Exception
  {
    page.getHtmlElementById(id).click();
    page.getWebClient().waitForBackgroundJavaScript(5000);
  }

  private String text(HtmlPage page, String id)
  {
    // Trimming drops whitespace around the loaded part so tests compare only the text.
    return page.getHtmlElementById(id).getTextContent().trim();
  }
}
