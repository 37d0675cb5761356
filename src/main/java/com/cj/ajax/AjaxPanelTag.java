package com.cj.ajax;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Класс тега AjaxPanelTag ( аналог <verbatim>&lt;div&gt;</verbatim> ). 
 *
 */

public class AjaxPanelTag extends BodyTagSupport{
  private static final String AJAXPANEL="jxnpnlcj2006";
	private String url=null;
	private String urlFunction=null;
	private String error=null;
	private boolean visible=false;
	private String openedImage="opentriangle.gif";
	private String closedImage="triangle.gif";
	private String idPanel=null;
	private String style=null;
	private String className=null;
  private String beforeAction=null;
  private String afterAction=null;
  
  private String sBody=null;

  /**
   * Устанавливает значение атрибута - JavaScript - функция вызываемая перед полученим данных с удаленного сервера.
   * @param beforeAction  - имя функции JavaScript
   */
  
  public void setBeforeAction(String beforeAction)
  {
    this.beforeAction=beforeAction;
  }
  /**
   * Возвращает установленное значение атрибута - JavaScript - функция вызываемая перед полученим данных с удаленного сервера.
   * @return   имя функции JavaScript
   */
  public String getBeforeAction()
  {
    return this.beforeAction;
  }
  
  /**
   * Устанавливает значение атрибута - JavaScript - функция вызываемая по завершении получения данных с удаленного сервера.
   * @param afterAction  - имя функции JavaScript
   */
  
  public void setAfterAction(String afterAction)
  {
    this.afterAction=afterAction;
  }
  /**
   * Возвращает установленное значение атрибута - JavaScript - функция вызываемая по завершении получения данных с удаленного сервера.
   * @return   имя функции JavaScript
   */
  public String getAfterAction()
  {
    return this.afterAction;
  }
  
	/**
   * Устанавливает значение атрибута Url - URL адрес для получения данных от удалённого сервера.
   * @param url - строка адреса.
   */
	public void setUrl(String url)
	{
		this.url=url;
	}
  /**
   * Возвращает установленное значение атрибута Url.
   * @return - строка адреса или null.
   */
	public String getUrl()
	{
		return this.url;
	}
  
