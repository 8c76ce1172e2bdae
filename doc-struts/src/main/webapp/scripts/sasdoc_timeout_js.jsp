<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="sdoc" uri="/WEB-INF/sasdoc.tld" %>
<html><head><title>Session timeout</title>
<script type="text/javascript"><sdoc:sessionTimeoutFunction/>
sasdoc_onTimeout();
</script></head><body></body></html>
