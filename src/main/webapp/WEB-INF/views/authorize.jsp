<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<%-- H5 sign-in hand-over of WxIndexController.index: keeps the token for the page and goes on to it. --%>
<html>
<head><meta charset="utf-8"><title>authorize</title></head>
<body>
<script>
	localStorage.setItem("token", '${token}');
	location.replace('${redirectUrl}');
</script>
</body>
</html>
