// Stand-in for the platform's receiver that keeps each failure in a list, so verification goes on.
package com.elnovio.pl.web.config.service;

import java.util.List;

public class CollectingResourceVerificationFailureCallback implements ResourceVerificationFailureCallback {
  private final List<ResourceVerificationFailure> _failures;

  public CollectingResourceVerificationFailureCallback(List<ResourceVerificationFailure> failures) {
    _failures = failures;
  }

  @Override
  public void failureEncountered(ResourceVerificationFailure failure) {
    _failures.add(failure);
  }
}
