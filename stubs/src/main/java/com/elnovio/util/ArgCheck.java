// Stands in for the platform's argument checks under the name some tools import; it is the same
// helper as gw.pl.util.ArgCheck.
package com.elnovio.util;

public class ArgCheck extends gw.pl.util.ArgCheck {
  private ArgCheck() {
  }
}
