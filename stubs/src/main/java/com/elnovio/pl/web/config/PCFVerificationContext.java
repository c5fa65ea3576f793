// Stand-in for the platform's context of a verification of the PCF files: the errors it found, each
// with the file and line it is in (see service.PCFServiceImpl.verifyAll).
package com.elnovio.pl.web.config;

import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.IVerificationError;

import java.util.ArrayList;
import java.util.List;

public class PCFVerificationContext {
  private final List<IVerificationError> _errors = new ArrayList<>();

  /** Records an error; its message is the whole text that is logged. */
  public void addError(FileNameAndLineNumber location, String message) {
    _errors.add(new IVerificationError() {
      @Override
      public FileNameAndLineNumber getFileNameAndLineNumber() {
        return location;
      }

      @Override
      public String getMessage() {
        return message;
      }

      @Override
      public String toString() {
        return message;
      }
    });
  }

  public List<IVerificationError> getErrors() {
    return _errors;
  }
}
