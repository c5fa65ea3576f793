/*
 * Lists the resource specifications whose files are to be formatted.
 */
package com.elnovio.tools.resources;

/**
 * @exclude
 */
public interface ResourceRegistry
{
  Iterable<? extends ResourceSpec> getResourcesToFormat();
}
