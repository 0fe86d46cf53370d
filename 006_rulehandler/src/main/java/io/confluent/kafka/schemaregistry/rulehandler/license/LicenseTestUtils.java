/*
 * Creates signed JWT test licenses and reads license gauge metrics for assertions. Base licenses
 * come from License.sign, and CSFLE licenses are assembled from JwtClaims with an "addon.csfle"
 * map and signed with RS256 via jose4j. Each generator signs with the shared KEY_PAIR except the
 * wrong-key variant. Day-based overloads add whole days in milliseconds to a Time clock before
 * delegating to the millisecond overloads.
 */
package io.confluent.kafka.schemaregistry.rulehandler.license;

import com.yammer.metrics.Metrics;
import com.yammer.metrics.core.Gauge;
import com.yammer.metrics.core.Metric;
import com.yammer.metrics.core.MetricName;

import io.confluent.license.License;
import io.confluent.license.LicenseManager;
import io.confluent.license.validator.ConfluentLicenseValidator;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.common.utils.Time;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;
import org.jose4j.lang.JoseException;
import org.junit.jupiter.api.Assertions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility functions to create test licenses as well as helper method to
 * access internal gauge metric values.
 */
public class LicenseTestUtils {

  /**
   * One 2048-bit RSA pair created once at class load; tests make LicenseManager.loadPublicKey
   * return its public key so licenses signed here verify.
   */
  public static final KeyPair KEY_PAIR = generateKeyPair();

  private static final Logger log = LoggerFactory.getLogger(LicenseManager.class);

  public static KeyPair generateKeyPair() {
    try {
      KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
      keyGen.initialize(2048);
      // A missing RSA provider is rethrown unchecked so the static initializer of KEY_PAIR can
      // call this method.
      return keyGen.genKeyPair();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException("Internal license validation error", e);
    }
  }

  public static String sign(PrivateKey key, long expiration) {
    try {
      // The second argument is passed as null; a JoseException is wrapped so callers need no
      // checked handling.
      return License.sign(key, null, expiration, true);
    } catch (JoseException e) {
      throw new RuntimeException("Failed to sign license", e);
    }
  }

  public static String generateLicense(Time clock, int daysBeforeExpiring) {
    // Example: 360 days adds 31,104,000,000 ms to clock.milliseconds().
    return generateLicense(clock.milliseconds() + TimeUnit.DAYS.toMillis(daysBeforeExpiring));
  }

  public static String generateLicense(long expiryTimeMs) {
    return sign(KEY_PAIR.getPrivate(), expiryTimeMs);
  }

