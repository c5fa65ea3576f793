// Stands in for the platform's generated interface of the KeyableBean entity: an entity whose rows
// are known by their ID column (Keyable.ID_DYNPROP).
package entity;

import com.elnovio.commons.entity.Keyable;

public interface KeyableBean extends Keyable {
}
