<%@ page contentType="text/html; charset=UTF-8" %>Part <%= request.getParameter("name").replace("<", "&lt;") %>
