// Stand-in for the platform's receiver of the failures met while verifying resources.
package com.elnovio.pl.web.config.service;

public interface ResourceVerificationFailureCallback {
  void failureEncountered(ResourceVerificationFailure failure);
}
