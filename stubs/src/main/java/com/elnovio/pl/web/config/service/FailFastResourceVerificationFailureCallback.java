// Stand-in for the platform's receiver that throws the first failure, ending the verification.
package com.elnovio.pl.web.config.service;

public final class FailFastResourceVerificationFailureCallback implements ResourceVerificationFailureCallback {
  public static final FailFastResourceVerificationFailureCallback INSTANCE = new FailFastResourceVerificationFailureCallback();

  private FailFastResourceVerificationFailureCallback() {
  }

  @Override
  public void failureEncountered(ResourceVerificationFailure failure) {
    throw failure;
  }
}
