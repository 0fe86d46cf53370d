/*
 * Tests that a config update carrying an ENCRYPT_PAYLOAD transform rule is rejected with
 * RestInvalidLicenseException unless the license fetcher reports a valid license, and that updates
 * without rule sets pass regardless. It also checks the license fetcher itself against real
 * LicenseManager and AddOnLicenseManagerImpl instances fed with JWT licenses from
 * LicenseTestUtils. For those checks, LicenseManager.loadPublicKey is statically mocked to return
 * the public half of LicenseTestUtils.KEY_PAIR, so licenses signed with its private key verify.
 */
package io.confluent.kafka.schemaregistry.rulehandler;

import io.confluent.kafka.schemaregistry.client.rest.entities.Rule;
import io.confluent.kafka.schemaregistry.client.rest.entities.RuleKind;
import io.confluent.kafka.schemaregistry.client.rest.entities.RuleMode;
import io.confluent.kafka.schemaregistry.client.rest.entities.RuleSet;
import io.confluent.kafka.schemaregistry.client.rest.entities.requests.ConfigUpdateRequest;
import io.confluent.kafka.schemaregistry.rulehandler.license.LicenseBackgroundFetcher;
import io.confluent.kafka.schemaregistry.rulehandler.license.LicenseTestUtils;
import io.confluent.kafka.schemaregistry.rulehandler.license.RestInvalidLicenseException;
import io.confluent.license.AddOnLicenseManagerImpl;
import io.confluent.license.LicenseManager;
import io.confluent.license.LicenseManagerPurpose;
import io.confluent.license.LicenseStore;
import io.confluent.license.store.ConfluentLicenseStore;
import io.confluent.license.store.InMemoryLicenseStore;

import java.util.Collections;

import org.apache.kafka.common.utils.MockTime;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

public class RuleSetResourceExtensionTest {

  /**
   * Builds the one rule every handle test uses: a TRANSFORM rule in WRITEREAD mode of type
   * ENCRYPT_PAYLOAD, with every optional field null and the last flag false.
   */
  private static Rule encryptRule() {
    return new Rule("saasmigration", null, RuleKind.TRANSFORM, RuleMode.WRITEREAD,
        "ENCRYPT_PAYLOAD", null, null, null, null, null, false
    );
  }

  @Test
  public void testHandleConfigUpdateRequest_defaultRuleSetWithEncryptRule_noLicense_throws() {
    RuleSetResourceExtension extension = new RuleSetResourceExtension();
    // The fetcher is a Mockito mock, so hasValidLicense returns exactly the stubbed value and no
    // license is ever fetched.
    LicenseBackgroundFetcher fetcher = Mockito.mock(LicenseBackgroundFetcher.class);
    Mockito.when(fetcher.hasValidLicense()).thenReturn(false);
    extension.setLicenseBackgroundFetcher(fetcher);

    ConfigUpdateRequest request = new ConfigUpdateRequest();
    // The rule list is the third RuleSet constructor argument; the first two stay null.
    request.setDefaultRuleSet(new RuleSet(null, null, Collections.singletonList(encryptRule())));

    Assertions.assertThrows(RestInvalidLicenseException.class,
                 () -> extension.handle("subject1", request));
  }

  @Test
  public void testHandleConfigUpdateRequest_overrideRuleSetWithEncryptRule_noLicense_throws() {
    RuleSetResourceExtension extension = new RuleSetResourceExtension();
    LicenseBackgroundFetcher fetcher = Mockito.mock(LicenseBackgroundFetcher.class);
    Mockito.when(fetcher.hasValidLicense()).thenReturn(false);
    extension.setLicenseBackgroundFetcher(fetcher);

    ConfigUpdateRequest request = new ConfigUpdateRequest();
    // Same as the previous test but the rule sits in the override rule set, so both rule set slots
    // are covered by the license check.
    request.setOverrideRuleSet(new RuleSet(null, null, Collections.singletonList(encryptRule())));

    Assertions.assertThrows(RestInvalidLicenseException.class,
                 () -> extension.handle("subject1", request));
  }

