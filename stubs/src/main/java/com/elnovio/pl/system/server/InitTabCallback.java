// Stand-in for the platform's runlevel listener: InitTab calls it around each runlevel it enters
// or leaves, in the order that compareTo gives.
package com.elnovio.pl.system.server;

import gw.api.system.server.Runlevel;

public interface InitTabCallback extends Comparable<InitTabCallback> {
  void beforeEnterRunlevel(Runlevel targetRunlevel);

  void afterEnterRunlevel(Runlevel targetRunlevel);

  void beforeLeaveRunlevel(Runlevel currentRunlevel);

  void afterLeaveRunlevel(Runlevel newRunlevel);
}
