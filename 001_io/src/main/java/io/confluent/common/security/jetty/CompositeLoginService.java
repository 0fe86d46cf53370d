/*
 * Routes Jetty logins between two delegate login services: certificate credentials go to `x509`,
 * and every other credential goes to `http`. For requests whose attribute marks them as OAuth, it
 * first reads the token's claims. If a `cp_proxy` claim is present and both flags are set, the
 * subject name of one of the request's client certificates must equal that claim before `http` is
 * called. `validate` and `logout` choose a delegate by whether the subject holds a
 * `CertificatePrincipal`. The identity service, start and stop are passed on to both delegates, so
 * they should be driven through this object.
 */
package io.confluent.common.security.jetty;

import io.confluent.common.security.auth.CertificatePrincipal;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Function;

import javax.security.auth.login.LoginException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.security.RolePrincipal;
import org.eclipse.jetty.security.UserIdentity;
import org.eclipse.jetty.security.UserPrincipal;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Session;
import org.eclipse.jetty.util.component.LifeCycle;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeLoginService extends AbstractLoginService {

    private static final Logger log = LoggerFactory.getLogger(CompositeLoginService.class);

    /**
     * Handles every non-certificate credential, and `validate`/`logout` for any subject without a
     * `CertificatePrincipal`.
     */
    private final LoginService http;
    private final LoginService x509;
    /**
     * Built with signature checks, the signature requirement and all claim validators turned off,
     * so it only decodes the token to read `cp_proxy`; it does not authenticate anything.
     */
    private final JwtConsumer jwtConsumer;

    /**
     * Both flags default to false, so the two-argument constructor leaves the impersonation check
     * off.
     */
    private boolean isClientAuthRequired = false;
    private boolean isImpersonationTokenValidationEnabled = false;

    public CompositeLoginService(LoginService http, LoginService x509) {
        this.http = http;
        this.x509 = x509;
        this.jwtConsumer = new JwtConsumerBuilder()
                .setSkipSignatureVerification()
                .setDisableRequireSignature()
                .setSkipAllValidators()
                .build();
        // Clears the superclass identity service at construction; a real one arrives later through
        // `setIdentityService`, which also hands it to both delegates.
        super.setIdentityService(null);
    }

    public CompositeLoginService(LoginService http,
                                 LoginService x509,
                                 boolean isClientAuthRequired,
                                 boolean isImpersonationTokenValidationEnabled) {
        this(http, x509);
        this.isClientAuthRequired = isClientAuthRequired;
        this.isImpersonationTokenValidationEnabled = isImpersonationTokenValidationEnabled;
        // The check in `login` runs only when both flags are true; the first warning covers
        // validation being off whatever the client-auth setting is, and the second covers
        // validation being on while client auth is off.
        if (!this.isImpersonationTokenValidationEnabled) {
            log.warn("Skipping impersonation identity validation as impersonation token " +
                    "validation is disabled. Configure 'token.impersonation.validation' to " +
                    "'true' to enable it.");
        } else if (!this.isClientAuthRequired) {
            log.warn("Skipping impersonation identity validation as client auth is not set. " +
                    "Configure 'ssl.client.authentication' to enhance security.");
        }
    }

    @Override
    public UserIdentity login(String userName,
                              Object credentials,
                              Request request,
                              Function<Boolean, Session> getOrCreateSession) {
        UserIdentity user;
        if (credentials instanceof X509Certificate) {
            log.debug("Credentials provided as X509 certificate, " +
                    "processing to the certificate authorization");
            user = x509.login(userName, credentials, request, getOrCreateSession);
        } else {
            log.debug("Processing to the HTTP authorization");
            // Only requests whose attribute is `Boolean.TRUE` get their claims read; any other
            // request goes straight to `http` with no impersonation handling.
            if (isOAuthRequest(request)) {
                JwtClaims jwtClaims = parseJwtToken(credentials);
                // `jwtClaims` is null when decoding failed; the check is then skipped and `http`
                // alone accepts or rejects the token.
                if (jwtClaims != null && jwtClaims.hasClaim("cp_proxy")) {
                    // The cast means a `cp_proxy` claim that is not a String throws
                    // `ClassCastException` out of `login`.
                    String proxyCertSN = (String) jwtClaims.getClaimValue("cp_proxy");
                    log.debug("Impersonation token detected, trying to validate it for proxy : {}",
                            proxyCertSN);
                    // If either flag is false, an impersonation token passes to `http` without the
                    // certificate comparison.
                    if (isImpersonationTokenValidationEnabled && isClientAuthRequired) {
                        try {
                            validateImpersonationIdentity(proxyCertSN, request);
                        } catch (Exception e) {
                            // Wrapping the failure as an unchecked exception makes it escape
                            // `login` instead of returning null, and `http.login` is never
                            // reached.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
            user = http.login(userName, credentials, request, getOrCreateSession);
        }
        return user;
    }

    private boolean isOAuthRequest(Request request) {
        Object isOauth = request.getAttribute("io.confluent.useJWTLoginService");
        // Only a `Boolean` true counts; a missing attribute or the String "true" gives false.
        return isOauth instanceof Boolean && (Boolean) isOauth;
    }

    private JwtClaims parseJwtToken(Object credentials) {
        JwtClaims jwtClaims = null;
        try {
            // Non-String credentials raise `ClassCastException` here, which the catch turns into a
            // null result.
            jwtClaims = jwtConsumer.processToClaims((String) credentials);
        } catch (Exception e) {
            /*
            * fallthrough: the underlying login service rejects invalid tokens,
            * just logging an error.
            * */
            log.error("Found an invalid JWT token, letting the underlying login service " +
                    "handle it.");
        }
        return jwtClaims;
    }

    /**
     * Succeeds when any certificate in the request's servlet client-certificate chain has a
     * subject DN string exactly equal to `proxyCertSN`. Otherwise it throws `LoginException`, both
     * when none match and when the chain is missing or empty. Example: chain [`"CN=proxy,O=x"`,
     * `"CN=ca"`] with claim `"CN=proxy,O=x"` matches the first entry.
     */
    public void validateImpersonationIdentity(String proxyCertSN, Request request) throws Exception {
        X509Certificate[] certs = (X509Certificate[])
                request.getAttribute("jakarta.servlet.request.X509Certificate");
        if (certs != null && certs.length != 0) {
            Matcher matcher = new Matcher();
            // `findFirst` stops at the first match; the matched certificate is used only for the
            // debug log.
            Optional<X509Certificate> matchedCert = Arrays.stream(certs).filter(x509Certificate ->
                    matcher.isCertificateValid.test(x509Certificate, proxyCertSN)).findFirst();
            if (!matchedCert.isPresent()) {
                throw new LoginException("Impersonation token validation failed. None of the " +
                        "certificate principal matches the proxy principal : " +
                        proxyCertSN);
            }
            log.debug("Impersonation token validation successful. Certificate principal : {}, " +
                            "matches the proxy principal : {}",
                    matchedCert.get().getSubjectX500Principal().getName(),
                    proxyCertSN);
        } else {
            log.warn("Certificate(s) couldn't be found to validate impersonation token");
            throw new LoginException("Impersonation token validation failed. No certificate " +
                    "found to match the proxy principal : " + proxyCertSN);
        }
    }

    private static class Matcher {

        private final BiPredicate<X509Certificate, String> isCertificateValid =
                (cert, proxyCertSN) -> {
                    String certSN = cert.getSubjectX500Principal().getName();
                    // A certificate with an empty subject name never matches. The comparison is
                    // case-sensitive `String.equals` on `getName()`, with no DN normalisation, so
                    // `"CN=a, O=b"` does not match `"CN=a,O=b"`.
                    if (StringUtils.isNotEmpty(certSN) && certSN.equals(proxyCertSN)) {
                        log.debug("Impersonation token validated successfully using the " +
                                "certificate");
                        return true;
                    }
                    return false;
                };
    }

    @Override
    public boolean validate(UserIdentity user) {
        // Uses the same split as `login`: a subject with at least one `CertificatePrincipal` goes
        // to `x509`, and all others go to `http`.
        if (!user.getSubject().getPrincipals(CertificatePrincipal.class).isEmpty()) {
            log.debug("Claimed identity contains certificate principal, processing " +
                    "to the certificate validation");
            return x509.validate(user);
        } else {
            log.debug("Processing to the HTTP validation");
            return http.validate(user);
        }
    }

    @Override
    public void logout(UserIdentity user) {
        if (!user.getSubject().getPrincipals(CertificatePrincipal.class).isEmpty()) {
            x509.logout(user);
        } else {
            http.logout(user);
        }
    }

    @Override
    public void setIdentityService(IdentityService identityService) {
        // Must also store identity service here, as AbstractLoginService will
        // always use this one in it's own methods
        x509.setIdentityService(identityService);
        http.setIdentityService(identityService);
        super.setIdentityService(identityService);
    }

    /**
     * `login`, `validate` and `logout` are all overridden here, so the base class's user-lookup
     * hooks are not reached through them; calling them directly throws.
     */
    @Override
    protected UserPrincipal loadUserInfo(String s) {
        throw new UnsupportedOperationException("loadUserInfo");
    }

    @Override
    protected List<RolePrincipal> loadRoleInfo(UserPrincipal userPrincipal) {
        throw new UnsupportedOperationException("loadRoleInfo");
    }

    @Override
    protected void doStart() throws Exception {
        // Starts the delegates before this service's own `doStart`; `doStop` stops them in the
        // reverse delegate order (`x509` then `http`).
        if (http instanceof LifeCycle) {
            ((LifeCycle) http).start();
        }
        if (x509 instanceof LifeCycle) {
            ((LifeCycle) x509).start();
        }
        super.doStart();
    }

    @Override
    protected void doStop() throws Exception {
        if (x509 instanceof LifeCycle) {
            ((LifeCycle) x509).stop();
        }
        if (http instanceof LifeCycle) {
            ((LifeCycle) http).stop();
        }
        super.doStop();
    }
}
