/*
 * Common factory contract for the chained builders that produce the data type code generation
 * definitions.
 */
package com.elnovio.tools.codegen.datatypes;

interface DefBuilder<T> {
  T create();
}
