<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="cj" uri="cjajax" %>
<html>
<head>
<title>Ajax panels</title>
<script type="text/javascript" src="cjajax.js"></script>
<script type="text/javascript">
function partUrl() { return 'part.jsp?name=function'; }
function trace(s) { document.getElementById('trace').innerHTML+=s+';'; }
function failed(status) { trace('error '+status); }
function before() { trace('before'); }
function after() { trace('after'); }
</script>
</head>
<body>
<div id="trace"></div>
<p><cj:ajaxPanel url="part.jsp?name=fixed" idPanel="fixed">Fixed url</cj:ajaxPanel></p>
<p><cj:ajaxPanel url="part.jsp?name=visible" visible="true">Visible</cj:ajaxPanel></p>
<p><cj:ajaxPanel urlFunction="partUrl">Url from a function</cj:ajaxPanel></p>
<p><cj:ajaxPanel url="part.jsp?name=styled" style="color:red" className="styled">Styled</cj:ajaxPanel></p>
<p><cj:ajaxPanel url="part.jsp?name=custom" idPanel="custom" openedImage="img/opened.gif" closedImage="img/closed.gif">Custom images</cj:ajaxPanel></p>
<p><cj:ajaxPanel url="missing.jsp" idPanel="missing" error="failed" beforeAction="before" afterAction="after">Missing page</cj:ajaxPanel></p>
<p><cj:ajaxPanel url="part.jsp?name=bodiless"/></p>
</body>
</html>
