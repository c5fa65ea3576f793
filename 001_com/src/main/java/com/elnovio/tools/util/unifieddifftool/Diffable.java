/*
 * Something that can be ordered and diffed against a peer of its kind.
 */
package com.elnovio.tools.util.unifieddifftool;

interface Diffable extends Comparable
{
  DiffHolder diffAgainst(final Diffable otherDiffable);
}
