/*
 * One lookup source for EntityGenDependencies; returning null lets the next provider try.
 */
package com.elnovio.tools.entitygen;

import java.io.IOException;

public interface EntityGenSourceRecordProvider {
    IJavaSourceRecord getClass(String className) throws IOException;
}