  public static String generateLicense() {
    // Uses the system clock rather than a Time, giving a license that expires one day from now.
    return generateLicense(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
  }

  public static String generateCSFLELicense(Time clock, int daysBeforeExpiring,
                                            int daysBeforeCSFLEExpiring,
                                            int daysBeforeUpdating) {
    final long now = clock.milliseconds();
    // Reads the clock once so all three instants share the same base; e.g. (360, 120, 0) gives
    // expiry at now+360d, CSFLE expiry at now+120d and an update time of exactly now.
    return generateCSFLELicense(now + TimeUnit.DAYS.toMillis(daysBeforeExpiring),
                                now + TimeUnit.DAYS.toMillis(daysBeforeCSFLEExpiring),
                                now + TimeUnit.DAYS.toMillis(daysBeforeUpdating)
    );
  }

  public static String generateCSFLELicense(long expiryTimeMs, long csfleExpiryTimeMs,
                                            long updatedTimeMs) {
    return signCSFLELicense(KEY_PAIR.getPrivate(), expiryTimeMs, csfleExpiryTimeMs, updatedTimeMs);
  }
  public static void verifyLicenseMetric(String metricGroup,
                                          ConfluentLicenseValidator.LicenseStatus status) {
    Metric metric = null;
    // Scans the global Yammer registry and keeps the first metric in the requested group,
    // asserting its name is licenseStatus.
    for (Map.Entry<MetricName, Metric> entry : Metrics.defaultRegistry().allMetrics().entrySet()) {
      MetricName metricName = entry.getKey();
      if (metricGroup.equals(metricName.getGroup())) {
        Assertions.assertEquals("licenseStatus", metricName.getName());
        metric = entry.getValue();
        break;
      }
    }
    Assertions.assertNotNull(metric, "License metric not found");
    // The gauge must hold the status enum name in lower case, using Locale.ROOT so the comparison
    // does not depend on the default locale.
    Assertions.assertEquals(status.name().toLowerCase(Locale.ROOT), ((Gauge<?>) metric).value());
  }

  public static String signCSFLELicense(PrivateKey key, long expiration,
                                        long csfleExpiration, long updatedAt) {
    try {
      // Delegates with a null audience; JoseException is wrapped the same way as in sign.
      return signCSFLELicense(key, null, expiration, csfleExpiration, true, updatedAt);
    } catch (JoseException e) {
      throw new RuntimeException("Failed to sign license", e);
    }
  }

  private static JwtClaims CFLE_baseClaims(String audience, long expiration,
                                           long csfleExpiration, boolean monitoring,
                                           long updatedAt) {
    JwtClaims claims = new JwtClaims();
    claims.setIssuer("Confluent");
    // "uat" keeps updatedAt in raw milliseconds, while the exp claims below are converted to
    // NumericDate seconds.
    claims.setClaim("uat", updatedAt);
    claims.setAudience(audience);
    claims.setExpirationTime(NumericDate.fromMilliseconds(expiration));
    claims.setGeneratedJwtId();
    claims.setIssuedAtToNow();
    // Sets not-before two minutes in the past, so the token is already within its valid window
    // when it is checked right after signing.
    claims.setNotBeforeMinutesInThePast(2);
    claims.setSubject("Confluent CSFLE License");
    claims.setClaim("licenseType", "Enterprise");
    Map<String, Object> csfleAddon = new HashMap<>();
    // The add-on has its own expiry, independent of the top-level exp, which lets a test expire
    // CSFLE before or after the base license.
    csfleAddon.put("exp", NumericDate.fromMilliseconds(csfleExpiration).getValue());
    // Add-on issue time is taken from the current wall clock, not from the Time passed by callers.
    csfleAddon.put("iat", NumericDate.now().getValue());
    Map<String, Object> addon = new HashMap<>();
    addon.put("csfle", csfleAddon);
    claims.setClaim("addon", addon);
    return claims;
  }

  private static String signCSFLELicense(PrivateKey key, String audience, long expiration,
                                         long csfleExpiration, boolean monitoring,
                                         long updatedAt) throws JoseException {
    JwtClaims claims = CFLE_baseClaims(audience, expiration, csfleExpiration,
                                       monitoring, updatedAt);
    JsonWebSignature jws = new JsonWebSignature();
    jws.setPayload(claims.toJson());
    jws.setKey(key);
    jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
    // Produces the compact header.payload.signature form signed with RSA-SHA256.
    return jws.getCompactSerialization();
  }


  public static String generateCSFLELicenseSignedWithWrongKeyPair(Time clock,
      int daysBeforeExpiring, int daysBeforeCSFLEExpiring, int daysBeforeUpdating) {
    // A fresh pair on each call, so the signature cannot verify against KEY_PAIR's public key even
    // though the claims are well formed.
    KeyPair unknownKeyPair = generateKeyPair();
    return signCSFLELicense(unknownKeyPair.getPrivate(),
                            clock.milliseconds() + TimeUnit.DAYS.toMillis(daysBeforeExpiring),
                            clock.milliseconds() + TimeUnit.DAYS.toMillis(daysBeforeCSFLEExpiring),
                            clock.milliseconds() + TimeUnit.DAYS.toMillis(daysBeforeUpdating));
  }

  public static String generateCSFLELicenseSignedWithInvalidExpiration(Time clock) {
    // Expirations of -1 are placeholders in the base claims; the update time is two days after the
    // clock.
    JwtClaims claims = CFLE_baseClaims(null, -1, -1, true,
            clock.milliseconds() + TimeUnit.DAYS.toMillis(2));
    // Overwrites the numeric exp from the base claims with the string "1234", so the token's exp
    // is not a NumericDate.
    claims.setClaim("exp", "1234");
    JsonWebSignature jws = new JsonWebSignature();
    jws.setPayload(claims.toJson());
    jws.setKey(KEY_PAIR.getPrivate());
    jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
    try {
      return jws.getCompactSerialization();
    } catch (JoseException e) {
      // On signing failure this logs and returns null rather than throwing, unlike the other
      // signing helpers.
      log.error("Error creating license for test");
      return null;
    }
  }
}
