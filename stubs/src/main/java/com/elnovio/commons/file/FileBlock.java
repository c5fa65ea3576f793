// Stands in for the platform's block run on each file of a folder (see com.elnovio.modules.file
// Directory); entitygen's EmptyDirectory runs it on none.
package com.elnovio.commons.file;

public interface FileBlock {
}
