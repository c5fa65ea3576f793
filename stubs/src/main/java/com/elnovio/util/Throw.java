// Stands in for the platform's checks that throw with a message under the name some tools import;
// it is the same helper as gw.pl.util.Throw.
package com.elnovio.util;

public class Throw extends gw.pl.util.Throw {
  private Throw() {
  }
}
