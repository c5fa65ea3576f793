// Stands in for the platform's branch of effective-dated rows, the type the generated classes
// give a branch whose entity has no Java class of its own (see EntityGenClassData).
package com.elnovio.commons.entity.effdate;

public interface EffDatedBranch {
}
