// Stands in for the platform's block run on each file (or folder) of a walk, under the name some
// tools import; it is the same block as gw.pl.file.FileBlock.
package com.elnovio.commons.file;

public interface FileBlock extends gw.pl.file.FileBlock {
}
