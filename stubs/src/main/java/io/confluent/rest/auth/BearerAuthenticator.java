// Stand-in for the maker's REST-layer bearer authenticator (Jetty ships none): it hands an
// "Authorization: Bearer" token, or else the TLS client certificate, to the login service, and
// sets the request attributes the project's login services read.
package io.confluent.rest.auth;

import java.security.cert.X509Certificate;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.io.EndPoint;
import org.eclipse.jetty.security.AuthenticationState;
import org.eclipse.jetty.security.UserIdentity;
import org.eclipse.jetty.security.authentication.LoginAuthenticator;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

public class BearerAuthenticator extends LoginAuthenticator {
  public static final String JWT_LOGIN_ATTRIBUTE = "io.confluent.useJWTLoginService";
  public static final String X509_ATTRIBUTE = "jakarta.servlet.request.X509Certificate";

  @Override
  public String getAuthenticationType() {
    return "BEARER";
  }

  @Override
  public AuthenticationState validateRequest(Request req, Response res, Callback callback) {
    X509Certificate[] certs = null;
    if (req.getAttribute(EndPoint.SslSessionData.ATTRIBUTE) instanceof EndPoint.SslSessionData ssl) {
      certs = ssl.peerCertificates();
      req.setAttribute(X509_ATTRIBUTE, certs);
    }
    String authorization = req.getHeaders().get(HttpHeader.AUTHORIZATION);
    UserIdentity user = null;
    try {
      if (authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
        req.setAttribute(JWT_LOGIN_ATTRIBUTE, Boolean.TRUE);
        user = login(null, authorization.substring(7).trim(), req, res);
      } else if (certs != null && certs.length > 0) {
        user = login(certs[0].getSubjectX500Principal().getName(), certs[0], req, res);
      }
    } catch (RuntimeException e) {
      // A login service that throws refuses the request like one that answers null.
    }
    if (user != null) {
      return new UserAuthenticationSucceeded(getAuthenticationType(), user);
    }
    if (res.isCommitted()) {
      return null;
    }
    res.getHeaders().put(HttpHeader.WWW_AUTHENTICATE.asString(),
        "Bearer realm=\"" + _loginService.getName() + "\"");
    Response.writeError(req, res, callback, HttpStatus.UNAUTHORIZED_401);
    return AuthenticationState.CHALLENGE;
  }
}
