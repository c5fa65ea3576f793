// Stands in for the platform's validation plugin: it validates an entity instance that is about to
// be committed, e.g. by running the validation rules of its type.
package gw.plugin.validation;

import entity.Validatable;

public interface IValidationPlugin {
  void validate(Validatable bean);
}
