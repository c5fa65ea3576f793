/*
 * Names the possible outcomes of a three-way comparison, telling apart adds, edits and deletes by
 * either side or both.
 */
package com.elnovio.tools.locale.module.change;

public enum ThreeWayDiffResult {
   NO_CHANGES,
   ELNOVIO_EDIT_ONLY,
   CUSTOMER_EDIT_ONLY,
   CUSTOMER_EDIT_ELNOVIO_DELETE,
   BOTH_EDIT,
   BOTH_ADD,
   ELNOVIO_EDIT_EQUALS_CUSTOMER_EDIT, // for merge only
   ELNOVIO_ADD,
   ELNOVIO_DELETE,
   CUSTOMER_DELETE_ELNOVIO_EDIT,
   CUSTOMER_DELETE,
   CUSTOMER_ADD,
   BOTH_DELETE;
}
