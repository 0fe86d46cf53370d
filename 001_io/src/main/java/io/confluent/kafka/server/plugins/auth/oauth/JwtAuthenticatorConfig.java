/*
 * Builds a JWT authenticator from broker settings that start with "authenticator.jwt.". The only
 * defined key is the config url. When it is empty, the other prefixed properties are mapped to an
 * AuthenticationConfig. Otherwise the YAML file at that path is read. The result must be a
 * JwtAuthenticationConfig, and each of its issuers then gets the full config map or the SPIRE
 * agent socket endpoint, depending on which types it implements. generateConfig runs this and
 * returns the authenticator built from the loaded config.
 */
package io.confluent.kafka.server.plugins.auth.oauth;

import com.fasterxml.jackson.dataformat.javaprop.JavaPropsMapper;
import com.google.common.annotations.VisibleForTesting;

import io.confluent.security.auth.dataplane.JwtIssuerAuthCache;
import io.confluent.security.authentication.AuthenticationConfig;
import io.confluent.security.authentication.oauthbearer.JwtAuthenticationConfig;
import io.confluent.security.authentication.oauthbearer.JwtAuthenticator;
import io.confluent.security.authentication.oauthbearer.JwtIssuer;
import io.confluent.security.authentication.oauthbearer.JwtIssuerSpireConfigurator;
import io.confluent.security.config.YamlConfigReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.config.ConfigException;

public final class JwtAuthenticatorConfig extends AbstractConfig {

  /**
   * Names the defined key, and createAuthenticationConfig also uses it to select which original
   * properties form the authentication config.
   */
  public static final String CONFIG_PREFIX = "authenticator.jwt.";

  private static String prefix(final String prop) {
    return CONFIG_PREFIX + prop;
  }

  public static final String JWT_AUTHENTICATOR_CONFIG_URL = prefix("config.url");

  public static final String JWT_AUTHENTICATOR_CONFIG_URL_DOC =
      "Location of the JWT authenticator config in the YAML format";

  /**
   * The empty default means that leaving the url unset selects the property-based path in
   * createAuthenticationConfig.
   */
  private static final ConfigDef CONFIG = new ConfigDef()
      .define(JWT_AUTHENTICATOR_CONFIG_URL, ConfigDef.Type.STRING, "", ConfigDef.Importance.LOW,
          JWT_AUTHENTICATOR_CONFIG_URL_DOC);

  public static JwtAuthenticatorConfig newInstance(Map<String, ?> configs) {
    return new JwtAuthenticatorConfig(configs);
  }

  /**
   * AbstractConfig parses and checks the originals against CONFIG here, so getString on the url
   * key always returns a string.
   */
  private JwtAuthenticatorConfig(final Map<String, ?> originals) {
    super(CONFIG, originals);
  }


  /**
   * Keeps only keys that start with the prefix and removes that prefix, so "authenticator.jwt.a.b"
   * with prefix "authenticator.jwt." becomes "a.b"; Collectors.toMap throws NullPointerException
   * on a null value.
   */
  private static Map<String, ?> stripPrefix(String prefix, Map<String, ?> originals) {
    return originals.entrySet().stream().filter(e -> e.getKey().startsWith(prefix))
      .collect(Collectors.toMap(
        e -> e.getKey().substring(prefix.length()),
        e -> e.getValue()));
  }

  /**
   * The full configs map, not only the prefixed part, is passed on so issuers with an auth cache
   * can read broker-wide settings.
   */
  public JwtAuthenticator generateConfig(Map<String, ?> configs) {
    return createAuthenticationConfig(configs).createAuthenticator();
  }

  /*
   * Loads the authentication config either from the prefixed properties (when no config url
   * is set) or from the YAML file at the config url, then configures its issuers.
   */
  @VisibleForTesting
  public JwtAuthenticationConfig createAuthenticationConfig(Map<String, ?> configs) {

    try {
      AuthenticationConfig<?,?> authConfig;

      if (getString(JWT_AUTHENTICATOR_CONFIG_URL).isEmpty()) {
        JavaPropsMapper mapper = new JavaPropsMapper();
        // originalsWithPrefix strips the prefix, and every value is turned into a string because
        // JavaPropsMapper reads a string map, e.g. "authenticator.jwt.a.b" -> "a.b".
        Map<String, String> stringProps = originalsWithPrefix(CONFIG_PREFIX).entrySet().stream().collect(Collectors.toMap
          (
          Map.Entry::getKey, (e) -> e.getValue().toString()));
        authConfig = mapper.readMapAs(stringProps, AuthenticationConfig.class);
      } else {
        File file = new File(getString(JWT_AUTHENTICATOR_CONFIG_URL));
        InputStream targetStream;
        try {
          targetStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
          // A missing file is reported as IllegalArgumentException, not as the ConfigException
          // used for read failures below.
          throw new IllegalArgumentException("Expected file in <config.url> "+
            getString(JWT_AUTHENTICATOR_CONFIG_URL)+" is missing");
        }

        YamlConfigReader configReader = new YamlConfigReader();
        authConfig = configReader.load(targetStream, AuthenticationConfig.class);
      }

      // Both readers can yield null, so it is rejected here before the type check and the cast.
      if (authConfig == null) {
        throw new IllegalArgumentException(
          "AuthenticationConfig cannot be null pointer");
      }
      if (!(authConfig instanceof JwtAuthenticationConfig)) {
        throw new IllegalArgumentException(
          String.format("Loaded AuthenticationConfig is type %s but expect JwtAuthenticationConfig", authConfig.getClass()));
      }
      JwtAuthenticationConfig config = (JwtAuthenticationConfig) authConfig;

      // Set up the auth cache and the SPIRE JWT source where the issuers need them
      for (JwtIssuer issuer : config.issuers()) {
        // The two checks are independent, so an issuer that implements both interfaces gets both
        // setup steps, auth cache first.
        if (issuer instanceof JwtIssuerAuthCache) {
          ((JwtIssuerAuthCache) issuer).configure(configs);
        }
        if (issuer instanceof JwtIssuerSpireConfigurator) {
          ((JwtIssuerSpireConfigurator) issuer).configureJwtSource(config.spireAgentSocketEndpoint());
        }
      }

      return config;
    } catch (IOException e) {
      // IOException from either the properties mapper or the YAML reader surfaces as a
      // ConfigException.
      throw new ConfigException("Failed to read authentication configuration", e);
    }
  }


}