  /**
   * Устанавливает значение атрибута UrlFunction - JavaScript - функция возвращающая  URL адрес для получения данных от удалённого сервера.
   * @param urlFunction - имя JavaScript - функции.
   */
	public void setUrlFunction(String urlFunction)
	{
		this.urlFunction=urlFunction;
	}
  /**
   * Возвращает установленное значение функции формирующей URL,
   * @return   имя JavaScript - функции.
   */
	public String getUrlFunction()
	{
		return this.urlFunction;
	}  
  /**
   * Устанавливает значение атрибута - JavaScript - функция вызываемая при ошибке получения данных.
   * @param error - имя функции JavaScript
   */
	public void setError(String error)
	{
		this.error=error;
	}
  /**
   * Возвращает значение атрибута - JavaScript - функция вызываемая при ошибке получения данных.
   * @return - имя функции JavaScript
   */
	public String getError()
	{
		return this.error;
	}
  /**
   * Устанавливает значение атрибута, описывающего состояние панели ( видимая - true, закрытая - false). 
   * Значение по умолчанию false.
   * @param visible - <verbatim>true</verbatim> или <verbatim>false</verbatim>
   */
	public void setVisible(boolean visible)
	{
		this.visible=visible;
	}
  /**
   * Возвращает значение атрибута, описывающего состояние панели ( видимая - true, закрытая - false) / 
   * @return  - true или false
   */
	public boolean getVisible()
	{
		return this.visible;
	}
/**
 * Устанавливает значение атрибута OpenedImage - имя файла изображения, которое будут использовано для изображения 
 * открытой панели. Если не задано, то используется имя файла по умолчанию ( opentriangle.gif ).
 * @param openedImage  - имя файла изображения.
 */
	public void setOpenedImage(String openedImage)
	{
		this.openedImage=openedImage;
	}
/**
 * Возвращает значение имени файла к изображению открытой панели.
 * @return   строку - имя файла, или NULL.
 */	
	public String getOpenedImage()
	{
		return this.openedImage;
	}
/**
 * Устанавливает значение атрибута ClosedImage - имя файла изображения, которое будут использовано для изображения 
 * закрытой панели. Если не задано, то используется имя файла по умолчанию ( triangle.gif ).
 * @param  closedImage - имя файла изображения закрытой панели.
 */
	public void setClosedImage(String closedImage)
	{
		this.closedImage=closedImage;
	}
/**
 * Возвращает значение имени файла к изображению закрытой панели.
 * @return  - строку имя файла или NULL.
 */	
	public String getClosedImage()
	{
		return this.closedImage;
	}  
/**
 * Устанавливает значение атрибута IdPanel - идентификатора панели. Задание этого значения позволяет обращаться к отрисованной панели
 * из JavaScript с целью изменения её видимости, получения данных из неё и т.п.
 * @param idPanel - имя идентификатора.
 */
	public void setIdPanel(String idPanel)
	{
		this.idPanel=idPanel;
	}
/**
 * Возвращает значение идентификатора панели ( атрибут IdPanel ) 
 * @return - строка идентификатора или значение null.
 */	
	public String getIdPanel()
	{
		return this.idPanel;
	}  
/**
 * Устанавливает значение CSS стиля для контейнера обрамляющего содержимое панели.
 * @param style - строка стиля.
 */
	public void setStyle(String style)
	{
		this.style=style;
	}
/**
 * Возвращает значение стиля контейнера обрамляющего содержимое панели.
 * @return - строка стиля или значение null.
 */	
	public String getStyle()
	{
		return this.style;
	}

/**
 * Устанавливает значение класса CSS  для контейнера обрамляющего содержимое панели.
 * @param className - строка класса.
 */
	public void setClassName(String className)
	{
		this.className=className;
	}
/**
 * Возвращает установленное значение класса контейнера обрамляющего содержимое панели.
 * @return - строка класса или значение null.
 */	
	public String getClassName()
	{
		return this.className;
	}
  public int doAfterBody() throws JspException 
  {
    BodyContent body=getBodyContent();
    if (body!=null)
    {
      this.sBody=body.getString();
      // The body is cleared so that it is written only once, through sBody in doEndTag.
      body.clearBody();
    }
    // A missing body becomes "". A tag written with no body never gets here, so doEndTag skips a null sBody.
    if(this.sBody==null) this.sBody="";
    else this.sBody=this.sBody.trim();
    // The body is evaluated once only.
    return SKIP_BODY;
  }
  /**
   * Метод вывода сгенерированного HTML - тега.
   * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
   */
	public int doEndTag() throws JspException
	{
		StringBuffer out=new StringBuffer("");
    Object co=this.pageContext.getAttribute(AJAXPANEL, PageContext.PAGE_SCOPE);
    int countPanels=(co==null) ? 0: ((Integer)co).intValue();
   
    
		// The counter is stored in page scope, so each panel on one page gets its own number. A
		// panel without idPanel gets the key plus that number, so the third unnamed panel becomes
		// AJAXPANEL+"2".
		if (this.idPanel==null) this.idPanel=AJAXPANEL+countPanels;
    // The counter goes up even when idPanel was given, so automatic ids keep counting across all
    // panels on the page.
    this.pageContext.setAttribute(AJAXPANEL, new Integer(countPanels+1), PageContext.PAGE_SCOPE);
    
    out.append(getJavaScript(this.idPanel));
    out.append("<a href=\"javascript:void(0)\" onClick=\"");
    // The value is JS-escaped first and HTML-escaped second, because the browser decodes entities
    // in the onClick attribute before the script runs.
    out.append(escapeHtml(AJAXPANEL+"_f"+this.idPanel)+"('");
    out.append(escapeHtml(escapeJs(this.idPanel+"_i"))+"','");
    out.append(escapeHtml(escapeJs(this.idPanel)));
    out.append("','");
    out.append(escapeHtml(escapeJs(this.openedImage)));
    out.append("','");
    out.append(escapeHtml(escapeJs(this.closedImage)));
    out.append("')\">");
		out.append("<img src=\"");
    if(this.visible) out.append(escapeHtml(this.openedImage));
	   else out.append(escapeHtml(this.closedImage));
		out.append("\" id=\"");
    out.append(escapeHtml(this.idPanel+"_i"));
    out.append("\" border=\"0\" alt=\"\">");
    out.append("</a>");
		out.append("&nbsp;"); 
    if(this.sBody!=null) out.append(sBody);
    if(this.style==null) this.style="";
    else 
    {
      // This lets display be added as a separate declaration, e.g. "color:red" becomes
      // "color:red;display:none".
      if(!this.style.endsWith(";")) this.style=this.style+";";
    }		
    if(this.visible) this.style=this.style+"display:block";
      else this.style=this.style+"display:none";
		out.append("\n<span id=\"");
		out.append(escapeHtml(this.idPanel));
		out.append("\"");
		if(this.className!=null)
		{
			out.append(" class=\"");
			out.append(escapeHtml(this.className));
			out.append("\"");
		}
		out.append(" style=\"");
		out.append(escapeHtml(this.style));
		out.append("\"");    
		out.append(">\n");
    
    out.append("\n</span>\n");
    
    // A visible panel loads its content as soon as the page renders. A hidden panel loads only
    // when the toggle function opens it.
    if(this.visible)
    {
      out.append("\n<script language=\"JavaScript\" type=\"text/javascript\">\n");
      out.append("cjAjaxEngine(");
      // When both are set, url wins over urlFunction. The same rule applies in getJavaScript.
      if(this.url!=null)
      {
        out.append("'"+escapeJs(this.url)+"'");
      }
      else
      {
        out.append(this.urlFunction+"()");
      }
      out.append(",aphandler_"+this.idPanel+",");
      if(this.error==null)      out.append("null");
        else       out.append(this.error);
      if(this.beforeAction==null) out.append(",null");
         else out.append(","+this.beforeAction);      
      if(this.afterAction==null) out.append(",null");
         else out.append(","+this.afterAction);
      out.append(");");      
      out.append("</script>\n");
    }
		try
		{
			pageContext.getOut().write(out.toString());
		} catch (Exception e)
		{
			// Any write failure, such as an IOException, is reported as a JspException.
			throw new JspException("Could not write data " + e.toString());
		}
    
    // The container may reuse this handler for the next tag. The style was changed above by adding
    // display, so every field must go back to its default here or it carries over.
    dropData();
		return EVAL_PAGE;
	}
  public void release() {
    // Resets the fields when the container releases the handler.
    super.release();
    dropData();

  }
  private void dropData()
  {
    this.url=null;
    this.urlFunction=null;
    this.error=null;
    this.visible=false;
    this.openedImage="opentriangle.gif";
    this.closedImage="triangle.gif";
    this.idPanel=null;
    this.style=null;
    this.className=null;
    this.sBody=null;
    this.afterAction=null;
    this.beforeAction=null;
  }
/**
 * Метод формирует и возвращает строку с  функциями JavaScript для секции SCRIPT использующими для взаимодействия механизм AJAX.<br>
 * Вызывается из метода doEndTag().
 * @param panelId - идентификатор.
 * @return   строка с текстом JavaScript
 */
	private String getJavaScript(String panelId)
	{
		StringBuffer out=new StringBuffer("");
		out.append("\n<script language=\"JavaScript\" type=\"text/javascript\">\n");
		out.append("function aphandler_"+panelId+"(txt,xmlDoc) {");
		out.append("document.getElementById('"+escapeJs(panelId)+"').innerHTML=txt;");
		out.append("}\n");
		out.append("function ");
		out.append(AJAXPANEL+"_f"+panelId+"(idImg,idPanel,oImg,cImg) {\n");
    out.append("o=document.getElementById(idImg); s=o.src;");
    // The opened name must be searched first. The closed default "triangle.gif" is contained in
    // "opentriangle.gif", so searching for it first would match the wrong part.
    out.append("i = s.indexOf(oImg);");
    out.append("if (i<0) {\n");
    out.append("i=s.indexOf(cImg);");
    out.append("if (i==0) o.src=oImg;");
    // The path before the file name is kept, e.g. "img/triangle.gif" becomes
    // "img/opentriangle.gif".
    out.append("else      o.src=s.substring(0,i)+oImg; } ");
    out.append("else   {\n");
    out.append("if (i==0) o.src=cImg;");
    out.append("else      o.src=s.substring(0,i)+cImg;  }");
		out.append("o=document.getElementById(idPanel);\n");
		// Each time the panel opens, its content is cleared and fetched again.
		out.append("if (o.style.display=='none') { o.innerHTML=''; o.style.display='block';");
		out.append("cjAjaxEngine(");
		if(this.url!=null)
		{
			out.append("'"+escapeJs(this.url)+"'");
		}
		else
		{
			out.append(this.urlFunction+"()");
		}
		out.append(",aphandler_"+panelId+",");
		if(this.error==null)      out.append("null");
			else       out.append(this.error);
		if(this.beforeAction==null) out.append(",null");
		else out.append(","+this.beforeAction);      
		if(this.afterAction==null) out.append(",null");
		else out.append(","+this.afterAction);
		out.append(");}");
    out.append("else o.style.display='none';");
    out.append("}\n");
		out.append("</script>\n");
		return out.toString();
	}  

  /**
   * Replaces the five HTML special characters with entities. Returns null for null.
   */
  private static String escapeHtml(String s)
  {
    if (s==null) return null;
    StringBuffer sb=new StringBuffer(s.length());
    for (int i=0;i<s.length();i++)
    {
      char c=s.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Escapes quotes, backslashes and line breaks for single- and double-quoted JS strings.
   */
  private static String escapeJs(String s)
  {
    if (s==null) return null;
    StringBuffer sb=new StringBuffer(s.length());
    for (int i=0;i<s.length();i++)
    {
      char c=s.charAt(i);
      switch (c)
      {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        // Writing < and > as \x3c and \x3e keeps a value such as "</script>" from closing the
        // script block around it.
        case '<': sb.append("\\x3c"); break;
        case '>': sb.append("\\x3e"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

}
