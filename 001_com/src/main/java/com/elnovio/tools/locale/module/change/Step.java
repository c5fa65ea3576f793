/*
 * Package-private contract for the one-line description that incident details append after their
 * message.
 */
package com.elnovio.tools.locale.module.change;

interface Step {
    public String getActionString();

}
