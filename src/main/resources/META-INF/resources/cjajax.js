// Fetches url and hands the answer to handler(text, xml); error(status) on a failed request.
function cjAjaxEngine(url,handler,error,before,after) {
  var req=new XMLHttpRequest();
  if (before) before();
  req.onreadystatechange=function() {
    if (req.readyState!=4) return;
    if (req.status==200) handler(req.responseText,req.responseXML);
    else if (error) error(req.status);
    if (after) after();
  };
  req.open('GET',url,true);
  req.send(null);
}
