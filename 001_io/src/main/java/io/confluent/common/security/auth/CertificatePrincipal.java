package io.confluent.common.security.auth;

import java.security.Principal;
import java.security.cert.X509Certificate;

/**
 * The principal of a login made with a client certificate; its name is the subject DN.
 */
public class CertificatePrincipal implements Principal {
  private final X509Certificate certificate;

  public CertificatePrincipal(X509Certificate certificate) {
    this.certificate = certificate;
  }

  @Override
  public String getName() {
    return certificate.getSubjectX500Principal().getName();
  }

  @Override
  public String toString() {
    return "CertificatePrincipal(" + getName() + ")";
  }
}