  @Test
  public void testHandleConfigUpdateRequest_defaultRuleSetWithEncryptRule_validLicense_ok() {
    RuleSetResourceExtension extension = new RuleSetResourceExtension();
    LicenseBackgroundFetcher fetcher = Mockito.mock(LicenseBackgroundFetcher.class);
    Mockito.when(fetcher.hasValidLicense()).thenReturn(true);
    extension.setLicenseBackgroundFetcher(fetcher);

    ConfigUpdateRequest request = new ConfigUpdateRequest();
    request.setDefaultRuleSet(new RuleSet(null, null, Collections.singletonList(encryptRule())));

    // A fetcher that reports a valid license lets the same request through, so any exception here
    // fails the test.
    extension.handle("subject1", request); // should not throw
  }

  @Test
  public void testHandleConfigUpdateRequest_noRuleSet_ok() {
    RuleSetResourceExtension extension = new RuleSetResourceExtension();
    LicenseBackgroundFetcher fetcher = Mockito.mock(LicenseBackgroundFetcher.class);
    Mockito.when(fetcher.hasValidLicense()).thenReturn(false);
    extension.setLicenseBackgroundFetcher(fetcher);

    // An empty ConfigUpdateRequest has neither rule set, so no license is needed even though the
    // fetcher reports none.
    extension.handle("subject1", new ConfigUpdateRequest()); // should not throw
  }

  @Test
  public void testValidLicense() throws Exception {
    // The static mock lasts only for the try block; closing it restores the real loadPublicKey for
    // other tests.
    try (MockedStatic<LicenseManager> licenseMock = Mockito.mockStatic(LicenseManager.class)) {
      licenseMock.when(LicenseManager::loadPublicKey).thenReturn(LicenseTestUtils.KEY_PAIR.getPublic());

      MockTime time = new MockTime();
      // Base license expires 360 days after the MockTime's current time.
      String license = LicenseTestUtils.generateLicense(time, 360);

      time = new MockTime();
      // CSFLE license: base expiry in 360 days, CSFLE add-on expiry in 120 days and an update time
      // equal to now (0 days).
      String csfleLicense = LicenseTestUtils.generateCSFLELicense(time, 360, 120, 0);

      ConfluentLicenseStore store = new InMemoryLicenseStore();
      // The in-memory store is started before it is handed to LicenseManager.
      store.start();
      LicenseManager manager = new LicenseManager(store, license);

      // The add-on manager gets a Mockito-mocked store, so it works from the csfleLicense string
      // passed alongside it.
      LicenseStore licenseStore = Mockito.mock(LicenseStore.class);
      AddOnLicenseManagerImpl addOnManager =
          new AddOnLicenseManagerImpl(licenseStore, LicenseManagerPurpose.CSFLE, csfleLicense, time);

      // The four leading constructor arguments are null; the managers built above are injected
      // right after through setLicenseManagers before the query.
      LicenseBackgroundFetcher fetcher = new LicenseBackgroundFetcher(null, null, null, null,
                                                                      license, csfleLicense);
      fetcher.setLicenseManagers(manager, addOnManager);
      boolean isValid = fetcher.hasValidLicense();
      Assertions.assertTrue(isValid);
    }
  }

  @Test
  public void testInvalidLicense() throws Exception {
    try (MockedStatic<LicenseManager> licenseMock = Mockito.mockStatic(LicenseManager.class)) {
      licenseMock.when(LicenseManager::loadPublicKey).thenReturn(LicenseTestUtils.KEY_PAIR.getPublic());

      MockTime time = new MockTime();
      String license = LicenseTestUtils.generateLicense(time, 360);

      time = new MockTime();
      // Not a signed JWT, so the add-on license cannot verify while the base license is still
      // valid; the fetcher must then report false.
      String csfleLicense = "invalid-license";

      ConfluentLicenseStore store = new InMemoryLicenseStore();
      store.start();
      LicenseManager manager = new LicenseManager(store, license);

      LicenseStore licenseStore = Mockito.mock(LicenseStore.class);
      AddOnLicenseManagerImpl addOnManager =
          new AddOnLicenseManagerImpl(licenseStore, LicenseManagerPurpose.CSFLE, csfleLicense, time);

      LicenseBackgroundFetcher fetcher = new LicenseBackgroundFetcher(null, null, null, null,
                                                                      license, csfleLicense);
      fetcher.setLicenseManagers(manager, addOnManager);
      boolean isValid = fetcher.hasValidLicense();
      Assertions.assertFalse(isValid);
    }
  }

}
