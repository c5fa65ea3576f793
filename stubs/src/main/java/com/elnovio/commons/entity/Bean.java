// Stands in for the platform's entity instance, which the test harness's query mocks compare and
// collect.
package com.elnovio.commons.entity;

public interface Bean extends Comparable<Bean> {
}
